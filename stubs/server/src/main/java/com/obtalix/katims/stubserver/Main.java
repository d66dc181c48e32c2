// Part of the stand-in API server: the main screen's home, mine and plan data, and red packets.
package com.obtalix.katims.stubserver;

import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Main {
    static void register(StubServer s) {
        Gson gson = new Gson();
        s.route("getHomeData", c -> {
            Store.User u = c.user;
            Map<String, Object> m = StubServer.ok();
            // the city kept for the user, else the native place: the city of the ID card's region code
            String region = u.idCard.length() == 18 ? u.idCard.substring(0, 4) + "00" : "";
            boolean known = u.city.isEmpty() && Content.DATA.getAsJsonObject("areas").has(region);
            m.put("nativeplace", known ? Content.DATA.getAsJsonObject("areas").get(region).getAsString() : u.city);
            m.put("banner", s.images(Content.list("banner")));
            m.put("rightList", s.images(Content.list("rightList")));
            for (String k : new String[] {"applyCardH5", "applyMoneyH5", "exchangescoreH5", "helpH5"}) m.put(k, Content.text("h5", k));
            m.put("parent_phone", u.inviter);
            List<Map<String, Object>> open = new ArrayList<>();
            double sum = 0;
            for (Map<String, Object> p : u.redPackets) {
                if ("10C".equals(p.get("status"))) { open.add(p); sum += Double.parseDouble((String) p.get("trxAmt")); }
            }
            m.put("reward_list", open.isEmpty() ? "" : gson.toJson(open));
            m.put("reward_num", String.valueOf(open.size()));
            m.put("reward_money", String.format("%.2f", sum));
            boolean birthday = u.idCard.length() == 18 && u.idCard.substring(10, 14).equals(new SimpleDateFormat("MMdd").format(new Date()));
            m.put("bir_status", birthday ? 1 : 0);
            m.put("bir", u.name);
            m.put("bir_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            m.put("bir_msg", Content.DATA.get("birthdayMessage").getAsString());
            return m;
        });
        s.route("receiveRedPackage", c -> { // status "10C" open, "LQ" claimed; id "all" claims every open one
            boolean all = "all".equals(c.get("id"));
            int n = 0;
            for (Map<String, Object> p : c.user.redPackets) {
                if (!all && !p.get("id").equals(c.get("id"))) continue;
                if (!"10C".equals(p.get("status"))) { if (all) continue; throw new StubServer.Refusal("红包已领取"); }
                p.put("status", "LQ");
                c.user.balance += Double.parseDouble((String) p.get("trxAmt"));
                n++;
            }
            if (n == 0) throw new StubServer.Refusal(all ? "没有可领取的红包" : "红包不存在");
            Map<String, Object> m = StubServer.ok();
            m.put("apimsg", "已领取" + n + "个红包");
            return m;
        });
        s.route("getMineData", c -> {
            Store.User u = c.user;
            Map<String, Object> m = StubServer.ok();
            m.put("userImg", u.avatar);
            m.put("phone", u.phone);
            m.put("userName", u.name);
            m.put("totalMoney", String.format("%.2f", u.balance + u.withdrawn));
            m.put("ktxMoney", String.format("%.2f", u.balance));
            m.put("todayMoney", String.format("%.2f", u.todayIncome()));
            m.put("allowchangephone", Security.phoneChangedThisMonth(u) ? 0 : 1); // once a calendar month
            m.put("showbroker", u.level >= 3 ? 1 : 0);
            m.put("showupcode", 1);
            m.put("userLevel", u.level);
            m.put("brokerStatus", "0");
            m.put("userStatus", u.realName ? 1 : 0);
            return m;
        });
        s.route("getPlanData", c -> {
            Map<String, Object> m = StubServer.ok();
            m.put("planList", gson.toJson(c.user.plans));
            return m;
        });
    }

    /** A new user's welcome red packet, as content.json describes it. */
    static Map<String, Object> welcomePacket(Store.User u) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", u.id + "-1");
        p.put("moneyType", Content.text("newUserReward", "moneyType"));
        p.put("trxAmt", Content.text("newUserReward", "trxAmt"));
        p.put("status", "10C");
        p.put("userId", u.id);
        p.put("createTime", System.currentTimeMillis());
        return p;
    }
}
