/*
 * Banner entry whose image link, name, type and value strings are all set by the constructor.
 */
package com.obtalix.katims.entity;

public class HomeBannerBean {

    public String img; // 图片链接
    public String name; // 名称
    public String type; // 类型
    public String value;

    public HomeBannerBean(String img, String name, String type, String value) {
        this.img = img;
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
