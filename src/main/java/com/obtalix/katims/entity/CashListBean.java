/*
 * Response holding txList, a list of rows with createTime, money and status, all as strings.
 */
package com.obtalix.katims.entity;

import java.util.List;

public class CashListBean extends CommonHttpBean {

    public List<TxListBean> txList;

    public static class TxListBean {

        public String createTime;
        public String money;
        public String status;
    }
}
