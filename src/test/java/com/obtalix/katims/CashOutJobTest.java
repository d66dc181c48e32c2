/*
 * Drives quick collection, with one credit card and a chosen channel, and smart collection, with
 * an out card and an in card, through the app's screens under Robolectric, then checks the trades
 * the server store keeps. signedUp builds the user through the API and puts the store record in
 * the user field. code, credits, smsPopup, openByApi and failed all read that field, so every test
 * calls signedUp first. Records are seeded either through the same API calls the screens make or
 * by adding a Trade straight to the store. Dialogs are found among Robolectric's shown dialogs by
 * a view id they contain.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AppDriver.click;
import static com.obtalix.katims.AppDriver.dialogTexts;
import static com.obtalix.katims.AppDriver.follow;
import static com.obtalix.katims.AppDriver.idCard;
import static com.obtalix.katims.AppDriver.texts;
import static com.obtalix.katims.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.obtalix.katims.entity.CommonHttpBean;
import com.obtalix.katims.network.ApiService;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.ui.core.CashOutActivity;
import com.obtalix.katims.ui.core.CashOutAiActivity;
import com.obtalix.katims.ui.core.CashOutDescActivity;
import com.obtalix.katims.ui.core.CashOutDescAiActivity;
import com.obtalix.katims.ui.core.ChoiceChannelActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Quick and smart collection and their records, from the home screen's entries. */
@RunWith(RobolectricTestRunner.class)
public class CashOutJobTest {
    private static final String PW = "abc123", TRADE = "135790";
    private static int seq = (int) (System.nanoTime() % 900);
    /**
     * Store record of the user made by signedUp; JUnit makes a new instance per test, so each test
     * sees its own user.
     */
    private Store.User user;

    // ---- the jobs ----

    @Test
    public void quickCollectionOpensTheChannelBySmsThenPaysAndTheServerKeepsIt() {
        Activity cash = openQuick(signedUp(1, true));
        // Bill day 5 and repayment day 22 come from the credit cards bound in signedUp.
        waitFor(() -> texts(cash.findViewById(R.id.UI_RecyclerView)).contains("账单日 5    还款日 22"));
        Activity channels = chooseCard(cash, "8000");
        RecyclerView list = channels.findViewById(R.id.UI_RecyclerView);
        waitFor(() -> texts(list).contains("快捷通道A"));
        assertTrue(!texts(list).contains("小额通道")); // its single limit is 5000
        // The first click on a channel not yet opened asks to open it by SMS; confirming shows the
        // bind SMS popup.
        row(list, 0).performClick();
        waitFor(() -> dialogTexts().contains("首次使用该通道需短信验证开通"));
        popupClick(R.id.core_confirm_ok);
        smsPopup("银联绑卡", null);
        Store.Card card = credits(user).get(0);
        // The card counts as opened once the store lists the channel code on it.
        waitFor(() -> card.channels.contains("KJ01"));

        // A second click on the now opened channel goes to the trade password and then to the pay
        // SMS.
        row(list, 0).performClick();
        password(TRADE);
        waitFor(() -> popup(R.id.pop_tips0) != null);
        assertTrue(texts(popup(R.id.pop_tips0).findViewById(R.id.pop_tips0)).contains("预计到账7,950元")); // 8000 less 0.60% less 2
        smsPopup("订单支付", null);
        waitFor(() -> channels.findViewById(R.id.UI_Page1).getVisibility() == View.VISIBLE);
        Store.Trade t = user.trades.get(0);
        // 10B is the status this successful payment leaves; compare 10J after a wrong code in
        // aWrongSmsCodeLeavesTheQuickOrderUnpaid.
        assertEquals("10B", t.status);
        assertEquals(8000.0, t.money, 0);
        // Fee 50 = 8000 × 0.60% (48) + 2, which matches the 7,950 shown before paying.
        assertEquals(50.0, t.fee, 0);
        assertEquals(card.id, t.cardId);
        click(channels, R.id.UI_Back);
        // Going back from the finished payment leads to the quick-collection records.
        assertTrue(follow() instanceof CashOutDescActivity);
    }

    @Test
    public void quickRecordsAreNewestFirstWithStateAndTheFailureReasonOpens() {
        Activity main = signedUp(1, true);
        // Order matters: the successful 500 trade is stored first and the failed one after, so the
        // failed one is newest and shows as row 0.
        payQuickByApi("500");
        failed("KJ", "70A", "卡片余额不足");
        Activity cash = openQuick(main);
        click(cash, R.id.UI_List);
        Activity desc = follow();
        assertTrue(desc instanceof CashOutDescActivity);
        RecyclerView list = desc.findViewById(R.id.UI_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 2 && row(list, 1) != null);
        assertTrue(texts(row(list, 0)).contains("失败"));
        assertTrue(texts(row(list, 1)).contains("500.00元") && texts(row(list, 1)).contains("成功"));
        // Only failed records show the reason button; clicking row 0's button opens a dialog with
        // the stored error.
        assertTrue(row(list, 1).findViewById(R.id.item_desc_tv_query).getVisibility() != View.VISIBLE);
        row(list, 0).findViewById(R.id.item_desc_tv_query).performClick();
        AppDriver.idle();
        assertTrue(dialogTexts().contains("失败原因") && dialogTexts().contains("卡片余额不足"));
    }

    @Test
    public void smartCollectionOpensTheOutCardBySmsAndSubmitsWithTheTradePassword() {
        Activity ai = openSmart(signedUp(2, true));
        pickCards(ai);
        AppDriver.type(ai, R.id.UI_Value, "1000");
        // 1,008.50 = 1000 + 0.75% of 1000 (7.50) + 1.
        assertTrue(texts(ai.findViewById(R.id.UI_RateAndResult)).contains("预计消费1,008.50元"));
        // The first submit, on an out card without the smart channel, ends in the bind SMS after
        // the password; the second submit then goes through.
        click(ai, R.id.UI_Submit);
        password(TRADE);
        smsPopup("银联绑卡", null);
        Store.Card out = credits(user).get(0);
        waitFor(() -> out.channels.contains("ZN01"));

        click(ai, R.id.UI_Submit);
        password(TRADE);
        waitFor(() -> ai.findViewById(R.id.UI_Page0).getVisibility() == View.VISIBLE);
        Store.Trade t = user.trades.get(0);
        assertEquals("ZN", t.type);
        assertEquals(out.id, t.cardId);
        assertEquals(credits(user).get(1).id, t.toCardId);
        assertEquals(8.5, t.fee, 0); // 0.75% of 1000 + 1
    }

    @Test
    public void smartRecordsShowStateAndCardsAndTheFailureReasonOpens() {
        Activity main = signedUp(2, true);
        ApiService api = AppDriver.api();
        String out = credits(user).get(0).number, in = credits(user).get(1).number;
        // Seeds a finished smart trade of 300 through the API in the screens' order: open the
        // channel, verify the password, then checkStatus for the card pair.
        openByApi("ZN01");
        ok(api.verifyPayPassword(AppDriver.md5(TRADE), "", "", "", "").blockingFirst());
        ok(api.checkStatus(out, in, "300", "").blockingFirst());
        // Added after the successful trade, so it is the newest record and shows as row 0.
        failed("ZN", "失败", "通道维护中");
        Activity ai = openSmart(main);
        click(ai, R.id.UI_List);
        Activity desc = follow();
        assertTrue(desc instanceof CashOutDescAiActivity);
        RecyclerView list = desc.findViewById(R.id.UI_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 2 && row(list, 1) != null);
        String done = texts(row(list, 1));
        // The success row must show the amount and the last four digits of both cards; the row
        // text is the failure message.
        assertTrue(done, done.contains("成功  300.00元") && done.contains(out.substring(out.length() - 4)) && done.contains(in.substring(in.length() - 4)));
        row(list, 0).findViewById(R.id.item_desc_tv_query).performClick();
        AppDriver.idle();
        assertTrue(dialogTexts().contains("失败原因") && dialogTexts().contains("通道维护中"));
    }

    // ---- rules and error paths ----

    @Test
    public void entriesNeedTheCardsTheCodeChecks() {
        Activity main = signedUp(1, true);
        click(main, R.id.UI_CashOutAi);
        // With one credit card the smart entry stops at a dialog asking for two and starts no
        // activity.
        assertTrue(dialogTexts().contains("您还没有绑定2张信用卡"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void quickAmountMustBeGivenAndWithinBounds() {
        Activity cash = openQuick(signedUp(1, true));
        RecyclerView list = cash.findViewById(R.id.UI_RecyclerView);
        waitFor(() -> row(list, 0) != null);
        // Empty, too small and too large amounts: each click must start no activity, while 100
        // then opens the channel list.
        for (String v : new String[] {"", "99", "1000001"}) {
            AppDriver.type(cash, R.id.UI_Value, v);
            row(list, 0).performClick();
            AppDriver.idle();
            assertNull(v, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        AppDriver.type(cash, R.id.UI_Value, "100");
        row(list, 0).performClick();
        assertTrue(follow() instanceof ChoiceChannelActivity);
    }

    @Test
    public void quickPayWithoutTradePasswordAsksToSetOne() {
        Activity cash = openQuick(signedUp(1, false));
        Activity channels = chooseCard(cash, "1000");
        RecyclerView list = channels.findViewById(R.id.UI_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 1 && row(list, 0) != null);
        // The channel is opened beforehand, so the click skips the SMS open step and reaches the
        // trade-password check.
        openByApi("KJ01");
        row(list, 0).performClick();
        waitFor(() -> dialogTexts().contains("您还没有设置交易密码"));
        assertEquals(0, user.trades.size());
    }

    @Test
    public void aWrongSmsCodeLeavesTheQuickOrderUnpaid() {
        Activity cash = openQuick(signedUp(1, true));
        Activity channels = chooseCard(cash, "2000");
        RecyclerView list = channels.findViewById(R.id.UI_RecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 1 && row(list, 0) != null);
        openByApi("KJ01");
        row(list, 0).performClick();
        password(TRADE);
        // 000000 is typed in place of the issued code; the order stays in status 10J and the
        // success page stays hidden.
        smsPopup("订单支付", "000000");
        waitFor(() -> dialogTexts().contains("验证码错误"));
        assertEquals("10J", user.trades.get(0).status);
        assertEquals(View.GONE, channels.findViewById(R.id.UI_Page1).getVisibility());
    }

    @Test
    public void smartCollectionNeedsBothCardsAndTheRightTradePassword() {
        Activity main = signedUp(2, true);
        Activity early;
        // While this block holds the store's monitor the server answers nothing, so the digit is
        // typed before the rate has loaded.
        synchronized (AppDriver.server().store) { // the server answers nothing yet
            early = org.robolectric.Robolectric.buildActivity(CashOutAiActivity.class).setup().get();
            AppDriver.type(early, R.id.UI_Value, "5"); // typed before the rate has arrived
        }
        // After the rate arrives, typing '.' must still give a 0.00 estimate together with the
        // 0.75%+1 rate.
        AppDriver.type(early, R.id.UI_Value, ".");
        waitFor(() -> texts(early.findViewById(R.id.UI_RateAndResult)).contains("预计消费0.00元        费率： 0.75%+1"));
        Activity ai = openSmart(main);
        // With no cards picked, Submit must not open the pay keypad.
        click(ai, R.id.UI_Submit);
        assertNull(popup(R.id.core_pay_keypad));
        pickCards(ai);
        AppDriver.type(ai, R.id.UI_Value, "1000");
        click(ai, R.id.UI_Submit);
        // A wrong password is refused by the server, and no trade is stored.
        password("111111");
        waitFor(() -> dialogTexts().contains("交易密码错误"));
        assertEquals(0, user.trades.size());
    }

    // ---- helpers ----

    /** A user set up as the app's screens do it through the server's API, then signed in through the app. */
    private Activity signedUp(int credits, boolean trade) {
        // The first sign-in comes before the API calls; the last one returns the main activity the
        // tests drive.
        String phone = AppDriver.newUser(PW, "");
        AppDriver.signIn(phone, PW);
        user = AppDriver.server().store.users.get(phone);
        ApiService api = AppDriver.api();
        ok(api.realNameAuth("张三", idCard("11010519870612")).blockingFirst());
        ok(api.bindCard(phone, 1, "6222020200112233445", "debit", "", "", "").blockingFirst());
        // Card numbers differ by i × 1111 in the middle digits: i = 0 gives 62258800100000021 and
        // i = 1 gives 62258800100111121. Each gets limit 20000, bill day 5 and repayment day 22,
        // bound in slot 2 + i.
        for (int i = 0; i < credits; i++) ok(api.bindCard(phone, 2 + i, "62258800" + (1000000 + i * 1111) + "21", "credit", "20000", "5", "22").blockingFirst());
        if (trade) {
            api.sendSmsCode(phone, 1).blockingFirst();
            // code() reads the SMS code just sent from the store.
            ok(api.setTradePassword(AppDriver.md5(TRADE), phone, code()).blockingFirst());
        }
        return AppDriver.signIn(phone, PW);
    }

    private static Activity openQuick(Activity main) {
        click(main, R.id.UI_CashOut);
        Activity a = follow();
        assertTrue(a instanceof CashOutActivity);
        return a;
    }

    private static Activity openSmart(Activity main) {
        click(main, R.id.UI_CashOutAi);
        Activity a = follow();
        assertTrue(a instanceof CashOutAiActivity);
        // The rate text appears only once the server's rate has loaded; waiting for it keeps later
        // amount checks from racing it.
        waitFor(() -> texts(a.findViewById(R.id.UI_RateAndResult)).contains("0.75%+1"));
        return a;
    }

    private static Activity chooseCard(Activity cash, String money) {
        RecyclerView cards = cash.findViewById(R.id.UI_RecyclerView);
        // Needs the first row laid out and more than one item before the amount is typed and the
        // first card chosen.
        waitFor(() -> row(cards, 0) != null && cards.getAdapter().getItemCount() > 1);
        AppDriver.type(cash, R.id.UI_Value, money);
        row(cards, 0).performClick();
        Activity a = follow();
        assertTrue(a instanceof ChoiceChannelActivity);
        return a;
    }

    private static void pickCards(Activity ai) {
        for (int id : new int[] {R.id.UI_OutCardView, R.id.UI_InCardView}) {
            // Each card view opens a list popup, and its first entry is picked for both the out
            // and the in card.
            click(ai, id);
            ((ViewGroup) popup(R.id.core_card_list_container).findViewById(R.id.core_card_list_container)).getChildAt(0).performClick();
            AppDriver.idle();
        }
    }

    /** The SMS popup with this title: asks for the code, types it (or the given one) and confirms. */
    private void smsPopup(String title, String code) {
        waitFor(() -> popup(R.id.btn_send_code) != null && dialogTexts().contains(title));
        // Clears the old code so the wait below passes only once a fresh one is issued for this
        // popup.
        AppDriver.server().store.smsCodes.remove(user.phone);
        popupClick(R.id.btn_send_code);
        waitFor(() -> AppDriver.server().store.smsCodes.get(user.phone) != null && popup(R.id.pop_Code) != null);
        ((EditText) popup(R.id.pop_Code).findViewById(R.id.pop_Code)).setText(code == null ? code() : code);
        popupClick(R.id.btn_ok);
    }

    /** Types the trade password on the pay dialog's keypad. */
    private static void password(String pw) {
        waitFor(() -> popup(R.id.core_pay_keypad) != null);
        Dialog d = popup(R.id.core_pay_keypad);
        // Keypad keys are found by their tag, which is the digit as a string.
        for (char ch : pw.toCharArray()) d.getWindow().getDecorView().findViewWithTag(String.valueOf(ch)).performClick();
        AppDriver.idle();
    }

    /** The showing dialog that holds this view. */
    private static Dialog popup(int id) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // Walks newest first, so a dialog on top wins over an older one holding the same id;
        // returns null when none is showing.
        for (int i = ds.size() - 1; i >= 0; i--) if (ds.get(i).isShowing() && ds.get(i).findViewById(id) != null) return ds.get(i);
        return null;
    }

    private static void popupClick(int id) {
        popup(id).findViewById(id).performClick();
        AppDriver.idle();
    }

    private static View row(RecyclerView rv, int i) {
        // RecyclerView creates holders only on layout, so it is measured 1080 wide and up to 4000
        // tall and laid out before asking; rows beyond that height stay null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    private String code() {
        return AppDriver.server().store.smsCodes.get(user.phone);
    }

    private static List<Store.Card> credits(Store.User u) {
        List<Store.Card> out = new java.util.ArrayList<>();
        // Keeps binding order, so index 0 is the first credit card bound.
        for (Store.Card k : u.cards) if ("credit".equals(k.kind)) out.add(k);
        return out;
    }

    /** A quick collection through the server's API as the app's screens call it. */
    private void payQuickByApi(String money) {
        ApiService api = AppDriver.api();
        String card = openByApi("KJ01");
        // Same sequence as the pay screens: password check, pay SMS (whose result is the order
        // number), then submit with the issued code.
        ok(api.verifyPayPassword(AppDriver.md5(TRADE), "KJ01", card, money, "").blockingFirst());
        String order = api.sendPaySms(card, "KJ01", money, "").blockingFirst().result;
        ok(api.submitPayBySms(code(), order, "", money, "KJ01", card).blockingFirst());
    }

    /** Opens a channel for the first credit card through the server's API by SMS code; returns the card id. */
    private String openByApi(String acq) {
        ApiService api = AppDriver.api();
        String card = credits(user).get(0).id;
        // The SMS call's result is the order number that the open request refers to.
        String order = api.sendOpenChannelSms(card, acq).blockingFirst().result;
        ok(api.openChannelBySms(code(), order, card, acq).blockingFirst());
        return card;
    }

    /** A collection that the acquirer reported failed, as the server keeps it. */
    private void failed(String type, String status, String error) {
        Store.Trade t = new Store.Trade();
        // Added straight to the store without any API call; newNo gives an order number for the
        // type.
        t.orderNo = AppDriver.server().store.newNo(type);
        t.type = type;
        t.cardId = credits(user).get(0).id;
        // With only one credit card, the out and in cards are the same card.
        t.toCardId = credits(user).get(credits(user).size() - 1).id;
        t.money = 800;
        t.status = status;
        t.error = error;
        user.trades.add(t);
    }

    private static void ok(CommonHttpBean b) {
        // Needs both a 200 status and a null or empty error; the error becomes the assertion
        // message.
        assertTrue(b.error, b.apistatus == 200 && (b.error == null || b.error.isEmpty()));
    }

}
