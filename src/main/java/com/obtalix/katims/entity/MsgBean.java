/*
 * Message response with three MsgDataBean lists, one per category, each entry holding Strings.
 */
package com.obtalix.katims.entity;

import java.util.List;

public class MsgBean extends CommonHttpBean {

    /**
     * message_haoyou : [{"time":"2022年07月8日12:08:19","msg":"测试试发送商户级别1，发送模式3"}]
     * message_shouyi : [{"time":"2022年07月8日12:08:19","msg":"测试试发送商户级别1，发送模式3"}]
     * message_xitong : [{"time":"2022年07月8日12:08:19","msg":"测试试发送商户级别1，发送模式3"}]
     */

    public List<MsgDataBean> message_haoyou;
    public List<MsgDataBean> message_shouyi;
    public List<MsgDataBean> message_xitong;

    public static class MsgDataBean {
        /**
         * time : 2022年07月8日12:08:19
         * msg : 测试试发送商户级别1，发送模式3
         */

        public String time;
        public String title;
        public String msg;
        public String r1;
    }
}
