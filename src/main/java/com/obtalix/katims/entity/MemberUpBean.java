package com.obtalix.katims.entity;

public class MemberUpBean extends CommonHttpBean {

    /**
     * brokerStatus : 0         审核状态 1通过 2失败 0待审核 不显示提升页面
     */

    public String url;
    /**
     * Levels here run from 1 to 5, while MineBean.userLevel lists only 1 to 4.
     */
    public int level;                        //商户等级 1 初级，2-高级,3-白金,4-钻石,5-礼赠
    //关于商户升级信息开始
    public String goldtime;                 //黄金时间
    public String createtime;              //做码时间
    //关于商户升级信息结束
    //券信息开始
    public String time;                    //时间
    public String money;
    public String account;                 //账号
    public String passWD;
    public String borkertime;             //上次推广时间
    /**
     * Pending is 0 here; MineBean.brokerStatus uses 3 for pending.
     */
    public String brokerStatus;           //审核状态 1通过 2失败 0待审核 不显示提升页面
    //券信息结束
}
