// Part of the stand-in API server: account and security: changing the phone or the passwords, the real-name check, uploads and feedback.
package com.obtalix.katims.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

class Security {
    static void register(StubServer s) {
        Store st = s.store;
        s.route("updateAccount", c -> {
            Store.User u = c.user;
            String phone = c.get("phone").trim();
            if (!phone.matches("1\\d{10}")) throw new StubServer.Refusal("新手机号格式不正确");
            if (phone.equals(u.phone)) throw new StubServer.Refusal("新旧号码不能相同");
            if (st.users.containsKey(phone)) throw new StubServer.Refusal("该手机号已注册");
            if (phoneChangedThisMonth(u)) throw new StubServer.Refusal("一个自然月内只能修改一次");
            int type = c.getInt("type", 0);
            if (type == 1) {
                if (!codeSent(st, u.phone, c.get("oldCode"))) throw new StubServer.Refusal("原手机号验证码错误");
            } else if (type == 2) {
                Store.Card d = Cards.debit(u);
                if (!u.realName || !u.name.equals(c.get("name").trim()) || !u.idCard.equalsIgnoreCase(c.get("idCard").trim())
                        || d == null || !d.number.equals(c.get("bankCard").trim()) || !d.phone.equals(c.get("bankPhone").trim())) {
                    throw new StubServer.Refusal("身份信息不符");
                }
            } else {
                throw new StubServer.Refusal("不支持的修改方式");
            }
            if (!st.takeCode(phone, c.get("code"))) throw new StubServer.Refusal("新手机号验证码错误");
            if (type == 1) st.takeCode(u.phone, c.get("oldCode"));
            st.dropTokens(u); // signed out: the app goes back to sign-in with the new number
            for (Store.User x : st.invitedBy(u)) x.inviter = phone;
            st.users.remove(u.phone);
            u.phone = phone;
            st.users.put(phone, u);
            u.extra.put("phoneChanged", month());
            return StubServer.ok();
        });
        s.route("updatePassword", c -> {
            Store.User u = c.user;
            if (!u.password.equals(c.get("oldPassword"))) throw new StubServer.Refusal("原密码错误");
            if (c.get("password").isEmpty()) throw new StubServer.Refusal("请输入新密码");
            if (c.get("password").equals(u.password)) throw new StubServer.Refusal("新密码不能与原密码相同");
            u.password = c.get("password");
            return StubServer.ok();
        });
        s.route("setTradePassword", c -> {
            Store.User u = c.user;
            if (!c.get("phone").equals(u.phone)) throw new StubServer.Refusal("手机号与账号不符");
            if (c.get("password").isEmpty()) throw new StubServer.Refusal("请输入交易密码");
            if (!st.takeCode(u.phone, c.get("code"))) throw new StubServer.Refusal("验证码错误");
            u.tradePassword = c.get("password");
            u.notice("交易密码已设置", "您的交易密码已设置成功，请妥善保管");
            return StubServer.ok();
        });
        s.route("realNameAuth", c -> {
            Store.User u = c.user;
            String name = c.get("name").trim(), id = c.get("idCard").trim().toUpperCase();
            if (u.realName) throw new StubServer.Refusal("您已完成实名认证");
            if (name.isEmpty()) throw new StubServer.Refusal("姓名不能为空");
            if (!idCardValid(id)) throw new StubServer.Refusal("身份证号码格式不正确");
            for (Store.User x : st.users.values()) {
                if (x != u && x.realName && x.idCard.equals(id)) throw new StubServer.Refusal("该身份证号已被认证");
            }
            // Whether the name belongs to the number is for an outside identity service; a well-formed pair is accepted.
            u.realName = true;
            u.name = name;
            u.idCard = id;
            u.notice("实名认证成功", "您已完成实名认证");
            return StubServer.ok();
        });
        s.route("uploadImage", c -> {
            byte[] file = c.files.get("file");
            if (file == null || file.length == 0) throw new StubServer.Refusal("请选择图片");
            String path = "upload/" + c.user.id + "-" + st.newNo("") + ".jpg";
            st.uploads.put(path, file);
            Map<String, Object> m = StubServer.ok();
            m.put("path_url", s.url(path));
            String type = c.get("imageType");
            if (type.equals("10N")) c.user.avatar = s.url(path);
            if (type.equals("10E") || type.equals("10F")) {
                // Reading an ID card is an outside identity service: the picture is kept, nothing is read ("505").
                m.put("error", "505");
                m.put("apimsg", "未识别到证件信息，请手动填写");
                m.put("data", "");
            }
            return m;
        });
        s.route("feedback", c -> {
            if (c.get("content").trim().isEmpty()) throw new StubServer.Refusal("请填写反馈内容");
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("phone", c.user.phone);
            f.put("content", c.get("content"));
            f.put("imgUrl", c.get("imgUrl"));
            f.put("time", System.currentTimeMillis());
            st.feedback.add(f);
            c.user.notice("反馈已收到", "感谢您的反馈，我们会尽快处理");
            return StubServer.ok();
        });
    }

    /** The trade password as the app sends it (lower-case MD5), checked against the one set. */
    static void checkTradePassword(Store.User u, String password) {
        if (u.tradePassword.isEmpty()) throw new StubServer.Refusal("请先设置交易密码");
        if (!u.tradePassword.equals(password)) throw new StubServer.Refusal("交易密码错误");
    }

    /** Whether the user changed the phone number in this calendar month (allowed once a month). */
    static boolean phoneChangedThisMonth(Store.User u) {
        return month().equals(u.extra.get("phoneChanged"));
    }

    private static String month() {
        return new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
    }

    /** Whether this code is the one last sent to the phone, without using it up. */
    static boolean codeSent(Store st, String phone, String code) {
        return !code.isEmpty() && code.equals(st.smsCodes.get(phone));
    }

    /** An 18-character resident ID number with a valid check character (GB 11643). */
    static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
