package com.obtalix.katims.entity;

import java.util.List;

public class ProfitBean extends CommonHttpBean {

    public String total;
    public String ktMoney;//可提现余额
    public String txMoney;//已经提现金额
    public List<DayProfitBean> dayProfit;

    /**
     * amt is a double while TRX_AMT is a string; money_type holds one of the codes listed below.
     */
    public static class DayProfitBean {
        public String TRX_AMT;
        public String phone;
        public double amt;
        public String time;
        public String createTime;
        //GZ_G    激活收益
        //ZD_G    升级收益
        //SY_F    分享收益
        //ZC_F    注册收益
        //DM_G    打码收益
        //QC_F    全充收益
        //YD_F    月度收益
        public String money_type;
    }
}
