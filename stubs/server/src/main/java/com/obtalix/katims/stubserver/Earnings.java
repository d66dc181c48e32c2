// Part of the stand-in API server: earnings by day, withdrawals to the debit card, and the transaction list.
package com.obtalix.katims.stubserver;

import com.google.gson.JsonElement;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Earnings {
    static void register(StubServer s) {
        Store st = s.store;
        s.route("getProifitList", c -> {
            Store.User u = c.user;
            List<Map<String, Object>> days = new ArrayList<>();
            for (Map.Entry<String, Double> d : new TreeMap<>(u.dailyIncome).descendingMap().entrySet()) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("time", d.getKey());
                r.put("createTime", d.getKey());
                r.put("amt", d.getValue());
                r.put("TRX_AMT", Formats.money(d.getValue()));
                days.add(r);
            }
            Map<String, Object> m = StubServer.ok();
            m.put("total", Formats.money(u.balance + u.withdrawn));
            m.put("ktMoney", Formats.money(u.balance));
            m.put("txMoney", Formats.money(u.withdrawn));
            m.put("dayProfit", days);
            return m;
        });
        s.route("getDayProfit", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Income i : c.user.incomes) {
                if (!Formats.day(i.time).equals(c.get("time"))) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("time", Formats.day(i.time));
                r.put("createTime", Formats.time(i.time, "yyyy-MM-dd HH:mm:ss"));
                r.put("amt", i.amount);
                r.put("TRX_AMT", Formats.money(i.amount));
                r.put("phone", i.fromPhone);
                r.put("money_type", i.moneyType);
                rows.add(0, r);
            }
            Map<String, Object> m = StubServer.ok();
            m.put("dayProfit", rows);
            return m;
        });
        s.route("getWithdrawInfo", c -> withdrawInfo(s, c.user));
        s.route("withdraw", c -> {
            Store.User u = c.user;
            Map<String, Object> m = withdrawInfo(s, u);
            Security.checkTradePassword(u, c.get("password"));
            double money = Formats.amount(c.get("money"), "请输入正确的提现金额");
            String min = Content.DATA.get("withdrawMin").getAsString();
            if (money < Double.parseDouble(min)) throw new StubServer.Refusal("提现金额不能小于" + min + "元");
            if (money > u.balance) throw new StubServer.Refusal("提现金额超过可提现余额");
            for (Store.Trade t : u.trades) {
                if ("TX".equals(t.type) && Formats.day(t.time).equals(Formats.day(System.currentTimeMillis()))) throw new StubServer.Refusal("每天只能提现一笔");
            }
            u.balance = Formats.cents(u.balance - money);
            u.withdrawn = Formats.cents(u.withdrawn + money);
            Store.Trade t = new Store.Trade();
            t.orderNo = st.newNo("TX");
            t.type = "TX";
            t.cardId = Cards.debit(u).id;
            t.money = money;
            t.status = "处理中"; // the bank transfer itself is done outside, by the next day at 18:00
            u.trades.add(t);
            u.notice("提现申请已提交", "提现" + Formats.money(money) + "元至" + Cards.label(Cards.debit(u)) + "，预计次日18点前到账");
            return m;
        });
        s.route("getCashList", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Trade t : Payments.newestFirst(c.user, "TX")) {
                rows.add(Map.of("createTime", Formats.minute(t.time), "money", Formats.money(t.money), "status", t.status));
            }
            Map<String, Object> m = StubServer.ok();
            m.put("txList", rows);
            return m;
        });
        s.route("getTransTypes", c -> {
            Map<String, Object> m = StubServer.ok();
            m.put("transType", Content.list("transTypes"));
            return m;
        });
        s.route("getTransactionList", c -> {
            YearMonth month;
            try {
                month = YearMonth.parse(c.get("date"), DateTimeFormatter.ofPattern("yyyy-M"));
            } catch (DateTimeParseException e) {
                throw new StubServer.Refusal("日期格式不正确");
            }
            Map<String, String> names = new HashMap<>();
            for (JsonElement e : Content.DATA.getAsJsonArray("transTypes")) {
                names.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject().get("name").getAsString());
            }
            String type = c.get("type");
            List<Map<String, Object>> rows = new ArrayList<>();
            double total = 0;
            for (Store.Trade t : Payments.newestFirst(c.user, type.isEmpty() ? null : type)) {
                if ("KJ".equals(t.type) && !"10B".equals(t.status)) continue; // unpaid quick collections moved no money
                if (!YearMonth.from(java.time.Instant.ofEpochMilli(t.time).atZone(ZoneId.systemDefault())).equals(month)) continue;
                rows.add(Map.of("tradeType", names.getOrDefault(t.type, t.type), "trxAmt", Formats.money(t.money), "createTime", Formats.minute(t.time)));
                total += t.money;
            }
            Map<String, Object> m = StubServer.ok();
            m.put("total", Formats.money(total));
            m.put("orderList", rows);
            return m;
        });
    }

    /** CashBean: the debit card the money goes to, and the smallest withdrawal. */
    static Map<String, Object> withdrawInfo(StubServer s, Store.User u) {
        Store.Card d = Cards.debit(u);
        if (d == null) throw new StubServer.Refusal("请先绑定储蓄卡");
        Map<String, Object> m = StubServer.ok();
        m.put("bankAccount", d.number);
        m.put("bankName", Cards.bankName(d));
        m.put("bankImg", Cards.bankImg(s, d));
        m.put("txLimit", Content.DATA.get("withdrawMin").getAsString());
        return m;
    }
}
