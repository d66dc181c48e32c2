/*
 * Drives the signed-in main screen through Robolectric to check its tabs, popups and the data they
 * show. Users come from AppDriver and EntryJobTest, and the tests reach the server's Store under
 * its lock. The helpers below tap, read text, pull lists to refresh and read private view state by
 * reflection. Most tests sign in, then move the main looper on with settle() or wait for a
 * condition before asserting, because screens fill in from asynchronous server calls.
 */
package com.obtalix.katims;

import static com.obtalix.katims.EntryJobTest.click;
import static com.obtalix.katims.EntryJobTest.dialog;
import static com.obtalix.katims.EntryJobTest.fragmentView;
import static com.obtalix.katims.EntryJobTest.press;
import static com.obtalix.katims.EntryJobTest.readyUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import app.config.ApiConfig;
import app.config2.CurrentUserProvider;
import app.config2.DbUser;
import com.blankj.utilcode.util.SPUtils;
import com.obtalix.katims.entity.ChannelBean;
import com.obtalix.katims.entity.CreatePlanBean;
import com.obtalix.katims.network.ApiService;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.tool.AppToolKt;
import com.obtalix.katims.ui.core.AnalysisPlanActivity;
import com.obtalix.katims.ui.core.CreatePlanActivity;
import com.obtalix.katims.ui.home.SuppliesCentreActivity;
import com.obtalix.katims.ui.main.HomeFragment;
import com.obtalix.katims.ui.main.MineFragment;
import com.obtalix.katims.ui.main.PlanFragment;
import com.obtalix.katims.ui.main.ShareFragment;
import com.obtalix.katims.ui.mine.CashActivity;
import com.obtalix.katims.ui.mine.TransactionListActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen and its home, plan, share and mine tabs, with the red-packet and birthday popups (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {

    /** Lets the main looper's clock run: animations end, lists lay out their rows. */
    static void settle() {
        // Moves the paused main looper's clock 500 ms ahead so that posted and delayed work runs
        // before AppDriver.idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppDriver.idle();
    }

    /**
     * Taps a bottom-tab view by id and settles, so the fragment switch and any popup it triggers
     * have happened before the caller asserts.
     */
    static void tab(Activity main, int id) {
        click(main.findViewById(id));
        settle();
    }

    /**
     * A tab counts as shown when its fragment is attached but not hidden, since the main screen
     * keeps every tab fragment and switches by hiding them.
     */
    static boolean shown(Activity main, Class<? extends Fragment> type) {
        return !EntryJobTest.fragment(main, type).isHidden();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the id is
     * absent under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views inside fragments are found as well as the activity's own
     * views.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Pulls the plan tab's list down, as the user does to refresh it. */
    static void pull(View planTab) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no getter,
        // so reflection reads it.
        SwipeRefreshLayout swipe = planTab.findViewById(R.id.UI_SwipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) from code only shows the spinner and does not call the listener, so
        // onRefresh is called by hand afterwards, just as a real drag would do.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** What Glide was asked to load into the view. */
    static Object glideModel(View v) throws Exception {
        // Glide records its request on the target view as a keyed tag, so the private mKeyedTags
        // array of View is read.
        Field tags = View.class.getDeclaredField("mKeyedTags");
        tags.setAccessible(true);
        SparseArray<?> all = (SparseArray<?>) tags.get(v);
        for (int i = 0; all != null && i < all.size(); i++) {
            // Matches by simple class name only and takes the first SingleRequest it meets; other
            // tags are skipped.
            if (!all.valueAt(i).getClass().getSimpleName().equals("SingleRequest")) continue;
            Field model = all.valueAt(i).getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(all.valueAt(i));
        }
        // Null means the view has no keyed tags or no Glide request among them.
        return null;
    }

    static String notToday() {
        // Gives readyUser a four-character date other than EntryJobTest.today(), so these users
        // have no birthday popup; on "0101" it falls back to "0202".
        return EntryJobTest.today().equals("0101") ? "0202" : "0101";
    }

    /** A repayment plan of 1000 over the next two days, made through the API as CreatePlanActivity does. */
    static void makePlan(String phone, Store.Card card) {
        // The calls run in order and each blocks on its first emission: calculatePlan yields
        // kt_code, the channel SMS yields the order result, and submitPlan reuses the calculated
        // figures.
        ApiService api = AppDriver.api();
        LocalDate d = LocalDate.now();
        // Produces tomorrow's and the next day's ISO dates, each followed by a comma, so the
        // string ends in a trailing comma.
        String dates = d.plusDays(1) + "," + d.plusDays(2) + ",";
        CreatePlanBean b = api.calculatePlan("0571", "1000", dates, card.number, 1, card.id, "s").blockingFirst();
        ChannelBean ch = api.sendOpenChannelSms(card.id, b.kt_code).blockingFirst();
        api.openChannelBySms(EntryJobTest.code(phone), ch.result, card.id, b.kt_code).blockingFirst();
        // The server signals success with an empty error string; anything else fails the helper
        // before the test continues.
        assertEquals("", api.submitPlan("0571", b.kt_acq, "1000", String.valueOf(b.total_zhj), b.list, b.bigfl, d.plusDays(1).toString(),
                AppDriver.md5("123456"), String.valueOf(b.rate_money), String.valueOf(b.times_money), String.valueOf(b.toalFree),
                String.valueOf(b.free_free), "1").blockingFirst().error);
    }

    /**
     * A fresh user who is not yet real-named: this covers tab switching, the real-name gate on the
     * share tab and the exit confirmation.
     */
    @Test
    public void mainScreenLoadsItsTabsSwitchesThemAndAsksBeforeLeaving() {
        String phone = AppDriver.newUser("abc123", "");
        // Without the stored version key the app treats this start as new and shows its update
        // popup, then stores 58 under that key.
        SPUtils.getInstance("卡时代").remove("sp_update_version"); // a fresh install of this version
        Activity main = AppDriver.signIn(phone, "abc123");
        AppDriver.waitFor(() -> text(main, R.id.UI_PhoneNumber).equals(AppToolKt.starOfPhone(phone)));
        AppDriver.waitFor(() -> text(main, R.id.UI_Area).equals("点击选择城市"));
        AppDriver.waitFor(() -> dialog("新版本已更新") != null);
        assertEquals(58, SPUtils.getInstance("卡时代").getInt("sp_update_version"));
        assertTrue(shown(main, HomeFragment.class));

        tab(main, R.id.UI_MineTab);
        assertTrue(shown(main, MineFragment.class));
        assertFalse(shown(main, HomeFragment.class));
        tab(main, R.id.UI_PlanTab);
        assertTrue(shown(main, PlanFragment.class));
        tab(main, R.id.UI_ShareTab); // not yet real-named: asked to verify, and the tab stays
        assertTrue(dialog("您还没有实名认证") != null);
        assertTrue(shown(main, PlanFragment.class));

        main.onBackPressed();
        // Cancelling the exit dialog must leave the activity running; only the confirm button
        // finishes it.
        press("确认退出卡时代", "取消");
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press("确认退出卡时代", "确定");
        assertTrue(main.isFinishing());

        // The same version starts again without the update popup.
        dialog("新版本已更新").dismiss();
        // The old popup is dismissed first so that the null check below cannot find it instead of
        // a new one.
        Activity again = AppDriver.signIn(phone, "abc123");
        AppDriver.waitFor(() -> text(again, R.id.UI_PhoneNumber).length() > 0);
        settle();
        assertNull(dialog("新版本已更新"));
    }

    /**
     * A real-named user: the home tab's city comes from the server, while the fresh user above saw
     * the pick-a-city prompt.
     */
    @Test
    public void homeShowsBannersEntriesAndTheCityTheServerKeeps() {
        String phone = readyUser(notToday());
        Activity main = AppDriver.signIn(phone, "abc123");
        AppDriver.waitFor(() -> text(main, R.id.UI_Area).equals("杭州市")); // the ID card's city
        View home = fragmentView(main, HomeFragment.class);
        ViewGroup banner = home.findViewById(R.id.UI_Banner);
        ViewPager pages = null;
        // The banner library nests its ViewPager among other children, so the loop keeps the last
        // ViewPager child; the count check fails with NullPointerException if there is none.
        for (int i = 0; i < banner.getChildCount(); i++) if (banner.getChildAt(i) instanceof ViewPager) pages = (ViewPager) banner.getChildAt(i);
        assertEquals(3, pages.getAdapter().getCount());
        ImageView picture = pages.getChildAt(0).findViewById(R.id.UI_Img);
        AppDriver.waitFor(() -> picture.getDrawable() != null); // Glide loads only into a view with a size
        // Checks that the pager fills the banner's full height, which is what gives the images a
        // size to load into.
        assertEquals(banner.getHeight(), pages.getHeight());

        ViewGroup entries = home.findViewById(R.id.UI_ModuleLinearLayoutCompat);
        assertEquals(5, entries.getChildCount());
        View supplies = null;
        // Finds the entry by its title text, not by position among the five, and then taps its
        // inner clickable view.
        for (int i = 0; i < entries.getChildCount(); i++) if (text(entries.getChildAt(i), R.id.UI_Title).equals("物料中心")) supplies = entries.getChildAt(i);
        click(supplies.findViewById(R.id.UI_Commom));
        assertTrue(AppDriver.follow() instanceof SuppliesCentreActivity);
    }

    @Test
    public void shareTabShowsTheShareImageAndOffersTheShare() throws Exception {
        String phone = readyUser(notToday());
        Activity main = AppDriver.signIn(phone, "abc123");
        tab(main, R.id.UI_ShareTab);
        assertTrue(shown(main, ShareFragment.class));
        View share = fragmentView(main, ShareFragment.class);
        // Compares the model handed to Glide with the configured share image URL, so the image
        // request itself is checked without decoding any bitmap.
        assertEquals(ApiConfig.INSTANCE.getShareImageUrl(), glideModel(share.findViewById(R.id.UI_ShareBG)));
        click(share.findViewById(R.id.UI_Share));
        AppDriver.waitFor(() -> EntryJobTest.toast().equals("分享失败")); // the Umeng stand-in shares nothing
    }

    @Test
    public void planTabListsThePlansRefreshesAndOpensItsEntries() throws Exception {
        String phone = readyUser(notToday());
        Activity main = AppDriver.signIn(phone, "abc123");
        tab(main, R.id.UI_PlanTab);
        View plan = fragmentView(main, PlanFragment.class);
        RecyclerView list = plan.findViewById(R.id.UI_RecyclerView);
        // Uses the user's second card; the plan is made straight through the API after the tab has
        // loaded, so only a refresh can bring it into the list.
        makePlan(phone, EntryJobTest.user(phone).cards.get(1));

        pull(plan);
        // The spinner stops once the refreshed list has arrived, and settle() then lets the
        // RecyclerView lay out its rows before their text is read.
        AppDriver.waitFor(() -> !((SwipeRefreshLayout) plan.findViewById(R.id.UI_SwipeRefreshLayout)).isRefreshing());
        settle();
        String rows = AppDriver.texts(list);
        // The row text is the assertion message, so a failure shows what the list held.
        assertTrue(rows, rows.contains("待执行") && rows.contains("1000"));

        click(plan.findViewById(R.id.UI_AnalyzePlan));
        assertTrue(AppDriver.follow() instanceof AnalysisPlanActivity);
        click(plan.findViewById(R.id.UI_CreatePlan)); // the second credit card is free
        assertTrue(AppDriver.follow() instanceof CreatePlanActivity);
    }

    @Test
    public void mineShowsTheUserAndOpensCashOnceTheChecksPass() {
        String phone = readyUser(notToday());
        Activity main = AppDriver.signIn(phone, "abc123");
        tab(main, R.id.UI_MineTab);
        View mine = fragmentView(main, MineFragment.class);
        // Waiting on the masked phone ensures the tab's user data has arrived before the other
        // fields are read.
        AppDriver.waitFor(() -> text(mine, R.id.UI_PhoneNumber).equals(AppToolKt.starOfPhone(phone)));
        assertEquals("张*", text(mine, R.id.UI_Name));
        assertEquals(ApiConfig.INSTANCE.getUserRoleName(1), text(mine, R.id.UI_UserLevelName));
        assertEquals("已认证", text(mine, R.id.UI_RealNameState));
        // A user without earnings sees zero in all three money lines; the withdrawable figure is
        // then handed to CashActivity as the KTXMoney extra.
        assertEquals("总收益 0.00元\n可提现 0.00元\n日收益 0.00元", text(mine, R.id.UI_Money));
        click(mine.findViewById(R.id.UI_Cash));
        Activity cash = AppDriver.follow();
        assertTrue(cash instanceof CashActivity);
        assertEquals("0.00", cash.getIntent().getStringExtra("KTXMoney"));
    }

    @Test
    public void mineEntriesBehindTheRealNameCheckAskForItFirst() {
        String phone = AppDriver.newUser("abc123", "");
        Activity main = AppDriver.signIn(phone, "abc123");
        tab(main, R.id.UI_MineTab);
        View mine = fragmentView(main, MineFragment.class);
        click(mine.findViewById(R.id.UI_Cash));
        assertTrue(dialog("您还没有实名认证") != null);
        // The real-name dialog replaces navigation, so no activity start may be queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(mine.findViewById(R.id.UI_Transaction)); // no check
        assertTrue(AppDriver.follow() instanceof TransactionListActivity);
    }

    @Test
    public void redPacketClaimsMarkThemClaimedReachTheMineTabAndAreNotOfferedAgain() {
        String phone = AppDriver.newUser("abc123", "");
        Store.User u = EntryJobTest.user(phone);
        synchronized (AppDriver.server().store) {
            // Copies the user's first red packet with a new id and a 3.50 amount, under the
            // store's lock because the server reads the same lists from its own thread.
            java.util.Map<String, Object> second = new java.util.HashMap<>(u.redPackets.get(0));
            second.put("id", u.id + "-2");
            second.put("trxAmt", "3.50");
            u.redPackets.add(second);
        }
        Activity main = AppDriver.signIn(phone, "abc123");
        View mine = fragmentView(main, MineFragment.class);
        AppDriver.waitFor(() -> dialog("总共有2个红包") != null);
        settle();
        press("总共有2个红包", "立即领取");
        // The first claim takes the original packet: its total 8.88 shows that packet is worth
        // 8.88, and the server marks it with status LQ.
        AppDriver.waitFor(() -> text(mine, R.id.UI_Money).startsWith("总收益 8.88元"));
        assertEquals("LQ", u.redPackets.get(0).get("status"));
        // Counts open dialogs whose text mentions red packets, to show that claiming one refreshes
        // the existing popup and does not stack a second one.
        long open = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("个红包")).count();
        assertEquals(1, open);
        press("总共有2个红包", "立即领取");
        AppDriver.waitFor(() -> dialog("领取完毕") != null);
        // The second claim adds 3.50: 8.88 + 3.50 = 12.38, now both total and withdrawable, and
        // the completion dialog appears.
        AppDriver.waitFor(() -> text(mine, R.id.UI_Money).startsWith("总收益 12.38元\n可提现 12.38元"));
        press("领取完毕", "领取完毕");

        Activity again = AppDriver.signIn(phone, "abc123");
        AppDriver.waitFor(() -> text(again, R.id.UI_Area).length() > 0);
        // With every packet claimed, the next sign-in offers no packet popup.
        assertNull(dialog("个红包"));
    }

    @Test
    public void aRedPacketClaimTheServerRefusesCanBeTappedAgain() {
        String phone = AppDriver.newUser("abc123", "");
        Store.User u = EntryJobTest.user(phone);
        AppDriver.signIn(phone, "abc123");
        AppDriver.waitFor(() -> dialog("总共有1个红包") != null);
        settle();
        // Claims the packet through the API after the popup has appeared, so the app's own tap is
        // refused by the server.
        AppDriver.api().receiveRedPackage(String.valueOf(u.redPackets.get(0).get("id"))).blockingFirst(); // claimed elsewhere meanwhile
        click(dialog("总共有1个红包").findViewById(R.id.item_redpackage_status));
        AppDriver.waitFor(() -> dialog("红包已领取") != null);
        settle();
        // After the refusal the item's button text returns to the claim label so it can be tapped
        // again, and no completion dialog opens.
        assertEquals("立即领取", text(dialog("总共有1个红包").getWindow().getDecorView(), R.id.item_redpackage_status));
        assertNull(dialog("领取完毕"));
    }

    @Test
    public void birthdayPopupShowsOnceOnTheBirthdayAndTheUsersCityAndAvatarStayStored() {
        String phone = readyUser("110101", EntryJobTest.today());
        // The avatar URL is derived from the server's base URL by swapping the API path segment
        // for an image path on the same server.
        String avatar = AppDriver.server().baseUrl().replace("v1/", "img/avatar.png");
        synchronized (AppDriver.server().store) { EntryJobTest.user(phone).avatar = avatar; }
        AppDriver.signIn(phone, "abc123");
        AppDriver.waitFor(() -> dialog("生日快乐，祝您万事如意") != null);
        press("生日快乐，祝您万事如意", "确定");
        settle();
        DbUser stored = CurrentUserProvider.INSTANCE.getCurrentUser();
        // Joins city, birthday flag and avatar into one string so a single assertion checks all
        // three values stored in the local user record.
        assertEquals("北京市 1 " + avatar, stored.getCity() + " " + stored.getBirthday() + " " + stored.getAvatar());

        Activity again = AppDriver.signIn(phone, "abc123");
        AppDriver.waitFor(() -> text(again, R.id.UI_Area).length() > 0);
        settle();
        // The popup shows once per birthday: a second sign-in on the same day does not bring it
        // back.
        assertNull(dialog("生日快乐，祝您万事如意"));
    }
}
