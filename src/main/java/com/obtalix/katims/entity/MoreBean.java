/*
 * Response model with three String fields: student, baoxian and video.
 */
package com.obtalix.katims.entity;

public class MoreBean extends CommonHttpBean {

    public String student;
    public String baoxian;
    public String video;
}
