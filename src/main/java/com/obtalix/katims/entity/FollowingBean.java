package com.obtalix.katims.entity;

/**
 * One row of AuditCommonHttpBean.attentionList: a user followed by, or following, the signed-in
 * user.
 */
public class FollowingBean {

    // id of the followed user, sent back to cancel the follow
    public String attentionMerchant;
    // 名称
    public String name;
    // 头像链接
    public String img;
}
