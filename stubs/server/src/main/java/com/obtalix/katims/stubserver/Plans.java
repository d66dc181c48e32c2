// Part of the stand-in API server: repayment plans, computed from the card, amount, dates and rate sent, and their statistics.
package com.obtalix.katims.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class Plans {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-M-d");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    static void register(StubServer s) {
        Store st = s.store;
        s.route("getPlanCardInfo", c -> {
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Store.Card k : Cards.of(c.user, "credit")) if (running(c.user, k) == null) cards.add(cardBean(s, c.user, k));
            Map<String, Object> rateState = new LinkedHashMap<>();
            for (String t : new String[] {"b", "s"}) {
                JsonObject r = rates().getAsJsonObject(t);
                rateState.put(t, Map.of("state", t, "name", r.get("name").getAsString() + r.get("rate").getAsString() + "%", "selectFlag", t.equals("s")));
            }
            Map<String, Object> m = StubServer.ok();
            m.put("CCList", GSON.toJson(cards));
            m.put("message", Content.text("planChannel", "message"));
            m.put("rateState", rateState);
            return m;
        });
        s.route("calculatePlan", c -> {
            Store.User u = c.user;
            Store.Card k = Cards.credit(u, c.get("cardId"));
            if (running(u, k) != null) throw new StubServer.Refusal("该卡有方案正在执行");
            if (c.get("areaCode").isEmpty()) throw new StubServer.Refusal("请选择城市");
            double amount = Formats.amount(c.get("amount"), "请输入正确的还款金额");
            List<LocalDate> dates = dates(c.get("dates"));
            if (Math.round(amount * 100) < dates.size() * 100L) throw new StubServer.Refusal("每日还款金额不能少于1元");
            JsonObject rate = rates().getAsJsonObject(c.get("rateType"));
            if (rate == null) throw new StubServer.Refusal("请选择费率");
            int perDay = Math.max(1, Math.min(3, c.getInt("frequency", 1)));
            Map<String, Object> bean = compute(amount, dates, Double.parseDouble(rate.get("rate").getAsString()), perDay);
            bean.put("province_city", area(c.get("areaCode")));
            bean.put("repayAmount", c.get("amount"));
            bean.put("sbigorsmall", c.get("rateType"));
            bean.put("kt_acq", acq());
            bean.put("kt_code", acq());
            boolean open = k.channels.contains(acq());
            bean.put("kt_status", open ? 1 : 0);
            if (!open) {
                bean.put("kt_type", "sms");
                bean.put("kt_phone", u.phone);
                bean.put("kt_tips", "该卡尚未开通还款通道，请先短信验证开通");
            }
            u.planPreview = new HashMap<>(bean);
            u.planPreview.put("cardId", k.id);
            u.planPreview.put("amount", amount);
            u.planPreview.put("perDay", perDay);
            u.planPreview.put("start", dates.get(0));
            u.planPreview.put("end", dates.get(dates.size() - 1));
            Map<String, Object> m = StubServer.ok();
            m.putAll(bean);
            return m;
        });
        s.route("submitPlan", c -> {
            Store.User u = c.user;
            Map<String, Object> p = u.planPreview;
            if (p == null) throw new StubServer.Refusal("请先计算周转金");
            if (!c.get("list").equals(p.get("list")) || !c.get("acqCode").equals(p.get("kt_acq"))
                    || Formats.amount(c.get("amount"), "请输入正确的还款金额") != (double) p.get("amount")) throw new StubServer.Refusal("方案已变更，请重新计算");
            Security.checkTradePassword(u, c.get("password"));
            Store.Card k = Cards.credit(u, (String) p.get("cardId"));
            if (!k.channels.contains(acq())) throw new StubServer.Refusal("请先开通还款通道");
            if (running(u, k) != null) throw new StubServer.Refusal("该卡有方案正在执行");
            Map<String, Object> plan = plan(s, u, k, p);
            u.plans.add(0, plan);
            u.planPreview = null;
            u.notice("方案已提交", Cards.label(k) + " 还款方案 " + p.get("plan_time") + "，还款" + Formats.money((double) p.get("amount")) + "元");
            return StubServer.ok();
        });
        s.route("getPlanDetail", c -> {
            Map<String, Object> p = find(c.user, c.get("planId"));
            Map<String, Object> m = StubServer.ok();
            m.putAll(detail(p));
            return m;
        });
        s.route("deletePlan", c -> {
            Map<String, Object> p = find(c.user, c.get("planId"));
            Map<String, Object> m = StubServer.ok();
            if (isRunning(p)) { // cancel: steps not yet done will not run
                p.put("status", "10C");
                p.put("updateTime", System.currentTimeMillis());
                for (Map<String, Object> i : items(p)) if ("待执行".equals(i.get("status"))) i.put("status", "方案取消");
                c.user.notice("方案已取消", p.get("short_cn_name") + " 还款方案 " + p.get("planTime") + " 已取消");
                m.put("apimsg", "方案已取消");
            } else {
                c.user.plans.remove(p);
                m.put("apimsg", "方案已删除");
            }
            return m;
        });
        s.route("AnalysisCluePlanSN", c -> analysis(c.user));
    }

    static String acq() { return Content.text("planChannel", "acqcode"); }

    static JsonObject rates() { return Content.DATA.getAsJsonObject("planChannel").getAsJsonObject("rates"); }

    /** A credit card as PlanCardBean.CardBean reads it; unknown bill and repayment days are left out (the app parses them as numbers). */
    static Map<String, Object> cardBean(StubServer s, Store.User u, Store.Card k) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("bindID", k.id);
        b.put("bankName", Cards.bankName(k));
        b.put("bankImg", Cards.bankImg(s, k));
        b.put("bankAccount", k.number);
        b.put("bankAccountName", u.name);
        b.put("status", k.channels.contains(acq()) ? "已开通" : "未开通");
        b.put("limitMoney", k.limitMoney);
        if (k.billDay.matches("\\d{1,2}")) b.put("billDay", k.billDay);
        if (k.repaymentDay.matches("\\d{1,2}")) b.put("repaymentDay", k.repaymentDay);
        return b;
    }

    /** The chosen days ("2024-5-3,2024-5-5,"), sorted, after today, at least 2 and at most 60. */
    static List<LocalDate> dates(String sent) {
        TreeSet<LocalDate> set = new TreeSet<>();
        try {
            for (String d : sent.split(",")) if (!d.trim().isEmpty()) set.add(LocalDate.parse(d.trim(), SENT));
        } catch (DateTimeParseException e) {
            throw new StubServer.Refusal("还款日期格式不正确");
        }
        if (set.size() < 2) throw new StubServer.Refusal("还款日期不能少于2天");
        if (set.size() > 60) throw new StubServer.Refusal("最多选择60天");
        if (!set.first().isAfter(LocalDate.now())) throw new StubServer.Refusal("只能选择当日之后的日期");
        return new ArrayList<>(set);
    }

    /**
     * Splits the amount over the days: each day repays its share after spending that share plus the
     * day's share of the fees in perDay card payments. Fees: the rate on the amount, a fixed fee per
     * card payment, and the rate again on those fees. The revolving fund is the largest day's
     * repayment plus all fees; what is left of it after the fees comes back at the end.
     */
    static Map<String, Object> compute(double amount, List<LocalDate> dates, double pct, int perDay) {
        int n = dates.size();
        int timesFee = Content.DATA.getAsJsonObject("planChannel").get("timesFee").getAsInt();
        double rateMoney = Formats.cents(amount * pct / 100);
        int timesMoney = n * perDay * timesFee;
        double freeFree = Formats.cents((rateMoney + timesMoney) * pct / 100);
        double totalFee = Formats.cents(rateMoney + timesMoney + freeFree);
        long[] repay = split(Math.round(amount * 100), n);
        long[] fee = split(Math.round(totalFee * 100), n);
        List<Map<String, Object>> items = new ArrayList<>();
        long maxRepay = 0;
        for (int d = 0; d < n; d++) {
            String day = dates.get(d).toString();
            items.add(item("head", "", day));
            for (long spend : split(repay[d] + fee[d], perDay)) items.add(item("消费", Formats.money(spend / 100.0), day));
            items.add(item("还款", Formats.money(repay[d] / 100.0), day));
            maxRepay = Math.max(maxRepay, repay[d]);
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("total_zhj", Formats.cents(maxRepay / 100.0 + totalFee));
        b.put("toalFree", totalFee);
        b.put("rate_money", rateMoney);
        b.put("times_money", timesMoney);
        b.put("free_free", freeFree);
        b.put("bigfl", pct + "%");
        b.put("plan_time", dates.get(0).format(SHOWN) + " - " + dates.get(n - 1).format(SHOWN));
        b.put("second", String.valueOf(perDay));
        b.put("everyNum", perDay + "笔/日");
        b.put("list", GSON.toJson(items));
        b.put("formatItmes", GSON.toJson(items));
        return b;
    }

    /** Splits cents into n parts; the last one takes what does not divide evenly. */
    static long[] split(long cents, int n) {
        long[] out = new long[n];
        java.util.Arrays.fill(out, cents / n);
        out[n - 1] += cents - cents / n * n;
        return out;
    }

    static Map<String, Object> item(String type, String money, String time) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("type", type);
        i.put("money", money);
        i.put("status", "head".equals(type) ? "" : "待执行");
        i.put("time", time);
        return i;
    }

    /** The kept plan: HttpPlanBean.PlanBean's fields, plus the steps and figures the detail screen shows. */
    static Map<String, Object> plan(StubServer s, Store.User u, Store.Card k, Map<String, Object> p) {
        long now = System.currentTimeMillis();
        ZoneId zone = ZoneId.systemDefault();
        double fund = (double) p.get("total_zhj"), fee = (double) p.get("toalFree");
        Map<String, Object> x = new LinkedHashMap<>();
        x.put("id", s.store.newNo("P"));
        x.put("planAmt", p.get("amount"));
        x.put("payed", "0.00");
        x.put("createTime", now);
        x.put("updateTime", now);
        x.put("type", "AMT");
        x.put("status", "10A");
        x.put("rate", Double.parseDouble(((String) p.get("bigfl")).replace("%", "")));
        x.put("speed", "01");
        x.put("cbAmt", fund);
        x.put("everyNum", p.get("perDay"));
        x.put("payFree", fee);
        x.put("returnMoney", Formats.cents(fund - fee));
        x.put("merchantId", u.id);
        x.put("cCImg", Cards.bankImg(s, k));
        x.put("numed", "0");
        x.put("saled", "0.00");
        x.put("short_cn_name", Cards.bankName(k));
        x.put("is_broker", "0");
        x.put("bank_account", k.number);
        x.put("startTime", ((LocalDate) p.get("start")).atStartOfDay(zone).toEpochSecond());
        x.put("endTime", ((LocalDate) p.get("end")).plusDays(1).atStartOfDay(zone).toEpochSecond() - 1);
        x.put("acqCode", acq());
        x.put("acqName", Content.text("planChannel", "acqName"));
        x.put("customizeCity", p.get("province_city"));
        x.put("cardId", k.id);
        x.put("planTime", p.get("plan_time"));
        for (String f : new String[] {"rate_money", "times_money", "free_free", "bigfl"}) x.put(f, p.get(f));
        x.put("items", GSON.fromJson((String) p.get("list"), List.class));
        return x;
    }

    /** A kept plan as CreatePlanBean reads it on the detail screen; progress comes from its steps. */
    static Map<String, Object> detail(Map<String, Object> p) {
        int steps = 0, done = 0;
        double spent = 0, repaid = 0;
        for (Map<String, Object> i : items(p)) {
            if ("head".equals(i.get("type"))) continue;
            steps++;
            if (!"已完成".equals(i.get("status"))) continue;
            done++;
            double v = Double.parseDouble((String) i.get("money"));
            if ("还款".equals(i.get("type"))) repaid += v; else spent += v;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("planId", p.get("id"));
        m.put("status", p.get("status"));
        m.put("planStatus", stateText((String) p.get("status")));
        m.put("quxiao", isRunning(p) ? 1 : 0);
        m.put("cardImg", p.get("cCImg"));
        m.put("cardName", p.get("short_cn_name"));
        m.put("cardNo", p.get("bank_account"));
        m.put("planTime", p.get("planTime"));
        m.put("plan_time", p.get("planTime"));
        m.put("city", p.get("customizeCity"));
        m.put("province_city", p.get("customizeCity"));
        m.put("Percentage", (steps == 0 ? 0 : done * 100 / steps) + "%");
        m.put("everyNum", p.get("everyNum") + "笔/日");
        m.put("second", String.valueOf(p.get("everyNum")));
        m.put("planAmt", Formats.money((double) p.get("planAmt")));
        m.put("repayAmount", Formats.money((double) p.get("planAmt")));
        m.put("cbAmt", Formats.money((double) p.get("cbAmt")));
        m.put("total_zhj", p.get("cbAmt"));
        m.put("toalFree", p.get("payFree"));
        for (String f : new String[] {"rate_money", "times_money", "free_free", "bigfl"}) m.put(f, p.get(f));
        m.put("reallPay", Formats.cents(repaid));
        m.put("reallFee", Formats.money(spent - repaid));
        m.put("acq_code", p.get("acqCode"));
        m.put("formatItmes", GSON.toJson(items(p)));
        return m;
    }

    /** The plan statistics screen: totals over the user's plans, a slice per card and the repayments of the next 7 days. */
    static Map<String, Object> analysis(Store.User u) {
        Map<String, Object> m = StubServer.ok();
        if (u.plans.isEmpty()) {
            m.put("firstPlantime", "");
            return m;
        }
        Map<String, Object> first = u.plans.get(0);
        double total = 0, min = Double.MAX_VALUE, max = 0, success = 0;
        int items = 0;
        Map<String, Double> byCard = new LinkedHashMap<>();
        double[] week = new double[7];
        LocalDate today = LocalDate.now();
        for (Map<String, Object> p : u.plans) {
            if ((long) p.get("createTime") < (long) first.get("createTime")) first = p;
            double amt = (double) p.get("planAmt");
            total += amt;
            min = Math.min(min, amt);
            max = Math.max(max, amt);
            byCard.merge(p.get("short_cn_name") + "(" + tail((String) p.get("bank_account")) + ")", amt, Double::sum);
            for (Map<String, Object> i : items(p)) {
                if ("head".equals(i.get("type"))) continue;
                items++;
                if (!"还款".equals(i.get("type"))) continue;
                double v = Double.parseDouble((String) i.get("money"));
                if ("已完成".equals(i.get("status"))) success += v;
                long ahead = ChronoUnit.DAYS.between(today, LocalDate.parse((String) i.get("time")));
                if (ahead >= 0 && ahead < 7 && isRunning(p)) week[(int) ahead] += v;
            }
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map.Entry<String, Double> e : byCard.entrySet()) {
            cards.add(Map.of("name", e.getKey(), "value", Formats.money(e.getValue()), "scale", String.format("%.1f", e.getValue() * 100 / total)));
        }
        List<Map<String, Object>> days = new ArrayList<>();
        for (int d = 0; d < 7; d++) days.add(Map.of("name", today.plusDays(d).format(DateTimeFormatter.ofPattern("MM-dd")), "value", Formats.money(week[d])));
        m.put("firstPlantime", Formats.day((long) first.get("createTime")));
        m.put("firstPlanMoney", Formats.money((double) first.get("planAmt")));
        m.put("plancount", String.valueOf(u.plans.size()));
        m.put("itemscount", String.valueOf(items));
        m.put("tmoney", Formats.money(total));
        m.put("minMoney", Formats.money(min));
        m.put("maxMoney", Formats.money(max));
        m.put("successMoney", Formats.money(success));
        m.put("cards1", GSON.toJson(cards));
        m.put("weekPlan", GSON.toJson(days));
        m.put("colors_pie", Content.DATA.get("chartColors").toString());
        return m;
    }

    /**
     * CreditCardAdapter's hint: "" while a plan runs on the card; "plans,amount" completed this month
     * if any; else days to the repayment day when it is known; else "0,0.00".
     */
    static String tipsDay(Store.User u, Store.Card k) {
        if (running(u, k) != null) return "";
        int count = 0;
        double repaid = 0;
        for (Map<String, Object> p : u.plans) {
            LocalDate when = java.time.Instant.ofEpochMilli((long) p.get("updateTime")).atZone(ZoneId.systemDefault()).toLocalDate();
            if (k.id.equals(p.get("cardId")) && "10E".equals(p.get("status")) && YearMonth.from(when).equals(YearMonth.now())) {
                count++;
                repaid += (double) p.get("planAmt");
            }
        }
        if (count == 0 && k.repaymentDay.matches("\\d{1,2}")) {
            LocalDate today = LocalDate.now();
            int day = Integer.parseInt(k.repaymentDay);
            LocalDate due = today.withDayOfMonth(Math.min(day, today.lengthOfMonth()));
            if (due.isBefore(today)) due = today.plusMonths(1).withDayOfMonth(Math.min(day, today.plusMonths(1).lengthOfMonth()));
            return String.valueOf(ChronoUnit.DAYS.between(today, due));
        }
        return count + "," + Formats.money(repaid);
    }

    /** The plan waiting for or in execution on this card, or null. */
    static Map<String, Object> running(Store.User u, Store.Card k) {
        for (Map<String, Object> p : u.plans) if (k.id.equals(p.get("cardId")) && isRunning(p)) return p;
        return null;
    }

    static boolean isRunning(Map<String, Object> p) {
        return "10A".equals(p.get("status")) || "10B".equals(p.get("status"));
    }

    static Map<String, Object> find(Store.User u, String id) {
        for (Map<String, Object> p : u.plans) if (p.get("id").equals(id)) return p;
        throw new StubServer.Refusal("方案不存在");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> items(Map<String, Object> p) {
        return (List<Map<String, Object>>) p.get("items");
    }

    /** The plan states as the app names them (its formatCashState). */
    static String stateText(String status) {
        switch (status) {
            case "10A": return "待执行";
            case "10B": return "执行中";
            case "10C": return "已取消";
            case "10D": return "执行失败";
            case "10E": return "执行完成";
            default: return "";
        }
    }

    /** The city of the area code in content.json's areas, else the code itself. */
    static String area(String code) {
        JsonObject areas = Content.DATA.getAsJsonObject("areas");
        return areas.has(code) ? areas.get(code).getAsString() : code;
    }

    static String tail(String number) { return number.substring(Math.max(0, number.length() - 4)); }
}
