/*
 * Response holding status and time fields in two spellings, where lower-case and upper-case names
 * are distinct fields.
 */
package com.obtalix.katims.entity;

public class CashDescBean extends CommonHttpBean{

    // 查询状态
    public String status;
    /**
     * Distinct from status, because Java names are case-sensitive; each is filled separately.
     */
    public String STATUS;
    public String money;
    public String time;
    public String to;
    public String from;
    public String CARD_NO;
    public String short_cn_name;
    public String TRX_AMT;
    public String ZNSKDetail;
    public String CREATE_TIME;
    public String kuaijieList;

    /**
     * Time split into parts. Here time is a String, unlike the long used in other time types, and
     * CREATE_TIME above is a plain string.
     */
    public static class CREATETIMEBean {

        public int date;
        public int day;
        public int hours;
        public int minutes;
        public int month;
        public int nanos;
        public int seconds;
        public String time;
        public int year;
        public int timezoneOffset;
    }
}
