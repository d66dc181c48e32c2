// Part of the stand-in API server: SMS codes, sign-up, sign-in, password reset and sign-out.
package com.obtalix.katims.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

class Accounts {
    static void register(StubServer s) {
        Store st = s.store;
        s.openRoute("sendSmsCode", c -> {
            if (c.get("phone").length() != 11) throw new StubServer.Refusal("手机号格式不正确");
            st.sendCode(c.get("phone"));
            return StubServer.ok();
        });
        s.openRoute("register", c -> {
            String phone = c.get("phone");
            if (st.users.containsKey(phone)) throw new StubServer.Refusal("该手机号已注册");
            if (!st.takeCode(phone, c.get("code"))) throw new StubServer.Refusal("验证码错误");
            if (c.get("password").isEmpty()) throw new StubServer.Refusal("请输入密码");
            Store.User u = st.addUser(phone, c.get("password"));
            u.inviter = c.get("inviter");
            u.name = c.get("name");
            u.redPackets.add(Main.welcomePacket(u));
            return StubServer.ok();
        });
        s.openRoute("login", c -> {
            Store.User u = st.users.get(c.get("phone"));
            if (u == null || !u.password.equals(c.get("password"))) throw new StubServer.Refusal("账号或密码错误");
            Map<String, Object> m = StubServer.ok();
            m.put("token", st.issueToken(u));
            m.put("merchant", merchant(u));
            m.put("transPWStatus", u.tradePassword.isEmpty() ? 0 : 1);
            m.put("userStatus", 0);
            m.put("shop_action", u.phone.startsWith("1300000") ? 4 : 0); // 4 审核中: review accounts (the audit shell)
            m.put("CreditCardNum", (int) u.cards.stream().filter(k -> "credit".equals(k.kind)).count());
            m.put("DebitCardNum", (int) u.cards.stream().filter(k -> "debit".equals(k.kind)).count());
            return m;
        });
        s.openRoute("resetPassword", c -> {
            Store.User u = st.users.get(c.get("phone"));
            if (u == null) throw new StubServer.Refusal("该手机号未注册");
            if (!st.takeCode(u.phone, c.get("code"))) throw new StubServer.Refusal("验证码错误");
            u.password = c.get("password");
            st.dropTokens(u);
            return StubServer.ok();
        });
        s.route("logout", c -> {
            st.dropTokens(c.user);
            return StubServer.ok();
        });
    }

    /** The signed-in user as LoginBean.MerchantBean reads it. */
    static Map<String, Object> merchant(Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("linkPhone", u.phone);
        m.put("artificialPerson", u.name);
        m.put("artificialPersonCardNumber", u.idCard);
        m.put("parentPhone", u.inviter);
        m.put("level", String.valueOf(u.level));
        return m;
    }
}
