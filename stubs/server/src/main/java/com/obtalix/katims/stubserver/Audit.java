// Part of the stand-in API server: the audit shell's news, events, questions and follows.
package com.obtalix.katims.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Every list goes out as a JSON string in an AuditCommonHttpBean field, as the screens parse it. */
class Audit {
    static void register(StubServer s) {
        Gson gson = new Gson();
        Store st = s.store;
        s.route("getNewList", c -> {
            List<Map<String, Object>> news = new ArrayList<>();
            for (JsonElement e : Content.DATA.getAsJsonArray("auditNews")) {
                Map<String, Object> n = map(e);
                n.put("collection", c.user.collected.containsKey(n.get("uniquekey")) ? "1" : "0");
                n.put("subscribe", c.user.subscribed.containsKey(n.get("uniquekey")) ? "1" : "0");
                news.add(n);
            }
            Map<String, Object> m = StubServer.ok();
            m.put("newMap", s.images(gson.toJson(news)));
            m.put("school", s.images(gson.toJson(events(c.user, false))));
            return m;
        });
        s.route("getSchoolList", c -> answer("schoolList", s.images(gson.toJson(events(c.user, "1".equals(c.get("type")))))));
        s.route("updateAuditState", c -> {
            if (events(c.user, false).stream().noneMatch(d -> d.get("id").equals(c.get("id")))) throw new StubServer.Refusal("活动不存在");
            if ("1".equals(c.get("state"))) c.user.events.add(c.get("id")); else c.user.events.remove(c.get("id"));
            return StubServer.ok();
        });
        s.route("collectOrSubscribe", c -> {
            Map<String, String> into = "2".equals(c.get("type")) ? c.user.collected : "1".equals(c.get("type")) ? c.user.subscribed : null;
            if (into == null || c.get("uniquekey").isEmpty()) throw new StubServer.Refusal("参数错误");
            into.put(c.get("uniquekey"), c.get("remack"));
            return StubServer.ok();
        });
        s.route("getCollectList", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            ("2".equals(c.get("type")) ? c.user.collected : c.user.subscribed).forEach((key, json) -> {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("uniquekey", key);
                d.put("content", json);
                d.put("collection", c.user.collected.containsKey(key) ? "1" : "0");
                d.put("subscribe", c.user.subscribed.containsKey(key) ? "1" : "0");
                out.add(d);
            });
            return answer("newList", gson.toJson(out));
        });
        s.route("getAndroidIndex", c -> {
            Map<String, Object> m = answer("name", person(st, c.user.id).get("name"));
            m.put("merId", c.user.id);
            m.put("userImg", c.user.avatar);
            m.put("guanzhu", c.user.follows.size());
            m.put("beiguanzhu", followers(st, c.user.id).size());
            return m;
        });
        s.route("getQuestionList", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : posts(st)) if ("1".equals(q.get("type"))) out.add(0, question(st, c.user, q));
            return answer("questionList", s.images(gson.toJson(out)));
        });
        s.route("getAuditQuestionsDesc", c -> {
            for (Map<String, Object> q : posts(st)) {
                if ("1".equals(q.get("type")) && q.get("id").equals(c.get("id"))) return answer("answer", s.images(gson.toJson(List.of(question(st, c.user, q)))));
            }
            throw new StubServer.Refusal("问题不存在");
        });
        s.route("postAuditQuestions", c -> {
            boolean answer = "2".equals(c.get("type"));
            if (answer ? c.get("content").trim().isEmpty() : c.get("title").trim().isEmpty()) throw new StubServer.Refusal(answer ? "内容不能为空" : "问题不能为空");
            if (answer && posts(st).stream().noneMatch(q -> "1".equals(q.get("type")) && q.get("id").equals(c.get("id")))) throw new StubServer.Refusal("问题不存在");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", st.newNo(answer ? "A" : "Q"));
            p.put("parentId", answer ? c.get("id") : "");
            p.put("type", answer ? "2" : "1");
            p.put("title", c.get("title").trim());
            p.put("content", c.get("content").trim());
            p.put("merchantId", c.user.id);
            p.put("time", System.currentTimeMillis());
            st.questions.add(p);
            return StubServer.ok();
        });
        // following "1" (and setAttention type "1") follows the person, "2" stops following.
        StubServer.Route follow = c -> {
            String id = c.get("merchantId"), to = c.params.containsKey("following") ? c.get("following") : c.get("type");
            if (person(st, id).isEmpty() || id.equals(c.user.id)) throw new StubServer.Refusal("不能关注该用户");
            if ("1".equals(to)) c.user.follows.add(id); else if ("2".equals(to)) c.user.follows.remove(id); else throw new StubServer.Refusal("参数错误");
            return StubServer.ok();
        };
        s.route("postAuditFollowing", follow);
        s.route("setAttention", follow);
        s.route("getAttentionList", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : "2".equals(c.get("type")) ? followers(st, c.user.id) : new ArrayList<>(c.user.follows)) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("attentionMerchant", id);
                f.putAll(person(st, id));
                out.add(f);
            }
            return answer("attentionList", s.images(gson.toJson(out)));
        });
    }

    private static Map<String, Object> answer(String field, Object value) {
        Map<String, Object> m = StubServer.ok();
        m.put(field, value);
        return m;
    }

    private static Map<String, Object> map(JsonElement e) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            m.put(x.getKey(), x.getValue().isJsonPrimitive() ? x.getValue().getAsString() : x.getValue());
        }
        return m;
    }

    private static Map<String, Object> time(Object ms) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("time", ms);
        return t;
    }

    private static long ms(String text) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime(); } catch (ParseException e) { throw new IllegalStateException(e); }
    }

    /** The events (AuditHomeHttpBean.ResultBean.DataBean), status 1 where the user signed up. */
    private static List<Map<String, Object>> events(Store.User u, boolean mineOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : Content.DATA.getAsJsonArray("auditEvents")) {
            Map<String, Object> d = map(e);
            d.put("createTime", time(ms((String) d.remove("time"))));
            d.put("status", u.events.contains(d.get("id")) ? 1 : 0);
            if (!mineOnly || u.events.contains(d.get("id"))) out.add(d);
        }
        return out;
    }

    /** The content's questions and answers, then those posted, each as the Store keeps them. */
    private static List<Map<String, Object>> posts(Store st) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : Content.DATA.getAsJsonArray("auditQuestions")) {
            JsonObject q = e.getAsJsonObject();
            out.add(post(q, "1", ""));
            for (JsonElement a : q.getAsJsonArray("answers")) out.add(post(a.getAsJsonObject(), "2", q.get("id").getAsString()));
        }
        out.addAll(st.questions);
        return out;
    }

    private static Map<String, Object> post(JsonObject o, String type, String parentId) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : new String[] {"id", "title", "content", "merchantId"}) p.put(k, o.has(k) ? o.get(k).getAsString() : "");
        p.put("type", type);
        p.put("parentId", parentId);
        p.put("time", ms(o.get("time").getAsString()));
        return p;
    }

    /** A question (AuditQuestionsHttpBean) with its answers; following tells whether the user follows each answerer. */
    private static Map<String, Object> question(Store st, Store.User u, Map<String, Object> q) {
        Map<String, Object> out = shown(st, q);
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Map<String, Object> a : posts(st)) {
            if (!"2".equals(a.get("type")) || !q.get("id").equals(a.get("parentId"))) continue;
            Map<String, Object> x = shown(st, a);
            x.put("following", u.follows.contains(a.get("merchantId")) ? "1" : "0");
            answers.add(x);
        }
        out.put("answerList", answers);
        return out;
    }

    private static Map<String, Object> shown(Store st, Map<String, Object> p) {
        Map<String, Object> x = new LinkedHashMap<>(p);
        x.putAll(person(st, (String) p.get("merchantId")));
        x.put("createTime", time(x.remove("time")));
        return x;
    }

    /** A user's or the content's person: name and img, or nothing for an unknown id. */
    private static Map<String, Object> person(Store st, String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Store.User u : st.users.values()) {
            if (u.id.equals(id)) { m.put("name", u.name.isEmpty() ? u.phone : u.name); m.put("img", u.avatar); return m; }
        }
        for (JsonElement e : Content.DATA.getAsJsonArray("auditPeople")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) { m.put("name", e.getAsJsonObject().get("name").getAsString()); m.put("img", e.getAsJsonObject().get("img").getAsString()); }
        }
        return m;
    }

    private static List<String> followers(Store st, String id) {
        List<String> out = new ArrayList<>();
        for (Store.User u : st.users.values()) if (u.follows.contains(id)) out.add(u.id);
        return out;
    }

    private Audit() {}
}
