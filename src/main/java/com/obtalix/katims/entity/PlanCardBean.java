/*
 * Response model for plan cards: a message, a raw CCList String and a RateStateBean. The nested
 * CardBean describes one card and, like RateStateBean, is Serializable.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;

public class PlanCardBean extends CommonHttpBean {

    public String message;
    public String CCList;
    public RateStateBean rateState;

    /**
     * Holds two RateBean entries, b and s, each with its own selectFlag.
     */
    public static class RateStateBean implements Serializable {

        public RateBean b;
        public RateBean s;

        public static class RateBean implements Serializable {
            public String state;
            public String name;
            /**
             * selectFlag defaults to false, so neither b nor s starts out selected.
             */
            public boolean selectFlag;
        }
    }

    /**
     * Every field is a String, including limitMoney and the day fields, so numeric use needs
     * parsing.
     */
    public static class CardBean implements Serializable {

        public String status;
        public String bankName;
        public String bankImg;
        public String bankAccount;
        public String bindID;
        public String limitMoney;
        public String repaymentDay;
        public String billDay;
        public String bankAccountName;//持卡人
    }
}
