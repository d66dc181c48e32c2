/*
 * Holds names and phones for three entries, mer, agent and gj, with levels for the first two, plus
 * an int broker_flag.
 */
package com.obtalix.katims.entity;

public class PyramidBean extends CommonHttpBean {

    public String merName;           //商户名称
    public String merLevel;          //商户等级
    public String merPhone;          //商户手机号

    public String agentName;           //商户名称
    public String agentLevel;          //商户等级
    public String agentPhone;          //商户手机号

    public String gjName;              //商户名称
    public String gjPhone;             //商户手机号

    public int broker_flag;            //   0专员1业务经理2全资代理
}
