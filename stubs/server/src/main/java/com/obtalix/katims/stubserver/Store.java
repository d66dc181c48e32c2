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
