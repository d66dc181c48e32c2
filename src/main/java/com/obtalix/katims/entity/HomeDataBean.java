/*
 * Home response holding H5 link strings, bir_ fields, reward fields, and banner and rightList as
 * raw strings. BannerData and RedPackage describe single entries.
 */
package com.obtalix.katims.entity;

public class HomeDataBean extends CommonHttpBean {

    public String applyMoneyH5;
    public String applyCardH5;
    public String exchangescoreH5;
    /**
     * The only int field in this class.
     */
    public int bir_status;
    public String bir;
    public String bir_time;
    public String bir_msg;
    public String nativeplace;
    public String helpH5;


    public String parent_phone;
    public String reward_num;
    public String reward_list;
    public String reward_money;

    public String rightList;
    public String banner;      // 首页banner

    // 保险
    public String baoxian;

    /**
     * Has the same four fields as HomeBannerBean but no constructor.
     */
    public static class BannerData {
        public String name;
        public String type;
        public String value;
        public String img;
    }


    public static class RedPackage {
        public String id;
        public String moneyType;
        public String paymentOrderId;      // 归属的订单
        public String trxAmt;              // 金额
        public String status;              // 状态
        public String userId;              // 所属会员
        public String userType;            // 会员类型
        /**
         * A long, unlike the string fields around it.
         */
        public long createTime;
    }
}
