package com.obtalix.katims.entity;

/**
 * Plan response. planList arrives as one string, while PlanBean models a single plan.
 */
public class HttpPlanBean extends CommonHttpBean {

    public String planList;

    public static class PlanBean {

        /**
         * Amount fields mix types: planAmt is a double, but payed, numed and saled are strings, so
         * convert them before comparing.
         */
        public double planAmt;//计划交易总金额
        public String payed;//已付款金额
        public String id;//默认以机构号命名
        public long createTime;
        public long updateTime;
        public String type;//类型 AMT金额 TIME日期 NUM天数 RATE比例
        public String status;//状态状态，PROCESS进行中，SUCCESS已完成，FAIL错误
        public double rate;//费率
        public String speed;//执行频率 01日
        public double cbAmt;//出款单笔金额
        public double pro;//分润系数
        public String fred;//冻结比例
        public double thawTrx;//解冻金额
        public double saleFree;//销售费
        public int isGround;//是否营业所，1为营业所，0为不是营业所
        public int everyNum;//执行频率--，执行多少笔出款
        public double bucklePay;//扣款金额
        public double buckleFee;//扣款费
        public String groundRegion;//地面范围
        public double payFree;//支出费
        public String merchantId;//默认以机构号命名
        public String cCImg;//供显示银行卡图标
        public String numed;//已交*笔
        public String s581;//1出款计划上线，2冻结计划上线，3出款计划、冻结计划共同上线
        public String short_cn_name;//地资企业简称
        public String is_broker;//代理商（代理商Flag,1是,0不是）
        public String bank_account;//银行账户

        public String saled;//已销售笔额
        /**
         * startTime and endTime are in seconds, so multiply by 1000 for a millisecond Date;
         * 1700000000 becomes 1700000000000.
         */
        public long startTime;//开始日期，精确到秒
        public long endTime;//结束日期，精确到秒

        public String acqCode;
        public String acqName;
        public String customizeCity;
        public String cityIndustry;
        public double returnMoney;
    }
}
