/*
 * Response with friend lists held as raw strings and two int counts. FriendDataBean is one friend
 * record.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;

public class FriendBean extends CommonHttpBean {

    public String parentFriends;
    public String upCodeNum;
    public String goldlist;
    public String VIPList;
    public String allFriends;
    public int totalFriends;    // 好友总数
    public int uploadFriends;   // 可上传好友数

    public static class FriendDataBean implements Serializable {

        public String phone;
        /**
         * The time values are longs, not strings.
         */
        public long createTime;            // 注册时间
        public long submitExamineTime;
        public String merchantCnName;
        public long submitReexamineTime;
        /**
         * A string rather than a boolean, so callers must compare it as text.
         */
        public String active;              // 是否是活跃好友
        public String friendsNum;

    }
}
