/*
 * Response holder that adds profile, list and count fields to the common status fields. The lists
 * arrive as raw strings, and only the two counts are ints.
 */
package com.obtalix.katims.entity;

public class AuditCommonHttpBean extends CommonHttpBean {

    public String school;
    public String answer;
    public String userImg;
    public String name;
    public String merId;
    public String questionList;
    public String newList;
    public String attentionList;
    public String newMap;
    public String schoolList;
    public int beiguanzhu;
    public int guanzhu;
}
