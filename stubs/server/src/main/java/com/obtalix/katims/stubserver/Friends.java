// Part of the stand-in API server: friends (the users one invited), the team above, face-to-face sign-up, and membership upgrades and their orders.
package com.obtalix.katims.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class Friends {
    static void register(StubServer s) {
        Store st = s.store;
        Gson gson = new Gson();
        s.route("FriendList", c -> {
            List<Store.User> direct = st.invitedBy(c.user);
            List<Map<String, Object>> all = new ArrayList<>(), managers = new ArrayList<>();
            int team = direct.size(), free = 0;
            for (Store.User f : direct) {
                all.add(friend(st, f));
                if (f.level >= 2) managers.add(manager(st, f)); else free++;
                team += st.invitedBy(f).size();
            }
            Map<String, Object> m = StubServer.ok();
            m.put("allFriends", gson.toJson(all));
            m.put("VIPList", gson.toJson(managers));
            m.put("totalFriends", team);       // direct friends and their friends
            m.put("uploadFriends", free);      // direct friends still at level 1, who may be upgraded
            m.put("upCodeNum", "0");           // this server hands out no upgrade codes
            return m;
        });
        s.route("getFriendList", c -> {
            Store.User f = st.users.get(c.get("phone"));
            if (f == null || !c.user.phone.equals(f.inviter)) throw new StubServer.Refusal("该用户不是您的好友");
            List<Map<String, Object>> theirs = new ArrayList<>();
            for (Store.User x : st.invitedBy(f)) theirs.add(friend(st, x));
            Map<String, Object> m = StubServer.ok();
            m.put("parentFriends", gson.toJson(theirs));
            return m;
        });
        s.route("getPyramid", c -> {
            Store.User mer = st.users.get(c.user.inviter);
            Store.User agent = mer == null ? null : st.users.get(mer.inviter);
            Store.User gj = agent == null ? null : st.users.get(agent.inviter);
            Map<String, Object> m = StubServer.ok();
            m.put("broker_flag", c.user.level >= 3 ? 1 : 0); // 0 专员, 1 业务经理 (a manager); none is 全资代理 here
            if (mer != null) { m.put("merName", mer.name); m.put("merLevel", role(mer)); m.put("merPhone", mer.phone); }
            if (agent != null) { m.put("agentName", agent.name); m.put("agentLevel", role(agent)); m.put("agentPhone", agent.phone); }
            if (gj != null) { m.put("gjName", gj.name); m.put("gjPhone", gj.phone); }
            return m;
        });
        s.route("registerFaceToFace", c -> {
            String phone = c.get("mobile");
            if (!phone.matches("1\\d{10}")) throw new StubServer.Refusal("手机号格式不正确");
            if (!c.get("account").isEmpty() && !c.get("account").equals(c.user.phone)) throw new StubServer.Refusal("推荐人账号不符");
            if (st.users.containsKey(phone)) throw new StubServer.Refusal("该手机号已注册");
            if (!st.takeCode(phone, c.get("verifyCode"))) throw new StubServer.Refusal("验证码错误");
            Store.User f = st.addUser(phone, ""); // no password yet: the friend sets one with resetPassword
            f.inviter = c.user.phone;
            f.name = c.get("name");
            f.redPackets.add(Main.welcomePacket(f));
            return StubServer.ok();
        });
        s.route("memberUp", c -> {
            Store.User u = c.user;
            Map<String, Object> m = StubServer.ok();
            m.put("level", u.level);
            m.put("money", price(u, c.getInt("type", 0)));
            m.put("account", u.phone);
            m.put("createtime", Formats.minute(u.createTime));
            m.put("borkertime", u.managerSince == 0 ? "" : Formats.minute(u.managerSince));
            return m;
        });
        s.route("memberPay", c -> {
            Store.User u = c.user;
            String way = c.get("payWay");
            if (!way.equals("z") && !way.equals("w")) throw new StubServer.Refusal("请选择支付方式");
            int type = c.getInt("type", 0);
            String price = price(u, type);
            if (price.isEmpty()) throw new StubServer.Refusal("您已是经理");
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderNo", st.newNo("VIP"));
            order.put("phone", u.phone);
            order.put("type", type);
            order.put("fromLevel", u.level);
            order.put("toLevel", type == 0 ? u.level + 1 : u.level);
            order.put("amount", price);
            order.put("payWay", way);
            order.put("status", "未支付"); // the payment services would report the payment; none does here
            order.put("createTime", System.currentTimeMillis());
            st.memberOrders.add(order);
            Map<String, Object> m = StubServer.ok();
            m.put("payUrl", way.equals("z") ? alipayOrder(order) : wechatOrder(order));
            return m;
        });
    }

    /** A friend as FriendBean.FriendDataBean reads it; active means a collection in the last 30 days. */
    static Map<String, Object> friend(Store st, Store.User f) {
        long since = System.currentTimeMillis() - 30L * 86_400_000L;
        boolean active = f.trades.stream().anyMatch(t -> t.time >= since && !"TX".equals(t.type));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("phone", f.phone);
        m.put("merchantCnName", f.name);
        m.put("createTime", f.createTime);
        m.put("active", active ? "1" : "0");
        m.put("friendsNum", String.valueOf(st.invitedBy(f).size()));
        return m;
    }

    /** A manager's row: its time, labelled 升级, is when the friend became a manager. */
    static Map<String, Object> manager(Store st, Store.User f) {
        Map<String, Object> m = friend(st, f);
        m.put("createTime", f.managerSince);
        return m;
    }

    /** The member level's name, as the app names levels 1-3. */
    static String role(Store.User u) {
        return u.level >= 3 ? "经理" : u.level == 2 ? "经理(未激活)" : "免费用户";
    }

    /** The price of the next step: type 1 the advisor upgrade, else level 1 → manager, level 2 → activation; "" at level 3. */
    static String price(Store.User u, int type) {
        JsonObject prices = Content.DATA.getAsJsonObject("memberPrices");
        if (type == 1) return prices.get("advisor").getAsString();
        String key = String.valueOf(u.level);
        return prices.has(key) ? prices.get(key).getAsString() : "";
    }

    static String subject(Map<String, Object> order) {
        return (int) order.get("type") == 1 ? "晋升高级顾问" : (int) order.get("fromLevel") == 1 ? "升级经理" : "激活经理";
    }

    /** The order string handed to the Alipay SDK (unsigned: this server holds no merchant key). */
    static String alipayOrder(Map<String, Object> order) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", (String) order.get("orderNo"));
        biz.addProperty("total_amount", (String) order.get("amount"));
        biz.addProperty("subject", subject(order));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        return "app_id=" + Content.text("pay", "alipayAppId")
                + "&biz_content=" + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&format=JSON"
                + "&timestamp=" + URLEncoder.encode(Formats.time((long) order.get("createTime"), "yyyy-MM-dd HH:mm:ss"), StandardCharsets.UTF_8)
                + "&version=1.0";
    }

    /** The WeChatPayBean JSON handed to the WeChat SDK; sign is the MD5 of the sorted fields (no merchant key here). */
    static String wechatOrder(Map<String, Object> order) {
        TreeMap<String, String> f = new TreeMap<>();
        f.put("appid", Content.text("pay", "wechatAppId"));
        f.put("partnerid", Content.text("pay", "wechatPartnerId"));
        // WeChat Pay issues the real prepayid from its unified order API; this stub puts its own
        // VIP order number there instead, so WeChat holds no order matching it.
        f.put("prepayid", (String) order.get("orderNo"));
        f.put("package", "Sign=WXPay");
        f.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        f.put("timestamp", String.valueOf((long) order.get("createTime") / 1000));
        StringBuilder text = new StringBuilder();
        f.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            f.put("sign", hex.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new Gson().toJson(f);
    }
}
