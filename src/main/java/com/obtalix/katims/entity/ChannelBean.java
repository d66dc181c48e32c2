/*
 * Response with result and return codes, an api_url, an int kt_status and an acqData list. Each
 * acqData entry holds rate, limit, remark and other values as strings.
 */
package com.obtalix.katims.entity;

import java.util.List;

public class ChannelBean extends CommonHttpBean {

    public String result;
    public String rescode;          // 返回码
    public String api_url;

    public int kt_status;
    public String returnMsg;        // 描述

    public List<AcqDataBean> acqData;

    public static class AcqDataBean {

        public String channelName;
        public String rate;
        public String isld;
        public String sms;
        public String acqcode;
        public String T0date;
        public String number;
        public String limit;
        public String remark;



    }
}
