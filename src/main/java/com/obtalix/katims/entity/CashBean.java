/*
 * Response that adds bank account, image, name and txLimit strings to the common fields.
 */
package com.obtalix.katims.entity;

public class CashBean extends CommonHttpBean{

    public String bankAccount;
    public String bankImg;
    public String bankName;
    public String txLimit;
}
