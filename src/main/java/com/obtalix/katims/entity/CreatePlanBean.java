/*
 * Response for a plan with card, amount, fee and kt_ fields. The fee totals are doubles,
 * times_money and two flags are ints, and the rest are strings, including list and formatItmes as
 * raw text. PlanItemBean is one row whose getItemType sorts rows into head and non-head types for
 * a multi-type list.
 */
package com.obtalix.katims.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class CreatePlanBean extends CommonHttpBean implements Serializable {

    public String city;
    public String province_city;
    public String reallFee;
    /**
     * total_zhj, toalFree, reallPay, rate_money and free_free are doubles, so arithmetic on them
     * can carry binary rounding.
     */
    public double total_zhj;
    public String planTime;
    public String plan_time;
    public String planAmt;
    public String planId;
    public String cbAmt;
    public String repayAmount;
    public String everyNum;
    public String second;
    public String acq_code;
    public String cardImg;
    public String cardNo;
    public String cardName;
    public String formatItmes;
    public String list;
    public String status;
    public String planStatus;   // 计划状态
    public String bigfl;
    public String smallfl;
    public String sbigorsmall;
    public String Percentage;
    public String scale;
    public double toalFree;
    public double reallPay;
    public double rate_money;
    public double free_free;
    public int times_money;
    public String msg;         // 消息

    public int quxiao;         // 取消按钮

    public String kt_acq;
    public int kt_status;
    public String kt_type;
    public String kt_phone;
    public String kt_tips;
    public String kt_bindurl;
    public String kt_code;

    /**
     * Serializable so a row can be serialized on its own or with other serializable data.
     */
    public static class PlanItemBean implements Serializable, MultiItemEntity {

        public String type;
        public String money;
        public String status;
        public String time;

        // head 类型的条目为 1，其余为 0
        @Override
        public int getItemType() {
            // type must not be null, since equals is called on it. The match is exact and
            // case-sensitive: "head" gives 1, while "Head" or "item" gives 0.
            if (type.equals("head")) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
