/*
 * Response model carrying one payment URL String, payUrl.
 */
package com.obtalix.katims.entity;

public class PayBean extends CommonHttpBean{

    public String payUrl;
}
