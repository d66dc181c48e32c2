/*
 * List item for a multi-type list adapter, where getItemType returns the type field so each item's
 * type selects its row layout. Four constructors fill growing subsets of the fields. Any field a
 * constructor skips keeps its default, null or 0.
 */
package com.obtalix.katims.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class AuditHomeBean implements MultiItemEntity, Serializable {


    // id
    public String id;
    // 封面
    public String imgUrl;

    /**
     * These five fields are set only by the twelve-argument constructor; the other constructors
     * leave them null.
     */
    public String url;
    public String remack;
    public String collect;
    public String subscriber;
    public String uniquekey;

    // 标题
    public String title;
    // 作者
    public String author;
    // 评论
    public String review;
    // 类型
    public int type;
    // 时间
    public String time;
    /**
     * Set only by the eight- and nine-argument constructors, and 0 otherwise.
     */
    public int state;

    /**
     * Set only by the nine-argument constructor.
     */
    public String content;

    /**
     * Leaves every field null or 0 so it can be filled in later.
     */
    public AuditHomeBean() {
    }

    /**
     * Fills the seven core fields; url, state and content stay unset.
     */
    public AuditHomeBean(String id, String imgUrl, String title, String author, String review, int type, String time) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.author = author;
        this.review = review;
        this.type = type;
        this.time = time;
    }

    /**
     * The core fields plus url, remack, collect, subscriber and uniquekey; state stays 0.
     */
    public AuditHomeBean(String id, String imgUrl, String title, String author, String review, int type, String time, String url, String remack, String collect, String subscriber, String uniquekey) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.author = author;
        this.review = review;
        this.type = type;
        this.time = time;
        this.url = url;
        this.remack = remack;
        this.collect = collect;
        this.subscriber = subscriber;
        this.uniquekey = uniquekey;
    }

    public AuditHomeBean(String id, String imgUrl, String title, String author, String review, int type, String time, int state) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.author = author;
        this.review = review;
        this.type = type;
        this.time = time;
        this.state = state;
    }

    /**
     * The core fields plus state and content.
     */
    public AuditHomeBean(String id, String imgUrl, String title, String author, String review, int type, String time, int state, String content) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.author = author;
        this.review = review;
        this.type = type;
        this.time = time;
        this.state = state;
        this.content = content;
    }

    /**
     * Returns type unchanged, and the multi-type adapter maps this number to a row layout.
     */
    @Override
    public int getItemType() {
        return this.type;
    }
}
