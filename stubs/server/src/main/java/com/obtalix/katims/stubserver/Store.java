// Part of the stand-in API server: what it has been sent, kept in memory.
package com.obtalix.katims.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** A user as the server keeps it; the password is the lower-case MD5 that the app sends. */
    public static class User {
        public String id;
        public String phone;
        public String password;
        public String inviter = "";
        public String name = "";
        public String idCard = "";
        public String avatar = "";
        public String city = "";
        public int level = 1;
        public boolean realName;
        public String tradePassword = "";
        public final Map<String, Object> extra = new HashMap<>();
        public final List<Map<String, Object>> redPackets = new ArrayList<>();
        public final List<Map<String, Object>> plans = new ArrayList<>();
        /** Earnings: what may be withdrawn, what was withdrawn, and each day's income (yyyy-MM-dd). */
        public double balance;
        public double withdrawn;
        public final Map<String, Double> dailyIncome = new LinkedHashMap<>();

        public double todayIncome() {
            return dailyIncome.getOrDefault(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), 0.0);
        }

        public long createTime = System.currentTimeMillis();
        /** When the user became a manager (level 3), or 0. */
        public long managerSince;
        /** Bound bank cards: one debit card (where money is paid out) and the credit cards. */
        public final List<Card> cards = new ArrayList<>();
        /** Collections and withdrawals, oldest first. */
        public final List<Trade> trades = new ArrayList<>();
        /** The income entries that dailyIncome and balance add up. */
        public final List<Income> incomes = new ArrayList<>();
        /** Notices the server sent this user: title, msg, time (ms). */
        public final List<Map<String, Object>> messages = new ArrayList<>();
        /** Channel openings waiting for their SMS code: order number to "cardId|acq". */
        public final Map<String, String> channelOrders = new HashMap<>();
        /** The plan calculatePlan computed last; submitPlan keeps it. */
        public Map<String, Object> planPreview;
        /** Set when verifyPayPassword accepted the trade password; the next smart collection uses it up. */
        public boolean payVerified;
        /** The audit shell: collected and subscribed news (uniquekey to the item's JSON as sent),
         *  signed-up event ids and the ids of the people this user follows. */
        public final Map<String, String> collected = new LinkedHashMap<>();
        public final Map<String, String> subscribed = new LinkedHashMap<>();
        public final java.util.Set<String> events = new java.util.LinkedHashSet<>();
        public final java.util.Set<String> follows = new java.util.LinkedHashSet<>();

        public void notice(String title, String msg) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", title);
            m.put("msg", msg);
            m.put("time", System.currentTimeMillis());
            messages.add(m);
        }

        /** Books income: an entry, the day's total and the withdrawable balance. */
        public void addIncome(String moneyType, double amount, String fromPhone) {
            Income i = new Income();
            i.moneyType = moneyType;
            i.amount = Math.round(amount * 100) / 100.0;
            i.fromPhone = fromPhone;
            incomes.add(i);
            dailyIncome.merge(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(i.time)), i.amount, Double::sum);
            balance = Math.round((balance + i.amount) * 100) / 100.0;
        }
    }

    /** A bank card; kind is "debit" or "credit". The bank is looked up from the number's prefix. */
    public static class Card {
        public String id;
        public String kind;
        public String number;
        public String phone;
        public String billDay = "";
        public String repaymentDay = "";
        public String limitMoney = "";
        public String expdate = "";
        public String cvn = "";
        public long createTime = System.currentTimeMillis();
        /** The payment channels (acq codes) opened for this card by SMS. */
        public final java.util.Set<String> channels = new java.util.HashSet<>();
    }

    /** A money movement: type "KJ" quick collection, "ZN" smart collection, "TX" withdrawal. */
    public static class Trade {
        public String orderNo;
        public String type;
        public String cardId = "";
        public String toCardId = "";
        public String acq = "";
        public double money;
        public double fee;
        public String status;
        public String addr = "";
        public String error = "";
        public long time = System.currentTimeMillis();
    }

    /** One income entry; moneyType is one of ProfitBean's codes (SY_F share, ZC_F sign-up, ...). */
    public static class Income {
        public String moneyType;
        public double amount;
        public String fromPhone;
        public long time = System.currentTimeMillis();
    }

    /** Uploaded files by path ("upload/..."), served back at that path. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Feedback as sent: phone, content, imgUrl, time. */
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    /** Membership orders handed to the payment services; nothing here marks them paid. */
    public final List<Map<String, Object>> memberOrders = new ArrayList<>();
    /** Questions and answers posted in the audit shell: id, parentId, type ("1" asked, "2" answer),
     *  title, content, merchantId (the poster's id), time (ms). */
    public final List<Map<String, Object>> questions = new ArrayList<>();
    private int nextNo = 1;

    /** A new order or record number with the given prefix. */
    public synchronized String newNo(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%04d", nextNo++);
    }

    /** Binds a card to the user (a test may bind credit cards this way). */
    public synchronized Card addCard(User u, String kind, String number, String phone) {
        Card c = new Card();
        c.id = newNo("C");
        c.kind = kind;
        c.number = number;
        c.phone = phone;
        u.cards.add(c);
        return c;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** The last SMS code sent to each phone; a test reads it from here. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private int nextCode = 123456;
    private int nextId = 1000;

    public synchronized String sendCode(String phone) {
        String code = String.valueOf(nextCode);
        nextCode = nextCode * 7 % 900000 + 100000;
        smsCodes.put(phone, code);
        return code;
    }

    /** Checks and uses up the code last sent to the phone. */
    public synchronized boolean takeCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    public synchronized User addUser(String phone, String password) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.phone = phone;
        u.password = password;
        users.put(phone, u);
        return u;
    }

    public synchronized String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.phone);
        return t;
    }

    public synchronized void dropTokens(User u) {
        tokens.values().removeIf(p -> p.equals(u.phone));
    }

    public synchronized User userOfToken(String token) {
        String phone = tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    public synchronized List<User> invitedBy(User u) {
        List<User> out = new ArrayList<>();
        for (User x : users.values()) if (u.phone.equals(x.inviter)) out.add(x);
        return out;
    }
}
