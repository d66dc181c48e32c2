/*
 * Serializable base of the response beans, carrying error, apistatus and apimsg.
 */
package com.obtalix.katims.entity;

import java.io.Serializable;

public class CommonHttpBean implements Serializable {
    public String error;    // 错误
    public int apistatus;   // 服务器状态
    public String apimsg;   // 错误消息

    /**
     * Prints only these three fields, never subclass fields, and a null string prints as null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "CommonHttpBean{" +
                "apistatus=" + apistatus +
                ", apimsg='" + apimsg + '\'' +
                ", error='" + error + '\'' +
                '}';
    }

}
