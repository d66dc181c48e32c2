/*
 * Payment parameters as seven String fields.
 */
package com.obtalix.katims.entity;

import com.google.gson.annotations.SerializedName;

public class WeChatPayBean {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String noncestr;
    public String sign;
    /**
     * package is a Java keyword, so the field is named packageX and Gson maps it to the JSON key
     * "package".
     */
    @SerializedName("package")
    public String packageX;
}
