/*
 * Response that adds kt_ fields, acqNo and cvn to the common fields; only kt_status is an int.
 */
package com.obtalix.katims.entity;

public class CheckStatusBean extends CommonHttpBean{

    public String kt_acq;
    public int kt_status;
    public String kt_type;
    public String kt_url;
    public String cvn;

    public String acqNo;
    public String kt_tips;
    public String kt_phone;
}
