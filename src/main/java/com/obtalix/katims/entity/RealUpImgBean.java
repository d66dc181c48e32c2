/*
 * Response model with a data String and path_url. The nested RealUpImgData holds nine Strings such
 * as name, cardNum and address.
 */
package com.obtalix.katims.entity;

public class RealUpImgBean extends CommonHttpBean {

    public String data;
    public String path_url;




    public static class RealUpImgData {

        public String riskType;
        public String code;
        public String name;
        public String nation;
        public String cardNum;
        public String birth;
        public String tradeNo;
        public String address;
        public String sex;
    }
}
