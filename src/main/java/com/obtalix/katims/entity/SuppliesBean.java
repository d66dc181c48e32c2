/*
 * Response model holding a list of CmslistBean entries. Each entry pairs a merchant's content and
 * image with a reply and its author, plus an id and times kept as Strings.
 */
package com.obtalix.katims.entity;

import java.util.List;

public class SuppliesBean extends CommonHttpBean {

    public List<CmslistBean> cmslist;

    public static class CmslistBean {

        public String status;
        public String content;
        public String replyContent;
        public String merchantId;
        public String imgUrl;
        public String merchantPhone;
        public String replyUser;
        public String merchantName;
        public String id;
        public String pushTime;

        public String createTime;

    }
}
