package com.obtalix.katims.entity;

/**
 * Money values are strings, so parse them explicitly. For the int flags, 0 allows a phone change
 * but hides the broker and upgrade entries.
 */
public class MineBean extends CommonHttpBean {

    public String userImg;
    public String phone;
    public String userName;            //用户名
    public String totalMoney;         //累计
    public String ktxMoney;           //可提现金额
    public String todayMoney;         //今日收益
    public String rightList;          //权限列表
    public int allowchangephone;      //允许更改手机号 0允许 1不允许
    public int showbroker;            //是否显示推荐人 0不显示 1显示
    public int showupcode;            //是否显示升级 0不显示 1显示
    public int userLevel;             //用户等级  1 初级，2-高级,3-白金,4-钻石
    public String brokerStatus;      //全资代理审核状态 1通过 2失败 3待审核 0初始化
    public int userStatus;            //0正常, 1冻结

}
