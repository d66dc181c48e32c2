/*
 * Tests the services reachable from the home tab, each opened by tapping where a user would tap:
 * home modules, tiles of the more-services screen, banners, the service popup and the cash-out
 * buttons. Helpers sign a fresh user in, wait for the stub server's data to fill lists, lay out
 * RecyclerViews so their rows exist, and follow the next started activity. Outcomes are read from
 * started intents, shown dialogs, toasts, shadow views and the texts of a screen. Server data the
 * tests change directly is edited under the store's lock.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.obtalix.katims.serviceim.MoorWebCenter;
import com.obtalix.katims.support.KfStartHelper;
import com.obtalix.katims.ui.WebViewActivity;
import com.obtalix.katims.ui.home.*;
import com.obtalix.katims.ui.main.HomeFragment;
import com.obtalix.katims.ui.mine.AddCreditActivity;
import com.obtalix.katims.ui.mine.AddDepositActivity;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The home screen's services, each opened from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeServicesJobTest {
    /**
     * Every user these tests create signs in with this password.
     */
    static final String PWD = "abc123";

    // ---- helpers ----

    static Activity home() {
        // A new user with no inviter, signed in and on the home tab.
        return home(newUser(PWD, ""));
    }

    /** Signs in and waits for the home tab's modules from the server. */
    static Activity home(String phone) {
        Activity main = signIn(phone, PWD);
        // The module row is filled only after the server's answer, so any tap before this would
        // find no modules.
        waitFor(() -> modules(main).getChildCount() > 0);
        return main;
    }

    static ViewGroup modules(Activity main) {
        return main.findViewById(R.id.UI_ModuleLinearLayoutCompat);
    }

    /** Taps the home module with this name and follows the screen it opens. */
    static Activity module(Activity main, String name) {
        ViewGroup m = modules(main);
        for (int i = 0; i < m.getChildCount(); i++) {
            View v = m.getChildAt(i);
            if (name.contentEquals(((TextView) v.findViewById(R.id.UI_Title)).getText())) {
                v.findViewById(R.id.UI_Commom).performClick();
                idle();
                return follow();
            }
        }
        throw new AssertionError("no module " + name);
    }

    static Activity more(Activity main) {
        Activity more = module(main, "更多服务");
        assertTrue(more instanceof MoreServiceActivity);
        return more;
    }

    /** Taps a row (or tile) of the screen's list and follows the screen it opens. */
    static Activity row(Activity a, int i) {
        // follow() then gives the screen the tap started.
        tap(a, i);
        return follow();
    }

    /** Taps a row of the screen's list once it is there (the footer is a row too). */
    static void tap(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.UI_RecyclerView);
        // The list's footer counts as an item, so the count must exceed i + 1 before row i is
        // surely present.
        waitFor(() -> rv.getAdapter().getItemCount() > i + 1);
        // Robolectric does not lay out the list on its own; measuring and laying it out at 1080 by
        // 1920 creates the row views, so child i equals adapter position i while the list is
        // unscrolled and the row fits on that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(i).performClick();
        idle();
    }

    static Activity tile(Activity more, String title) {
        // The tile's position in the adapter's title list is the row index tap clicks.
        java.util.List<String> tiles = ((MoreServiceActivity) more).moreServiceAdapter.getData();
        return row(more, tiles.indexOf(title));
    }

    /** Opens the service popup of the home screen and taps its entry. */
    static void service(Activity main, int entry) {
        // Opens the popup with UI_Service, then taps the entry inside the latest shown dialog.
        click(main, R.id.UI_Service);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    static String shown(Activity a) {
        // All texts of the screen's window joined by AppDriver.texts, used with contains checks.
        return texts(a.getWindow().getDecorView());
    }

    /** Real-name verification through the server's API, with an ID card number of its own. */
    static void realName(String phone) {
        // For an 11-character phone, substring(8) adds its last three digits to the 14 fixed ones,
        // giving the 17 digits the check below reads, so each phone gets its own ID number.
        String body = "44030519900101" + phone.substring(8);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each digit is multiplied by its weight and summed; sum % 11 picks the check character
        // from "10X98765432", so a remainder of 2 gives 'X' and 0 gives '1'. The empty error
        // string means the server accepted the number.
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        assertEquals("", api().realNameAuth("张三", body + "10X98765432".charAt(sum % 11)).blockingFirst().error);
    }

    // ---- jobs ----

    @Test
    public void bankServicesListTheServersBanksAndABankOpensItsSmsScreen() {
        Activity banks = tile(more(home()), "银行服务");
        assertTrue(banks instanceof BankServiceListActivity);
        Activity sms = row(banks, 0);
        assertTrue(sms instanceof BankSmsActivity);
        String t = shown(sms);
        assertTrue(t, t.contains("工商银行") && t.contains("95588") && t.contains("查询余额"));
        // Row 1 of the SMS screen is the balance query, which starts an SMS intent to the bank's
        // number with its command as the body.
        tap(sms, 1);
        Intent i = started(Intent.ACTION_SENDTO);
        assertEquals("smsto:95588", i.getDataString());
        assertEquals("CXZD", i.getStringExtra("sms_body"));
    }

    @Test
    public void businessCentreDetailShowsItsImagesAndTheViewerOpensOnTheTappedOne() {
        Activity list = tile(more(home()), "商务中心");
        assertTrue(list instanceof BusinessCentreActivity);
        Activity detail = row(list, 0);
        assertTrue(detail instanceof BusinessCentreDetailsActivity);
        String t = shown(detail);
        assertTrue(t, t.contains("上海商务中心") && t.contains("上海市浦东新区世纪大道100号"));
        // Tapping the second image opens the viewer on it, so the pager shows two pages and stands
        // at index 1.
        tap(detail, 1);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager pager = find(viewer.getWindow().getDecorView(), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void moreServiceTilesAndHomeEntriesOpenFoundersSuppliesAndBroker() {
        String phone = newUser(PWD, "");
        Activity main = home(phone);
        Activity more = more(main);
        Activity founders = tile(more, "联创风云");
        // These screens fetch their text after opening, so the test waits for it rather than
        // reading at once.
        waitFor(() -> shown(founders).contains("华东区联创"));
        Activity supplies = tile(more, "推广中心");
        waitFor(() -> shown(supplies).contains("邀请好友注册，分享收款收益"));
        Activity study = tile(more, "学习专区");
        assertTrue(study instanceof WebViewActivity);
        assertEquals("https://www.service.example/study", study.getIntent().getStringExtra("WebViewUrl"));
        assertTrue(module(main, "物料中心") instanceof SuppliesCentreActivity);

        // After real-name verification the home screen is signed in again, since the broker banner
        // only opens the broker screen for a verified user.
        realName(phone);
        Activity again = home(phone);
        banner(again, 1);
        Activity broker = follow();
        assertTrue(broker instanceof UpBrokerActivity);
        waitFor(() -> shown(broker).contains("未申请"));
    }

    /** Taps the home banner's page at this position. */
    static void banner(Activity main, int page) {
        // Only the HomeFragment's banner list is used; the wait inside makes sure the banner page
        // exists before it is clicked.
        for (androidx.fragment.app.Fragment f : ((androidx.appcompat.app.AppCompatActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) {
                waitFor(() -> ((HomeFragment) f).getBannerList().size() > page);
                ((HomeFragment) f).getBannerList().get(page).performClick();
            }
        idle();
    }

    /**
     * Clicks a view of the activity by id and returns the screen that click started.
     */
    static Activity followClick(Activity a, int id) {
        click(a, id);
        return follow();
    }

    @Test
    public void messagesShowTheUsersMessagesInTheirGroups() {
        String inviter = newUser(PWD, "");
        String friend = newUser(PWD, inviter);
        // The income record is added under the store's lock because the server's threads read the
        // same store.
        synchronized (server().store) { server().store.users.get(inviter).addIncome("SY_F", 25, friend); } // earnings the friend brought
        Activity msg = followClick(home(inviter), R.id.UI_Msg);
        assertTrue(msg instanceof MsgActivity);
        waitFor(() -> shown(msg).contains("系统公告"));
        click(msg, R.id.UI_Friend);
        String t = shown(msg);
        // The messages show the friend's phone masked, for example 13812345678 becomes
        // 138****5678.
        String masked = friend.substring(0, 3) + "****" + friend.substring(7);
        // Each tab shows only its own group: the friend tab lists the sign-up but not the system
        // notices.
        assertTrue(t, t.contains("您的好友" + masked + "注册成功") && !t.contains("系统公告"));
        click(msg, R.id.UI_Profit);
        t = shown(msg);
        assertTrue(t, t.contains("好友" + masked + "为您带来收益25.00元") && !t.contains("注册成功"));
    }

    @Test
    public void officialVideoPlaysItsUrlAndHidesTheLoadingWhenPrepared() {
        Activity main = home(), more;
        // Inside the lock the server cannot yet answer with the video address, so the tile tap
        // starts nothing.
        synchronized (server().store) { // tapped before the addresses have arrived: nothing opens
            more = more(main);
            tap(more, ((MoreServiceActivity) more).moreServiceAdapter.getData().indexOf("官方视频"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // Any RuntimeException while reading moreBean counts as not yet loaded.
        waitFor(() -> { try { return ((MoreServiceActivity) more).moreBean != null; } catch (RuntimeException e) { return false; } });
        Activity video = tile(more, "官方视频");
        VideoView v = video.findViewById(R.id.UI_VideoView);
        ShadowVideoView sv = shadowOf(v);
        assertEquals("https://www.service.example/video/intro.mp4", sv.getVideoURIString());
        // The loading dialog is shown when the video screen opens and must close once the video is
        // prepared.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The shadow never prepares media itself, so the test calls the stored prepared listener
        // with a new MediaPlayer.
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(loading.isShowing());
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
    }

    @Test
    public void weChatQrCodeIsShownAndSavedToTheGallery() {
        Activity main = home();
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The picture's host is reached through the stub server, which serves the /img/ paths, as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server().port()));
        try {
            service(main, R.id.bt3);
            Activity qr = follow();
            assertTrue(qr instanceof WeChatQRCodeActivity);
            waitFor(() -> ((android.widget.ImageView) qr.findViewById(R.id.UI_QRCode)).getDrawable() != null);
            // The host has no gallery: the first picture put into it (number 1) is written to a stream of the test.
            shadowOf(qr.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
            click(qr, R.id.UI_DownLoad);
            // The save reports its result with a toast, so the test waits for any toast text
            // before checking it.
            waitFor(() -> !toast().isEmpty());
        } finally {
            // Cleared in finally so later tests do not send their requests through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals("保存成功", toast());
        assertTrue(gallery.size() > 0);
    }

    @Test
    public void customerServiceOpensTheChatPageForTheUser() {
        String phone = newUser(PWD, "");
        Activity main = home(phone);
        service(main, R.id.bt1);
        Activity chat = follow();
        assertTrue(chat instanceof MoorWebCenter);
        // The chat page loads the customer-service URL carrying the user's phone.
        String url = shadowOf((WebView) chat.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(KfStartHelper.CHAT_URL) && url.contains(phone));
        chat.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(chat.isFinishing()); // only back closes the page
        chat.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void servicePopupCallsServiceAndInviterAndCashOutAsksToBindADebitCard() {
        String inviter = newUser(PWD, "");
        String phone = newUser(PWD, inviter);
        Activity main = home(phone);
        // CALL_PHONE is granted first; confirm() then answers the dialog and a dial intent is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        service(main, R.id.btn2);
        assertTrue(dialogTexts().contains("拨打客服电话"));
        confirm();
        // started() skips earlier intents in the queue and returns the first dial intent.
        assertEquals("tel:4000000000", started(Intent.ACTION_DIAL).getDataString());
        service(main, R.id.btn4);
        // The inviter entry names the inviter's phone in its dialog and dials that number.
        assertTrue(dialogTexts().contains(inviter));
        confirm();
        assertEquals("tel:" + inviter, started(Intent.ACTION_DIAL).getDataString());

        realName(phone);
        Activity again = home(phone);
        // Cash out needs a debit card first, and confirming its dialog opens the screen that adds
        // one.
        click(again, R.id.UI_CashOut);
        assertTrue(dialogTexts().contains("您还没有绑定储蓄卡"));
        confirm();
        assertTrue(follow() instanceof AddDepositActivity);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void bannersOpenTheirPageAndTheBrokerAsksForRealNameFirst() {
        Activity main = home();
        // peekNextStartedActivity does not remove an intent from the queue, so it can check that
        // nothing was started without losing a later intent.
        banner(main, 2); // "normal": only shown
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        banner(main, 0);
        Activity page = follow();
        assertTrue(page instanceof WebViewActivity);
        assertEquals("https://www.service.example/guide", page.getIntent().getStringExtra("WebViewUrl"));
        banner(main, 1);
        // Without real-name verification the broker banner asks for it instead of opening a
        // screen.
        assertTrue(dialogTexts().contains("您还没有实名认证"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The dialog's go button opens the real-name screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.core_real_name_go).performClick();
        assertTrue(follow() instanceof com.obtalix.katims.ui.mine.RealNameActivity);
    }

    @Test
    public void cashOutAsksForOneCreditCardAndSmartCashOutForTwo() {
        String phone = newUser(PWD, "");
        // signIn comes first so the app holds a session for the API calls that follow.
        signIn(phone, PWD);
        realName(phone);
        assertEquals("", api().bindCard(phone, 1, "6222020200112233445", "debit", "", "", "").blockingFirst().error);
        Activity main = home(phone);
        click(main, R.id.UI_CashOut);
        // With a debit card but no credit card, cash out asks for one credit card and confirming
        // opens the screen that adds it.
        assertTrue(dialogTexts().contains("您还没有绑定1张信用卡"));
        confirm();
        assertTrue(follow() instanceof AddCreditActivity);

        assertEquals("", api().bindCard(phone, 1, "6225880011112222", "credit", "20000", "5", "22").blockingFirst().error);
        Activity again = home(phone);
        // Smart cash out needs two credit cards, so with one bound it still asks, while plain cash
        // out now opens its screen.
        click(again, R.id.UI_CashOutAi);
        assertTrue(dialogTexts().contains("您还没有绑定2张信用卡"));
        click(again, R.id.UI_CashOut);
        assertTrue(follow() instanceof com.obtalix.katims.ui.core.CashOutActivity);
    }

    @Test
    public void messagesAfterTheSessionEndedShowTheServersMessageAndNoRows() {
        Activity main = home();
        // Logging out through the API ends the token the app still holds.
        api().logout().blockingFirst(); // signed out elsewhere: the token is no longer valid
        Activity msg = followClick(main, R.id.UI_Msg);
        waitFor(() -> dialogTexts().contains("登录已失效，请重新登录"));
        // After the server refuses the request, the message list stays empty.
        assertEquals(0, ((MsgActivity) msg).msgAdapter.getData().size());
    }

    /** The next started screen with this action (others started before it are passed over). */
    static Intent started(String action) {
        Intent i;
        // Each call removes one intent from the queue; the loop stops at the first with this
        // action or at an empty queue, and the assert fails with the action as its message.
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); while (i != null && !action.equals(i.getAction()));
        assertNotNull(action, i);
        return i;
    }

    /** The text of the latest toast (utilcode's toasts carry it in their own view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        // Toasts made with setText report their text here; for toasts built on their own view the
        // first TextView in that view is read instead.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        TextView v = find(t.getView(), TextView.class);
        return v == null ? "" : v.getText().toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search in child order that returns the first view of the type, the root
        // included, or null when there is none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}
