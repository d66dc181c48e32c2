/*
 * Response shape with a reason, an error code and a result that holds a status string and a list
 * of data rows. Each row carries string fields plus a createTime object split into date parts and
 * a long time value. Content is a second row shape that uses the same time type.
 */
package com.obtalix.katims.entity;

import java.util.List;

public class AuditHomeHttpBean {

    public String reason;
    public ResultBean result;
    public int error_code;

    /**
     * Date split into int parts plus a long time, shared by DataBean and Content.
     */
    public static class CreateTimeBean {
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

    public static class ResultBean {

        public String stat;
        public List<DataBean> data;

        public static class DataBean {

            public String uniquekey;
            public String title;
            public String date;
            public String category;
            public String author_name;
            public String url;
            public String thumbnail_pic_s;
            public String thumbnail_pic_s02;
            public String thumbnail_pic_s03;
            public String url1;
            public String content;
            public int status;
            public String merchantId;
            public String id;
            /**
             * A nested time object rather than a string.
             */
            public CreateTimeBean createTime;
            public String address;
            public String collection;
            public String img;
            public String subscribe;

        }

    }


    /**
     * Alternate row shape in which id is an int and the time field is named create_time rather
     * than createTime.
     */
    public static class Content {

        public String uniquekey;
        public String title;
        public String subscribe;
        public String collection;
        public String type;
        public String date;
        public String author_name;
        public String thumbnail_pic_s;
        public String url;
        public int id;
        public CreateTimeBean create_time;
    }

}
