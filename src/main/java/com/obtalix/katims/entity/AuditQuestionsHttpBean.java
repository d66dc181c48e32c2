/*
 * Serializable question entry for a multi-type list, with its answers nested as a list. The item
 * type comes from pageType, not from the string type field. The question and its answers share one
 * time type.
 */
package com.obtalix.katims.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class AuditQuestionsHttpBean implements MultiItemEntity, Serializable {

    public String id;
    public String parentId;
    public String type;
    public String title;
    public String name;
    public String img;
    public String content;
    public String merchantId;
    public CreateTimeBean createTime;
    public List<AnswerListBean> answerList;
    public int pageType;

    /**
     * Returns pageType unchanged; the string type field plays no part here.
     */
    @Override
    public int getItemType() {
        return this.pageType;
    }

    /**
     * Serializable, because serializing the question reaches every nested time and answer object,
     * and any nested object that is not serializable would make that throw.
     */
    public static class CreateTimeBean implements Serializable {

        public int year;
        public int month;
        public int date;
        public int hours;
        public int minutes;
        public int seconds;
        public int nanos;
        public int timezoneOffset;
        public long time;
        public int day;
    }

    public static class AnswerListBean implements Serializable {

        public String id;
        public String type;
        public String title;
        public String name;
        public String parentId;
        public String img;
        public String content;
        public CreateTimeBean createTime;
        public String following;
        public String merchantId;
    }
}
