// Part of the stand-in API server: bank cards (binding the debit card or a credit card, the credit card list) and opening their payment channels by SMS.
package com.obtalix.katims.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Cards {
    static void register(StubServer s) {
        Store st = s.store;
        Gson gson = new Gson();
        s.route("bindCard", c -> {
            Store.User u = c.user;
            String number = c.get("cardNumber").replace(" ", "");
            if (!u.realName) throw new StubServer.Refusal("请先完成实名认证");
            if (!number.matches("\\d{15,19}")) throw new StubServer.Refusal("银行卡号格式不正确");
            if (!c.get("phone").matches("1\\d{10}")) throw new StubServer.Refusal("银行预留手机号格式不正确");
            for (Store.Card k : of(u, "credit")) if (k.number.equals(number)) throw new StubServer.Refusal("该卡已绑定为信用卡");
            // kind "credit" (AddCreditActivity) adds a credit card; else the debit card is bound
            String kind = "credit".equals(c.get("kind")) ? "credit" : "debit";
            if (kind.equals("credit") && debit(u) != null && debit(u).number.equals(number)) throw new StubServer.Refusal("该卡已绑定为储蓄卡");
            if (kind.equals("debit")) u.cards.removeIf(k -> "debit".equals(k.kind)); // binding again replaces the debit card ("修改储蓄卡")
            Store.Card card = st.addCard(u, kind, number, c.get("phone"));
            if (kind.equals("credit")) { // the limit, billing and repayment days the user entered
                card.limitMoney = c.get("limitMoney");
                card.billDay = c.get("billDay");
                card.repaymentDay = c.get("repaymentDay");
            }
            Map<String, Object> m = StubServer.ok();
            m.put("cardNumber", of(u, kind).size());
            return m;
        });
        s.route("getCreditCardList", c -> {
            Store.User u = c.user;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Card k : of(u, "credit")) list.add(creditCard(s, u, k));
            Store.Card d = debit(u);
            Map<String, Object> m = StubServer.ok();
            m.put("CCList", gson.toJson(list));
            m.put("cardNO", d == null ? "" : d.number);
            m.put("cardName", d == null ? "" : bankName(d));
            m.put("DCImg", d == null ? "" : bankImg(s, d));
            m.put("authorization_name", u.name);
            m.put("authorization_phone", u.phone);
            m.put("isDisplay", "0");
            return m;
        });
        s.route("sendOpenChannelSms", c -> {
            Store.Card k = credit(c.user, c.get("cardId"));
            String acq = c.get("acqNo");
            if (!acqs().contains(acq)) throw new StubServer.Refusal("通道不存在");
            Map<String, Object> m = StubServer.ok();
            if (k.channels.contains(acq)) {
                m.put("kt_status", 2);
                m.put("apimsg", "该通道已开通");
                return m;
            }
            st.sendCode(c.user.phone);
            String orderNo = st.newNo("KT");
            c.user.channelOrders.put(orderNo, k.id + "|" + acq);
            m.put("kt_status", 1);
            m.put("result", orderNo);
            return m;
        });
        s.route("openChannelBySms", c -> {
            Store.Card k = credit(c.user, c.get("cardId"));
            String acq = c.get("acqNo");
            if (!(k.id + "|" + acq).equals(c.user.channelOrders.get(c.get("orderNo")))) throw new StubServer.Refusal("请先获取验证码");
            if (!st.takeCode(c.user.phone, c.get("code"))) throw new StubServer.Refusal("验证码错误");
            c.user.channelOrders.remove(c.get("orderNo"));
            k.channels.add(acq);
            Map<String, Object> m = StubServer.ok();
            m.put("apimsg", "开通成功");
            return m;
        });
    }

    /** A credit card as HttpCardListBean.CreditCardNum reads it. */
    static Map<String, Object> creditCard(StubServer s, Store.User u, Store.Card k) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", k.id);
        m.put("merchantId", u.id);
        m.put("bankName", bankName(k));
        m.put("bankAccount", k.number);
        m.put("ccImg", bankImg(s, k));
        m.put("bankAccountName", u.name);
        m.put("idCardNumber", u.idCard);
        m.put("bankPhone", k.phone);
        m.put("createTime", k.createTime);
        m.put("billDay", k.billDay);
        m.put("repaymentDay", k.repaymentDay);
        m.put("limitMoney", k.limitMoney);
        m.put("expdate", k.expdate);
        m.put("tipsday", Plans.tipsDay(u, k));
        return m;
    }

    static List<Store.Card> of(Store.User u, String kind) {
        List<Store.Card> out = new ArrayList<>();
        for (Store.Card k : u.cards) if (kind.equals(k.kind)) out.add(k);
        return out;
    }

    /** The user's debit card, or null. */
    static Store.Card debit(Store.User u) {
        List<Store.Card> d = of(u, "debit");
        return d.isEmpty() ? null : d.get(0);
    }

    /** The user's credit card with this id or number, or a refusal. */
    static Store.Card credit(Store.User u, String idOrNumber) {
        for (Store.Card k : of(u, "credit")) if (k.id.equals(idOrNumber) || k.number.equals(idOrNumber)) return k;
        throw new StubServer.Refusal("信用卡不存在");
    }

    /** Any of the user's cards by id (records keep card ids), or null. */
    static Store.Card byId(Store.User u, String id) {
        for (Store.Card k : u.cards) if (k.id.equals(id)) return k;
        return null;
    }

    /** The bank of a card number, by the longest matching prefix in content.json (the last one matches all). */
    static JsonObject bank(String number) {
        for (JsonElement e : Content.DATA.getAsJsonArray("banks")) {
            JsonObject b = e.getAsJsonObject();
            if (number.startsWith(b.get("prefix").getAsString())) return b;
        }
        throw new IllegalStateException("content.json: banks has no catch-all entry");
    }

    static String bankName(Store.Card k) { return bank(k.number).get("name").getAsString(); }

    static String shortName(Store.Card k) { return bank(k.number).get("short").getAsString(); }

    static String bankImg(StubServer s, Store.Card k) { return s.url(bank(k.number).get("img").getAsString()); }

    /** "招商银行(1234)": the bank and the card's last four digits. */
    static String label(Store.Card k) {
        return k == null ? "" : shortName(k) + "(" + k.number.substring(Math.max(0, k.number.length() - 4)) + ")";
    }

    /** The quick collection channel with this acq code, or null. */
    static JsonObject channel(String acq) {
        for (JsonElement e : Content.DATA.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("acqcode").getAsString().equals(acq)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Every channel a card may open: the quick ones, the plan channel and the smart collection channel. */
    static Set<String> acqs() {
        Set<String> out = new HashSet<>();
        for (JsonElement e : Content.DATA.getAsJsonArray("channels")) out.add(e.getAsJsonObject().get("acqcode").getAsString());
        out.add(Plans.acq());
        out.add(Content.text("aiChannel", "acqcode"));
        return out;
    }
}
