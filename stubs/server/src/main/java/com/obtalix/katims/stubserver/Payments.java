// Part of the stand-in API server: quick and smart collections from credit cards, through channels opened by SMS, and their records.
package com.obtalix.katims.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Payments {
    static void register(StubServer s) {
        Store st = s.store;
        Gson gson = new Gson();
        s.route("getChannelList", c -> {
            Cards.credit(c.user, c.get("cardId"));
            double money = Formats.amount(c.get("money"), "请输入正确的收款金额");
            JsonArray fit = new JsonArray();
            for (JsonElement e : Content.DATA.getAsJsonArray("channels")) {
                if (money <= e.getAsJsonObject().get("limit").getAsDouble()) fit.add(e);
            }
            JsonObject inner = new JsonObject();
            inner.add("acqData", fit);
            Map<String, Object> m = StubServer.ok();
            m.put("returnMsg", inner.toString());
            return m;
        });
        s.route("checkChannelStatus", c -> {
            Store.Card k = Cards.credit(c.user, c.get("bankAccount"));
            String acq = c.get("acqCode");
            checkChannel(acq, Formats.amount(c.get("money"), "请输入正确的收款金额"));
            Map<String, Object> m = StubServer.ok();
            m.put("acqNo", acq);
            m.put("kt_acq", acq);
            m.put("kt_phone", c.user.phone);
            m.put("kt_status", k.channels.contains(acq) ? 1 : 0);
            if (!k.channels.contains(acq)) m.put("kt_tips", "首次使用该通道需短信验证开通");
            return m;
        });
        s.route("verifyPayPassword", c -> {
            Store.User u = c.user;
            Security.checkTradePassword(u, c.get("password"));
            Map<String, Object> m = StubServer.ok();
            if (c.get("cardId").isEmpty()) { // the smart collection checks the password first, then pays in checkStatus
                u.payVerified = true;
                return m;
            }
            Store.Card k = Cards.credit(u, c.get("cardId"));
            Store.Trade t = new Store.Trade();
            t.acq = c.get("acqNo");
            t.money = Formats.amount(c.get("money"), "请输入正确的收款金额");
            JsonObject ch = checkChannel(t.acq, t.money);
            if (!k.channels.contains(t.acq)) throw new StubServer.Refusal("请先开通该通道");
            t.orderNo = st.newNo("KJ");
            t.type = "KJ";
            t.cardId = k.id;
            t.fee = Formats.cents(t.money * ch.get("rate").getAsDouble() / 100 + Content.DATA.get("quickFixedFee").getAsDouble());
            t.status = "10J"; // unpaid until the SMS code confirms it
            t.addr = c.get("addr");
            u.trades.add(t);
            m.put("result", t.orderNo);
            m.put("api_url", "");
            m.put("kt_status", 1);
            return m;
        });
        s.route("sendPaySms", c -> {
            Store.User u = c.user;
            Store.Card k = Cards.credit(u, c.get("cardId"));
            double money = Formats.amount(c.get("money"), "请输入正确的收款金额");
            Store.Trade order = null;
            for (Store.Trade t : u.trades) {
                if ("KJ".equals(t.type) && "10J".equals(t.status) && t.cardId.equals(k.id) && t.acq.equals(c.get("acqNo")) && t.money == money) order = t;
            }
            if (order == null) throw new StubServer.Refusal("请先验证交易密码");
            st.sendCode(u.phone);
            Map<String, Object> m = StubServer.ok();
            m.put("result", order.orderNo);
            return m;
        });
        s.route("submitPayBySms", c -> {
            Store.User u = c.user;
            Store.Trade t = trade(u, c.get("orderNo"), "KJ");
            if (t == null || !"10J".equals(t.status)) throw new StubServer.Refusal("订单不存在或已支付");
            if (!st.takeCode(u.phone, c.get("code"))) throw new StubServer.Refusal("验证码错误");
            t.status = "10B";
            paid(st, u, t, "快捷收款");
            return StubServer.ok();
        });
        s.route("getCashDescList", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Trade t : newestFirst(c.user, "KJ")) {
                Store.Card k = Cards.byId(c.user, t.cardId);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("STATUS", t.status);
                r.put("short_cn_name", k == null ? "" : Cards.shortName(k));
                r.put("CARD_NO", k == null ? "" : k.number);
                r.put("TRX_AMT", Formats.money(t.money));
                r.put("CREATE_TIME", Formats.minute(t.time));
                r.put("error", t.error);
                rows.add(r);
            }
            Map<String, Object> m = StubServer.ok();
            m.put("kuaijieList", gson.toJson(rows));
            return m;
        });
        s.route("getCashAiInfo", c -> {
            Store.User u = c.user;
            String acq = Content.text("aiChannel", "acqcode");
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Store.Card k : Cards.of(u, "credit")) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", k.id);
                r.put("cardImg", Cards.bankImg(s, k));
                r.put("BANK_NAME", Cards.bankName(k));
                r.put("short_cn_name", Cards.shortName(k));
                r.put("BANK_ACCOUNT", k.number);
                r.put("BANK_PHONE", k.phone);
                r.put("BANK_ACCOUNT_NAME", u.name);
                r.put("ID_CARD_NUMBER", u.idCard);
                r.put("MERCHANT_ID", u.id);
                r.put("LIMIT_MONEY", k.limitMoney);
                r.put("BILL_DAY", k.billDay);
                r.put("REPAYMENT_DAY", k.repaymentDay);
                r.put("support", k.channels.contains(acq) ? 1 : 0);
                r.put("plancount", (int) u.plans.stream().filter(p -> k.id.equals(p.get("cardId"))).count());
                cards.add(r);
            }
            Map<String, Object> m = StubServer.ok();
            m.put("cardList", gson.toJson(cards));
            m.put("rate", Content.text("aiChannel", "rate"));
            return m;
        });
        s.route("checkStatus", c -> {
            Store.User u = c.user;
            if (!u.payVerified) throw new StubServer.Refusal("请先验证交易密码");
            Store.Card out = Cards.credit(u, c.get("outAccount")), in = Cards.credit(u, c.get("inAccount"));
            if (out == in) throw new StubServer.Refusal("消费卡和收款卡不能相同");
            double money = Formats.amount(c.get("money"), "请输入正确的收款金额");
            u.payVerified = false;
            String acq = Content.text("aiChannel", "acqcode");
            Map<String, Object> m = StubServer.ok();
            m.put("kt_acq", acq);
            m.put("acqNo", acq);
            m.put("kt_phone", u.phone);
            if (!out.channels.contains(acq)) {
                m.put("kt_status", 0);
                m.put("kt_type", "sms");
                m.put("kt_tips", "消费卡需先短信验证开通智能收款");
                return m;
            }
            String[] rate = Content.text("aiChannel", "rate").split("%\\+");
            Store.Trade t = new Store.Trade();
            t.orderNo = st.newNo("ZN");
            t.type = "ZN";
            t.cardId = out.id;
            t.toCardId = in.id;
            t.acq = acq;
            t.money = money;
            t.fee = Formats.cents(money * Double.parseDouble(rate[0]) / 100 + Double.parseDouble(rate[1]));
            t.status = "成功";
            t.addr = c.get("addr");
            u.trades.add(t);
            paid(st, u, t, "智能收款");
            m.put("kt_status", 1);
            return m;
        });
        s.route("getCashOutAiDesc", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Trade t : newestFirst(c.user, "ZN")) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("status", t.status);
                r.put("from", Cards.label(Cards.byId(c.user, t.cardId)));
                r.put("to", Cards.label(Cards.byId(c.user, t.toCardId)));
                r.put("time", Formats.minute(t.time));
                r.put("money", Formats.money(t.money));
                r.put("error", t.error);
                rows.add(r);
            }
            Map<String, Object> m = StubServer.ok();
            m.put("ZNSKDetail", gson.toJson(rows));
            return m;
        });
    }

    /** The quick channel for this acq code, which must take this amount in one payment. */
    static JsonObject checkChannel(String acq, double money) {
        JsonObject ch = Cards.channel(acq);
        if (ch == null) throw new StubServer.Refusal("通道不存在");
        if (money > ch.get("limit").getAsDouble()) throw new StubServer.Refusal("超过该通道单笔限额" + ch.get("limit").getAsString() + "元");
        return ch;
    }

    /** A collection went through: the user is told, and the inviter earns a share of the amount. */
    static void paid(Store st, Store.User u, Store.Trade t, String what) {
        u.notice(what + "成功", Cards.label(Cards.byId(u, t.cardId)) + " 收款" + Formats.money(t.money) + "元，手续费" + Formats.money(t.fee) + "元");
        Store.User inviter = st.users.get(u.inviter);
        double share = Formats.cents(t.money * Content.DATA.get("shareRate").getAsDouble() / 100);
        if (inviter != null && share > 0) inviter.addIncome("SY_F", share, u.phone);
    }

    static Store.Trade trade(Store.User u, String orderNo, String type) {
        for (Store.Trade t : u.trades) if (t.orderNo.equals(orderNo) && t.type.equals(type)) return t;
        return null;
    }

    static List<Store.Trade> newestFirst(Store.User u, String type) {
        List<Store.Trade> out = new ArrayList<>();
        for (Store.Trade t : u.trades) if (type == null || type.equals(t.type)) out.add(0, t);
        return out;
    }
}
