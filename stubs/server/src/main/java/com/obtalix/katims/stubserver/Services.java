// Part of the stand-in API server: the home screen's services and the security talks (lists from content.json), and the user's messages.
package com.obtalix.katims.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Services {
    static final String MSG_TIME = "yyyy年MM月dd日HH:mm:ss";

    static void register(StubServer s) {
        Store st = s.store;
        s.route("getBankService", c -> content(s, "bankService", "bankService"));
        s.route("getFounderList", c -> content(s, "lianchuang", "lianchuang"));
        s.route("getBusinessCentre", c -> content(s, "bussinesscenter", "bussinesscenter"));
        s.route("getSecurityInfo", c -> content(s, "safe", "securityInfo"));
        s.route("getMoreBean", c -> {
            Map<String, Object> m = StubServer.ok();
            for (String k : new String[] {"student", "baoxian", "video"}) m.put(k, Content.text("more", k));
            return m;
        });
        s.route("getSupplies", c -> {
            Map<String, Object> m = StubServer.ok();
            m.put("cmslist", JsonParser.parseString(s.images(Content.list("supplies"))));
            return m;
        });
        s.route("getMsgData", c -> {
            Store.User u = c.user;
            List<Map<String, Object>> system = new ArrayList<>(), friends = new ArrayList<>(), income = new ArrayList<>();
            for (Map<String, Object> n : u.messages) system.add(0, msg((long) n.get("time"), (String) n.get("title"), (String) n.get("msg"), ""));
            for (JsonElement e : Content.DATA.getAsJsonArray("systemMessages")) system.add(new com.google.gson.Gson().fromJson(e, Map.class));
            for (Store.User f : st.invitedBy(u)) {
                friends.add(0, msg(f.createTime, "新好友", "您的好友" + mask(f.phone) + "注册成功", f.phone));
            }
            for (Store.Income i : u.incomes) {
                income.add(0, msg(i.time, "收益到账", "好友" + mask(i.fromPhone) + "为您带来收益" + Formats.money(i.amount) + "元", i.moneyType));
            }
            Map<String, Object> m = StubServer.ok();
            m.put("message_xitong", system);
            m.put("message_haoyou", friends);
            m.put("message_shouyi", income);
            return m;
        });
    }

    /** A list from content.json, with its image paths made into URLs, under the bean's field name. */
    static Map<String, Object> content(StubServer s, String field, String name) {
        Map<String, Object> m = StubServer.ok();
        m.put(field, s.images(Content.list(name)));
        return m;
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    static Map<String, Object> msg(long time, String title, String text, String r1) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", Formats.time(time, MSG_TIME));
        m.put("title", title);
        m.put("msg", text);
        m.put("r1", r1);
        return m;
    }
}
