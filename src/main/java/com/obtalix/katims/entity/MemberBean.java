/*
 * Wraps one int, imgRes, set by the only constructor.
 */
package com.obtalix.katims.entity;

public class MemberBean {
    public int imgRes;

    public MemberBean(int imgRes) {
        this.imgRes = imgRes;
    }
}
