/*
 * Tests the earnings, withdrawal, transaction, friends, face-to-face sign-up, membership and team
 * screens reached from the mine tab. Users and their state are built through the API much as the
 * app's own screens send it, and then each test signs in through the UI to check what it shows.
 * Server state is read back from server().store to assert balances, orders and inviters. seq gives
 * each bound card a new number, and the static helpers tap keypads and picker wheels and register
 * fake apps on the device.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AppDriver.api;
import static com.obtalix.katims.AppDriver.click;
import static com.obtalix.katims.AppDriver.dialogTexts;
import static com.obtalix.katims.AppDriver.follow;
import static com.obtalix.katims.AppDriver.idCard;
import static com.obtalix.katims.AppDriver.md5;
import static com.obtalix.katims.AppDriver.server;
import static com.obtalix.katims.AppDriver.signIn;
import static com.obtalix.katims.AppDriver.texts;
import static com.obtalix.katims.AppDriver.type;
import static com.obtalix.katims.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.ui.mine.CashActivity;
import com.obtalix.katims.ui.mine.CashListActivity;
import com.obtalix.katims.ui.mine.FaceToFaceActivity;
import com.obtalix.katims.ui.mine.FriendActivity;
import com.obtalix.katims.ui.mine.FriendSecondActivity;
import com.obtalix.katims.ui.mine.MemberUpActivity;
import com.obtalix.katims.ui.mine.PayActivity;
import com.obtalix.katims.ui.mine.PayBackActivity;
import com.obtalix.katims.ui.mine.ProfitActivity;
import com.obtalix.katims.ui.mine.ProfitDayActivity;
import com.obtalix.katims.ui.mine.PyramidActivity;
import com.obtalix.katims.ui.mine.TransactionListActivity;
import com.obtalix.katims.ui.view.passview.PayDialog;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issue 8: earnings, withdrawals, transactions, friends, face-to-face sign-up, membership, team. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobTest {
    /**
     * Starts at a value that varies from run to run and is incremented on each use, so card
     * numbers bound within and across runs do not repeat.
     */
    private static int seq = (int) (System.nanoTime() % 900);

    /** Registers a user with a name and inviter through the API, as the sign-up screen sends it. */
    static String reg(String name, String inviter) {
        // The code sent with register is the one the server stored for this phone, read back from
        // smsCodes; type 1 is passed both to request it and when setting the trade password.
        String phone = AppDriver.newPhone();
        api().sendSmsCode(phone, 1).blockingFirst();
        api().register(phone, md5("abc123"), inviter, name, server().store.smsCodes.get(phone)).blockingFirst();
        return phone;
    }

    static Store.User user(String phone) {
        // Reads the server's user directly and gives null for a phone that never registered, which
        // faceToFace relies on.
        return server().store.users.get(phone);
    }

    /** Sets the trade password 123456 as TradersPasswordActivity sends it (signed in). */
    static void tradePassword(String phone) {
        api().sendSmsCode(phone, 1).blockingFirst();
        api().setTradePassword(md5("123456"), phone, server().store.smsCodes.get(phone)).blockingFirst();
    }

    /** Real name, debit card and trade password through the API, then signs in again through the app. */
    static Activity ready(String phone, boolean card, boolean pw) {
        // The first sign-in is needed so the API calls below act for this user.
        signIn(phone, "abc123");
        assertEquals(200, api().realNameAuth("张三", idCard("33010619850230")).blockingFirst().apistatus);
        // For example seq 5 gives the 19-digit debit number 6222020100000000005.
        if (card) assertEquals(200, api().bindCard(phone, 1, "6222020" + (100000000000L + seq++), "debit", "", "", "").blockingFirst().apistatus);
        if (pw) tradePassword(phone);
        // Signs in again so the returned main screen loads the updated real-name, card and
        // password state.
        return signIn(phone, "abc123");
    }

    /**
     * A friend of the inviter (registered with the inviter's phone) collects 20000 from a credit card
     * through the quick-collection API: the server books the inviter's 0.10% share, 20.00.
     */
    static String earn(String inviter) {
        // Signs in as the friend so every following API call is made for the friend and not for
        // the inviter.
        String f = reg("李四", inviter);
        signIn(f, "abc123");
        api().realNameAuth("李四", idCard("33010619850230")).blockingFirst();
        // For example seq 7 gives 6225880000100007; the same string is then passed wherever a card
        // id is asked for.
        String card = "6225880000" + (100000 + seq++); // the server takes the number for the card id
        api().bindCard(f, 1, card, "credit", "20000", "5", "22").blockingFirst();
        tradePassword(f);
        // The channel order comes from the SMS step and is confirmed with the friend's stored
        // code; verifyPayPassword then gives the payment order that submitPayBySms confirms.
        String order = api().sendOpenChannelSms(card, "KJ01").blockingFirst().result;
        api().openChannelBySms(server().store.smsCodes.get(f), order, card, "KJ01").blockingFirst();
        order = api().verifyPayPassword(md5("123456"), "KJ01", card, "20000", "").blockingFirst().result;
        api().sendPaySms(card, "KJ01", "20000", "").blockingFirst();
        // 20000 × 0.10% = 20.00 is booked to the inviter, which the earnings and withdrawal tests
        // assert.
        assertEquals(200, api().submitPayBySms(server().store.smsCodes.get(f), order, "", "20000", "KJ01", card).blockingFirst().apistatus);
        return f;
    }

    /** Opens the mine tab, waits for its data and taps the entry. */
    static void mine(Activity main, int entry) {
        click(main, R.id.UI_MineTab);
        // The money text appears only after the tab's data has loaded; tapping earlier could act
        // on a user whose checks are not yet known.
        waitFor(() -> texts(main.findViewById(R.id.UI_Money)).contains("可提现"));
        click(main, entry);
    }

    static <T extends Activity> T open(Activity main, int entry, Class<T> screen) {
        mine(main, entry);
        // Fails with ClassCastException if the entry opened a screen of another type.
        return screen.cast(follow());
    }

    static String text(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    static View dialogView(Object tag) {
        // Keypad keys are found by tag inside the newest dialog, so the PayDialog must be the
        // latest one shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Taps the trade password into the PayDialog's keypad. */
    static void payPassword(String pw) {
        // Each key is tagged with its digit as a string, so "123456" taps the keys tagged "1"
        // through "6" in that order.
        for (char c : pw.toCharArray()) dialogView(String.valueOf(c)).performClick();
        AppDriver.idle();
    }

    /** Turns the picker dialog's wheel as a finger would, then confirms. */
    static void pick(int wheel, int value) {
        // Relies on the picker dialog's layout: the content's first child holds a header row at
        // index 0 and the row of wheels at index 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker p = (NumberPicker) ((ViewGroup) root.getChildAt(2)).getChildAt(wheel);
        // Calls NumberPicker's private setValueInternal with notify set to true, because the
        // public setValue does not fire the value-change listener that a finger scroll fires.
        ReflectionHelpers.callInstanceMethod(p, "setValueInternal", ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        AppDriver.idle();
    }

    static void clickRow(Activity a, int index) {
        RecyclerView rv = a.findViewById(R.id.UI_RecyclerView);
        // Waits until the row at index has been laid out; getChildAt counts only attached row
        // views.
        waitFor(() -> rv.getChildCount() > index);
        rv.getChildAt(index).performClick();
    }

    /** Makes an app on the device answer the intent filter (the device's own dialer, WeChat, Alipay). */
    static void install(String pkg, String cls, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, cls);
        // Both steps are needed: the shadow package manager must know the activity before a filter
        // can be added, and then intents that match the filter resolve to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    static Intent nextStarted() {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda hand back the intent it took; each poll consumes
        // one queued start.
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test
    public void earningsShowTotalsAndADayOpensItsRows() {
        String u = reg("王五", "");
        String f = earn(u);
        Activity profit = open(signIn(u, "abc123"), R.id.UI_Earnings, ProfitActivity.class);
        // The inviter u sees the friend's 20.00 share as total and withdrawable, with nothing
        // withdrawn yet.
        waitFor(() -> text(profit, R.id.UI_Total).equals("20.00\n"));
        assertEquals("0.00\n", text(profit, R.id.UI_TXMoney));
        assertTrue(text(profit, R.id.UI_KTXMoney).contains("20.00"));
        assertTrue(texts(profit.findViewById(R.id.UI_RecyclerView)).contains("+20.00元"));
        clickRow(profit, 0);
        Activity day = follow();
        assertTrue(day instanceof ProfitDayActivity);
        // The day's detail rows name the friend's phone as the source of the share.
        waitFor(() -> texts(day.findViewById(R.id.UI_RecyclerView)).contains(f));
        assertTrue(texts(day.findViewById(R.id.UI_RecyclerView)).contains("分享收益"));
    }

    @Test
    public void withdrawLowersWhatMayBeWithdrawnAndIsListed() {
        String u = reg("王五", "");
        earn(u);
        Activity main = ready(u, true, true);
        CashActivity cash = open(main, R.id.UI_Cash, CashActivity.class);
        waitFor(() -> text(cash, R.id.UI_BankName).contains("工商银行"));
        type(cash, R.id.UI_TXMoney, "12");
        click(cash, R.id.UI_Submit);
        payPassword("123456");
        waitFor(cash::isFinishing);
        // Withdrawing 12 of 20.00 leaves a balance of 8 and books 12 as withdrawn.
        assertEquals(8.0, user(u).balance, 0.001);
        assertEquals(12.0, user(u).withdrawn, 0.001);
        click(main, R.id.UI_Cash);
        click(follow(), R.id.UI_Review);
        Activity list = follow();
        assertTrue(list instanceof CashListActivity);
        waitFor(() -> texts(list.findViewById(R.id.UI_RecyclerView)).contains("12.00元"));
        SwipeRefreshLayout pull = list.findViewById(R.id.UI_SwipeRefreshLayout);
        // setRefreshing(true) from code does not call the listener, so the private listener is
        // fetched and called by hand.
        pull.setRefreshing(true); // a pull: the spinner runs until the list has come
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void withdrawRulesHold() {
        String u = reg("王五", "");
        earn(u);
        CashActivity cash = open(ready(u, true, true), R.id.UI_Cash, CashActivity.class);
        // The amount field refuses an entry above the withdrawable 20.00 and stays empty.
        type(cash, R.id.UI_TXMoney, "25"); // more than the 20.00 that may be withdrawn: not taken
        assertEquals("", text(cash, R.id.UI_TXMoney).trim());
        type(cash, R.id.UI_TXMoney, "9");
        click(cash, R.id.UI_Submit); // below the minimum: no password asked
        // 9 is below the minimum, so the PayDialog never opens; 10 is accepted.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayDialog);
        type(cash, R.id.UI_TXMoney, "10");
        click(cash, R.id.UI_Submit);
        // A wrong trade password is refused by the server and the balance stays at 20.
        payPassword("654321");
        waitFor(() -> dialogTexts().contains("交易密码错误"));
        assertEquals(20.0, user(u).balance, 0.001);
        type(cash, R.id.UI_TXMoney, "10");
        click(cash, R.id.UI_Submit);
        payPassword("123456");
        waitFor(cash::isFinishing);
        CashActivity again = open(signIn(u, "abc123"), R.id.UI_Cash, CashActivity.class);
        type(again, R.id.UI_TXMoney, "10");
        click(again, R.id.UI_Submit);
        payPassword("123456");
        // A second withdrawal after a new sign-in is refused by the one-per-day rule, so the
        // balance stays at 20 − 10 = 10.
        waitFor(() -> dialogTexts().contains("每天只能提现一笔"));
        assertEquals(10.0, user(u).balance, 0.001);
    }

    @Test
    public void cashAsksForRealNameThenDebitCardThenTradePassword() {
        String u = reg("王五", "");
        Activity main = signIn(u, "abc123");
        // The checks come in order: real name first, then a debit card, then a trade password, and
        // each missing step shows its dialog.
        mine(main, R.id.UI_Cash);
        waitFor(() -> dialogTexts().contains("实名"));
        main = ready(u, false, false);
        mine(main, R.id.UI_Cash);
        waitFor(() -> dialogTexts().contains("您还没有绑定储蓄卡"));
        assertEquals(200, api().bindCard(u, 1, "6222020" + (100000000000L + seq++), "debit", "", "", "").blockingFirst().apistatus);
        main = signIn(u, "abc123");
        mine(main, R.id.UI_Cash);
        waitFor(() -> dialogTexts().contains("您还没有设置交易密码"));
        // None of the three failing checks opened CashActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void transactionsFollowTheTypeAndMonthPicked() {
        // earn returns the friend, whose own list holds the 20000.00 quick collection.
        String f = earn(reg("王五", ""));
        Activity list = open(signIn(f, "abc123"), R.id.UI_Transaction, TransactionListActivity.class);
        View rows = list.findViewById(R.id.UI_RecyclerView);
        waitFor(() -> texts(rows).contains("20000.00元"));
        assertTrue(texts(rows).contains("快捷收款"));
        assertTrue(text(list, R.id.UI_Amount).contains("20000.00"));
        click(list, R.id.UI_TypeTitle);
        pick(0, 3);
        // Choosing the type at wheel index 3 leaves no rows and an amount of 0.00; the title then
        // shows that type's name.
        waitFor(() -> text(list, R.id.UI_Amount).contains("0.00") && !texts(rows).contains("20000.00元"));
        assertEquals("提现\n", text(list, R.id.UI_TypeTitle));
        click(list, R.id.UI_TypeTitle);
        // Index 1 brings back the collection type and its row.
        pick(0, 1);
        waitFor(() -> texts(rows).contains("20000.00元"));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        click(list, R.id.UI_DateTitle);
        // On the date picker the first wheel takes the year itself, not an index, so the previous
        // year shows no rows and 0.00.
        pick(0, year - 1);
        waitFor(() -> !texts(rows).contains("20000.00元"));
        assertTrue(text(list, R.id.UI_DateTitle).startsWith((year - 1) + "年"));
        assertTrue(text(list, R.id.UI_Amount).contains("0.00"));
    }

    @Test
    public void friendsComeFromTheServerAndCallAndWeChatRunToTheDevicesApps() {
        String u = reg("王五", "");
        String f1 = reg("甲", u);
        String f2 = reg("乙", f1);
        String f3 = reg("丙", u);
        // f3, invited by u, is made a manager by setting its level and upgrade time directly in
        // the store.
        user(f3).level = 3;
        user(f3).managerSince = new GregorianCalendar(2026, Calendar.MARCH, 4, 5, 6).getTimeInMillis();
        FriendActivity friends = open(signIn(u, "abc123"), R.id.UI_Friend, FriendActivity.class);
        // u invited f1 and f3 directly and f1 invited f2, giving 3 friends in all, 2 direct and 1
        // manager.
        waitFor(() -> text(friends, R.id.UI_TotalFriendsCount).equals("3\n"));
        assertEquals("1\n", text(friends, R.id.UI_UploadFriendsCount));
        assertEquals("直接好友（2）\n", text(friends, R.id.UI_AllTag));
        assertEquals("经理（1）\n", text(friends, R.id.UI_AgentTag));
        click(friends, R.id.UI_AgentTag);
        // The manager tab prints the upgrade time from managerSince as year-month-day hour:minute.
        assertTrue(texts(friends.findViewById(R.id.UI_RecyclerView)).contains("升级：2026-03-04 05:06"));
        click(friends, R.id.UI_AllTag);
        clickRow(friends, 0);
        Activity second = follow();
        assertTrue(second instanceof FriendSecondActivity);
        assertEquals(f1 + "\n", text(second, R.id.UI_Phone));
        // f1's detail page lists f2, whom f1 invited.
        waitFor(() -> texts(second.findViewById(R.id.UI_RecyclerView)).contains(f2));

        Application app = RuntimeEnvironment.getApplication();
        // The call permission is granted up front and a dialer is registered, so the app's dial
        // intent resolves and is started after confirmation.
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        install("com.android.dialer", "com.android.dialer.Dialer", dial);
        click(second, R.id.UI_CallPhone);
        AppDriver.confirm();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The intent carries f1's number as a tel: URI.
        assertEquals("tel:" + f1, call.getDataString());

        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", launcher);
        click(second, R.id.UI_WeChat);
        // The phone is copied to the clipboard before the confirmation; confirming then launches
        // the registered chat app by package.
        assertEquals(f1, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        AppDriver.confirm();
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void faceToFaceRegistersTheFriendWithThisUserAsInviter() {
        String u = reg("王五", "");
        Activity main = signIn(u, "abc123");
        mine(main, R.id.UI_FaceToFace); // not yet real-named: the real-name popup, no screen
        waitFor(() -> dialogTexts().contains("实名"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        FaceToFaceActivity face = open(ready(u, false, false), R.id.UI_FaceToFace, FaceToFaceActivity.class);
        String p = AppDriver.newPhone();
        type(face, R.id.UI_Phone, p);
        // Submitting without a code sends no request; only getting a code puts an entry in
        // smsCodes.
        click(face, R.id.UI_Submit); // no code typed: nothing is sent
        click(face, R.id.UI_GetVCode);
        waitFor(() -> server().store.smsCodes.containsKey(p));
        type(face, R.id.UI_VCode, "000000");
        click(face, R.id.UI_Submit);
        waitFor(() -> dialogTexts().contains("验证码错误"));
        // A wrong code is rejected and creates no user.
        assertNull(user(p));
        type(face, R.id.UI_VCode, server().store.smsCodes.get(p));
        click(face, R.id.UI_Submit);
        waitFor(face::isFinishing);
        // The registered friend records u as inviter.
        assertEquals(u, user(p).inviter);
    }

    @Test
    public void membershipPaysThroughAlipayOrWeChatAndShowsTheResult() {
        String u = reg("王五", "");
        MemberUpActivity up = open(ready(u, false, false), R.id.UI_MemberUp, MemberUpActivity.class);
        waitFor(() -> text(up, R.id.UI_SubmitText).equals("点击升级经理\n"));
        assertEquals(2, ((ViewPager) up.findViewById(R.id.UI_ViewPager)).getAdapter().getCount());
        click(up, R.id.UI_Submit);
        // The started intent is turned into a real PayActivity by hand, since the test needs its
        // controller to destroy it later.
        ActivityController<PayActivity> first = Robolectric.buildActivity(PayActivity.class, nextStarted()).setup();
        PayActivity pay = first.get();
        assertEquals("99.00\n", text(pay, R.id.UI_Value));
        assertEquals("升级经理\n", text(pay, R.id.UI_ToolBarTitle));
        pay.findViewById(R.id.expandable_layout_item_wechat).performClick();
        click(pay, R.id.UI_Submit); // the WeChat SDK finds no WeChat: nothing is paid
        // No payment app is found, yet an order with payWay w is still recorded and no further
        // screen starts.
        waitFor(() -> server().store.memberOrders.stream().anyMatch(o -> u.equals(o.get("phone")) && "w".equals(o.get("payWay"))));
        AppDriver.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        first.pause().stop().destroy(); // the user leaves the payment screen and comes back

        click(up, R.id.UI_Submit);
        ActivityController<PayActivity> second = Robolectric.buildActivity(PayActivity.class, nextStarted()).setup();
        IntentFilter alipays = new IntentFilter(Intent.ACTION_VIEW);
        alipays.addCategory(Intent.CATEGORY_DEFAULT);
        alipays.addDataScheme("alipays");
        // A view intent for the alipays scheme now resolves, so submitting leads to the payment
        // result screen with its cancelled status.
        install("com.eg.android.AlipayGphone", "com.alipay.Launcher", alipays);
        click(second.get(), R.id.UI_Submit);
        Activity back = follow(); // the stand-in answers unpaid, "6001"
        assertTrue(back instanceof PayBackActivity);
        assertEquals("您已取消支付\n", text(back, R.id.UI_Title));
        assertEquals("返回\n", text(back, R.id.UI_SubmitText));
        AppDriver.idle();
        // Exactly one result screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // one result screen only
        second.pause().stop().destroy();
        // The order with payWay z stays unpaid and the user stays at level 1.
        assertTrue(server().store.memberOrders.stream().anyMatch(o -> u.equals(o.get("phone")) && "z".equals(o.get("payWay")) && "未支付".equals(o.get("status"))));
        assertEquals(1, user(u).level);
    }

    @Test
    public void memberPagesAndButtonFollowTheLevel() {
        // No API raises a level (no payment is ever reported paid here): it is set on the server's user.
        String m = reg("王五", ""), a = reg("赵六", "");
        Activity main = ready(m, false, false);
        // While the test holds the store's lock, server threads that lock the same store cannot
        // answer, so the tap meets no level and opens nothing.
        synchronized (server().store) { // tapped before the level has arrived: nothing opens
            Robolectric.buildActivity(MemberUpActivity.class).setup().get().findViewById(R.id.UI_Submit).performClick();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        user(m).level = 3;
        user(m).managerSince = System.currentTimeMillis();
        MemberUpActivity up = open(main, R.id.UI_MemberUp, MemberUpActivity.class);
        ViewPager pages = up.findViewById(R.id.UI_ViewPager);
        waitFor(() -> text(up, R.id.UI_SubmitText).contains("升级为经理"));
        assertEquals(2, pages.getAdapter().getCount());
        // A level-3 manager sees a disabled button on the manager page; page 0 shows the free-user
        // text.
        assertFalse(up.findViewById(R.id.UI_Submit).isEnabled());
        pages.setCurrentItem(0);
        AppDriver.idle();
        assertTrue(text(up, R.id.UI_SubmitText).contains("注册为免费用户"));
        main = ready(a, false, false);
        user(a).level = 2;
        MemberUpActivity up2 = open(main, R.id.UI_MemberUp, MemberUpActivity.class);
        waitFor(() -> text(up2, R.id.UI_SubmitText).equals("点击激活经理\n"));
        // At level 2 the pager has 3 pages and opens on index 1, the manager page, with the
        // activate label.
        assertEquals(3, ((ViewPager) up2.findViewById(R.id.UI_ViewPager)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) up2.findViewById(R.id.UI_ViewPager)).getCurrentItem());
    }

    @Test
    public void teamShowsTheInvitersAbove() {
        String g = reg("顾问", "");
        // Builds the chain g ← a ← m ← u, so u's team shows m as recommender, a as higher-up and g
        // as counselor.
        String a = reg("上级", g);
        String m = reg("推荐人", a);
        String u = reg("王五", m);
        PyramidActivity team = open(signIn(u, "abc123"), R.id.UI_Relation, PyramidActivity.class);
        waitFor(() -> text(team, R.id.UI_RecommendPhone).equals(m + "\n"));
        assertEquals("推荐人（免费用户）\n", text(team, R.id.UI_RecommendName));
        assertEquals("上级（免费用户）\n", text(team, R.id.UI_HigherUpName));
        assertEquals(a + "\n", text(team, R.id.UI_HigherUpPhone));
        assertEquals("顾问\n", text(team, R.id.UI_CounselorName));
        assertEquals(g + "\n", text(team, R.id.UI_CounselorPhone));
        assertEquals("专员\n", text(team, R.id.UI_BrokerFlag));
    }
}
