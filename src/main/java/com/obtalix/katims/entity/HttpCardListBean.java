/*
 * Response model for card data. Top-level fields hold card number, card name, authorization name
 * and phone, a display flag, and CCList and DCImg as plain Strings. The class has no methods, so
 * turning CCList into CreditCardNum records happens outside it.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;

public class HttpCardListBean extends CommonHttpBean {

    /**
     * isDisplay : 0           1显示,0不显示(jish页面的绑卡按钮)
     */

    public String cardNO;
    public String cardName;
    public String authorization_name;
    public String authorization_phone;
    /**
     * isDisplay starts as "0", the hidden state in the comment above, until something assigns it.
     */
    public String isDisplay = "0";
    public String CCList;
    public String DCImg;


    /**
     * CreditCardNum is Serializable, so every field it adds must stay serializable; today all are
     * String or long.
     */
    public static class CreditCardNum implements Serializable{

        /**---------------------已绑定的信用卡列表———------------------*/

        public String id;
        public String merchantId;
        public String auditRecord;
        public String bankName;
        public String bankAccount;
        public String ccImg;
        public String idCardNumber;
        /**
         * displayStatus starts as "10C" rather than null.
         */
        public String displayStatus = "10C";
        public String bankAccountName;
        public long examinePassTime;
        public long createTime;
        public long submitExamineTime;
        public String u2id;
        public String bankPhone;
        public String tipsday;
        public String cvn;
        public String expdate;

        /**
         * increaseLimitStatus : 2,0,1 提额状态:   0未提交 1申请中 2成功 3失败
         * limitMoney : 2000
         * repaymentDay : 22
         * billDay : 22
         */

        public String increaseLimitStatus;
        public String limitMoney;
        public String repaymentDay;
        public String billDay;
    }
}
