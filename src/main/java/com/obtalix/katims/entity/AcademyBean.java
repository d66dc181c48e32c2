/*
 * Plain holder for one listed item, with every field set by a single constructor.
 */
package com.obtalix.katims.entity;

public class AcademyBean {
    // id
    public String id;
    // 标题
    public String title;
    // 网址图片的链接
    public String imgUrl;
    // 时间
    public String time;
    // 地点
    public String location;
    /**
     * Only int field; its range is not checked.
     */
    public int state;
    // 内容
    public String content;

    /**
     * Stores each argument unchanged, and a null argument stays null.
     */
    public AcademyBean(String id, String title, String imgUrl, String time, String location, int state, String content) {
        this.id = id;
        this.title = title;
        this.imgUrl = imgUrl;
        this.time = time;
        this.location = location;
        this.state = state;
        this.content = content;
    }
}
