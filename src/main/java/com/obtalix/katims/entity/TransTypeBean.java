/*
 * Transaction response: total and transType Strings, plus orderList rows that each carry trade
 * type, amount and date as Strings. TransTypeDataBean is a separate code and name pair.
 */
package com.obtalix.katims.entity;

import java.util.List;

public class TransTypeBean extends CommonHttpBean {

    /**
     * orderList : [{"tradeType":"其他","trxAmt":"0.00","createTime":"2017-03-03"}]
     * total : 台码
     * transType : 0
     */

    public String total;
    public String transType;


    public List<OrderListBean> orderList;

    public static class OrderListBean {
        /**
         * tradeType : 其他
         * trxAmt : 0.00
         * createTime : 2017-03-03
         */

        public String tradeType;
        /**
         * trxAmt is text such as "0.00", so summing amounts needs parsing.
         */
        public String trxAmt;
        public String createTime;
    }


    public static class TransTypeDataBean {
        /**
         * code : 00
         * name : 信用卡
         */

        public String code;
        public String name;
    }
}
