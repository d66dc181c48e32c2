/*
 * Response holder that adds money, chart and plan values to the common status fields. Every added
 * value is a string, so callers must parse any numbers.
 */
package com.obtalix.katims.entity;

public class AnalysisBean extends CommonHttpBean {
    public String minMoney;
    public String maxMoney;
    public String successMoney;

    public String value;
    public String name;
    public String color;
    public String scale;
    public String colors_pie;

    public String tmoney;
    public String plancount;
    public String weekPlan;
    public String itemscount;
    public String firstPlanMoney;
    public String firstPlantime;
    public String cards1;
}
