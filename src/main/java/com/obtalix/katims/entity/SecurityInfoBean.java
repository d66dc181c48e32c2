package com.obtalix.katims.entity;

/**
 * safe arrives as one string that holds a JSON array, as the sample above shows.
 */
public class SecurityInfoBean extends CommonHttpBean {

    /**
     * safe : [{"img":"url","type":"1","time":"时间","name":"账号保护","value":"提高交易密码安全级别"}]
     */

    public String safe;

    public static class SecurityInfo {
        /**
         * img : url
         * type : 1
         * time : 时间
         * name : 账号保护
         * value : 提高交易密码安全级别
         */

        public String img;
        public String type;
        public String time;
        public String name;
        public String value;
    }
}
