/*
 * Response holder for card details in which support and plancount are ints and every other field
 * is a string. cardList holds a list as raw text.
 */
package com.obtalix.katims.entity;

public class CashAiCardListBean extends CommonHttpBean {

    public String cardImg;
    public String BANK_NAME;
    public int support;
    public String id;
    public String MERCHANT_ID;
    public String rate;
    public String short_cn_name;
    public int plancount;

    public String cardList;

    public String expdate;
    public String cvn;

    public String BANK_ACCOUNT;
    public String LIMIT_MONEY;
    public String BILL_DAY;
    public String REPAYMENT_DAY;
    public String BANK_PHONE;
    public String BANK_ACCOUNT_NAME;
    public String ID_CARD_NUMBER;
}
