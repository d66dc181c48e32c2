/*
 * Drives the app's card screens under Robolectric the way a user would, then checks both the
 * widgets and the store that AppDriver.server() exposes. Each test builds its user through the
 * API, with verifiedUser or a PlansJobTest helper, and signs in. It then walks from a tab to a
 * card screen with click and follow and types into the form. The static helpers read widget text,
 * the latest toast and card-pack rows so the assertions can compare plain strings.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.blankj.utilcode.util.SPUtils;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.ui.mine.AddCreditActivity;
import com.obtalix.katims.ui.mine.AddDepositActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Binding debit and credit cards and the card pack, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class CardsJobTest {
    /**
     * Test card numbers; the card-pack assertions below match on their last four digits, 1234 and
     * 5678.
     */
    static final String DEBIT = "6222020000001234", CREDIT = "6225880000005678";

    /** Registers, verifies the real name (and sets the trade password "123456") through the API as the screens do. */
    static String verifiedUser(boolean tradePassword) {
        // The returned phone is the key into the store's users and smsCodes maps.
        String phone = newUser("abc123", "");
        signIn(phone, "abc123");
        // Real-name authentication has to succeed first, because the card screens check for it
        // before opening, as the last test shows.
        assertEquals(200, api().realNameAuth("张三丰", idCard("11010519900230")).blockingFirst().apistatus);
        if (tradePassword) {
            api().sendSmsCode(phone, 1).blockingFirst();
            // The SMS code is read straight from the store instead of being received, so it must
            // be sent first for the store to hold one for this phone; the password goes up
            // MD5-hashed.
            api().setTradePassword(md5("123456"), phone, server().store.smsCodes.get(phone)).blockingFirst();
        }
        return phone;
    }

    static Store.User user(String phone) {
        // Returns the store's own record, so assertions see the cards the server saved, in binding
        // order.
        return server().store.users.get(phone);
    }

    /** The text of the toast shown last (utilcode's toasts carry it in their own view). */
    static String toast() {
        // Gives an empty string when no toast was shown, so an equality assert fails with a
        // readable mismatch instead of a null error.
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : textIn(t.getView());
    }

    /**
     * Concatenates, depth-first and with no separator, the text of every TextView below v; any
     * other leaf view adds nothing.
     */
    private static String textIn(android.view.View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) s += textIn(((android.view.ViewGroup) v).getChildAt(i));
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the card pack from the mine tab. */
    static Activity cardPack(Activity main) {
        click(main, R.id.UI_MineTab);
        click(main, R.id.UI_MyCard);
        Activity pack = follow();
        // The pack loads the debit card asynchronously, so this waits until either its number has
        // arrived or the add-debit button shows, whichever state the user is in.
        waitFor(() -> text(pack, R.id.UI_DepositCardNumber).length() > 0 || pack.findViewById(R.id.UI_AddDepositCard).isShown());
        return pack;
    }

    @Test
    public void debitCardBoundFromTheCheckShowsMaskedOwnerAndLetsTheCheckPass() {
        String phone = verifiedUser(false);
        Activity main = signIn(phone, "abc123");
        click(main, R.id.UI_PlanTab);
        click(main, R.id.UI_CreatePlan);
        // With no debit card the plan entry stops at a prompt; confirming it leads to
        // AddDepositActivity.
        assertTrue(dialogTexts().contains("您还没有绑定储蓄卡"));
        confirm();
        Activity add = follow();
        assertTrue(add instanceof AddDepositActivity);
        assertEquals("张**", text(add, R.id.UI_Name));
        // Name and ID come prefilled from the real-name data and masked: the ID pattern keeps the
        // first two and last two characters with 14 asterisks between, 18 in all, and the last may
        // be X.
        assertTrue(text(add, R.id.UI_IdCard).matches("11\\*{14}\\d[\\dX]"));
        type(add, R.id.UI_CardNumber, DEBIT);
        type(add, R.id.UI_Phone, phone);
        click(add, R.id.UI_Submit);
        waitFor(add::isFinishing);
        // The first bound card sits at index 0 of the user's card list.
        assertEquals(DEBIT, user(phone).cards.get(0).number);
        assertEquals("debit", user(phone).cards.get(0).kind);
        // The debit check passes now; the next one asks for a credit card.
        click(main, R.id.UI_CreatePlan);
        assertTrue(dialogTexts().contains("您还没有绑定1张信用卡"));
    }

    @Test
    public void creditCardBoundFromTheCheckIsKeptBesideTheDebitCardAndListedInTheCardPack() {
        String phone = verifiedUser(false);
        // A debit card is bound through the API first, so the plan entry's check now stops at the
        // credit card instead.
        api().bindCard(phone, 1, DEBIT, "debit", "", "", "").blockingFirst();
        Activity main = signIn(phone, "abc123");
        click(main, R.id.UI_PlanTab);
        click(main, R.id.UI_CreatePlan);
        confirm();
        Activity add = follow();
        assertTrue(add instanceof AddCreditActivity);
        assertEquals("张**", text(add, R.id.UI_Name));
        type(add, R.id.UI_CardNumber, CREDIT);
        type(add, R.id.UI_Phone, phone);
        click(add, R.id.UI_Submit);
        // Submitting without a limit is refused by a toast and the screen stays open; the limit,
        // bill day and repayment day are filled in next.
        assertEquals("请输入信用卡额度", toast());
        type(add, R.id.UI_CardLimit, "30000");
        type(add, R.id.UI_BillDay, "8");
        type(add, R.id.UI_RepaymentDay, "26");
        click(add, R.id.UI_Submit);
        waitFor(add::isFinishing);
        // The app counts credit cards in its shared preferences; after this bind the count is 1.
        assertEquals(1, SPUtils.getInstance("卡时代").getInt("sp_credit_card_num"));
        // Index 1, because the debit card bound above is at index 0.
        Store.Card card = user(phone).cards.get(1);
        assertEquals("30000 8 26", card.limitMoney + " " + card.billDay + " " + card.repaymentDay);
        assertEquals("debit", user(phone).cards.get(0).kind);
        assertEquals(CREDIT, user(phone).cards.get(1).number);
        assertEquals("credit", user(phone).cards.get(1).kind);
        Activity pack = cardPack(main);
        // Waits for the credit row, labelled with bank and last four digits, then checks bill day
        // 8, repayment day 26 and the plan link below them; (?s) lets .* cross the newline.
        waitFor(() -> texts(pack.getWindow().getDecorView()).contains("招商银行  (5678)"));
        assertTrue(row(pack, "招商银行  (5678)").matches("(?s).*账单日\\s+8\\s+还款日\\s+26\n.*还款日，点击制定方案.*"));
        assertTrue(text(pack, R.id.UI_DepositCardNumber).endsWith("1234"));
    }

    /** The card pack row that shows this text. */
    static android.view.View rowView(Activity pack, String key) {
        androidx.recyclerview.widget.RecyclerView list = pack.findViewById(R.id.UI_RecyclerView);
        // Searches only rows currently attached to the RecyclerView; a row not yet bound is not
        // found, and the error lists the visible text.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(key)) return list.getChildAt(i);
        throw new AssertionError("no row " + key + " in " + texts(list));
    }

    static String row(Activity pack, String key) {
        return texts(rowView(pack, key));
    }

    @Test
    public void cardPackShowsEachCreditCardsStateOpensItsPlanLinkAndChangesTheDebitCard() {
        // A one-element array so planUser can hand back the phone it created.
        String[] phone = new String[1];
        Activity main = PlansJobTest.planUser(phone, true);
        Activity pack = cardPack(main);
        waitFor(() -> texts(pack.getWindow().getDecorView()).contains("(9012)"));
        // This card's state text acts as a link when its repayment day is today.
        android.view.View link = rowView(pack, "中国建设银行  (9012)").findViewById(R.id.item_cash_tv_state);
        assertTrue(texts(link).contains("今天是还款日，点击制定方案"));
        link.performClick();
        Activity plan = follow(); // the plan tab's way: checks, then the server's plan cards
        assertTrue(plan instanceof com.obtalix.katims.ui.core.CreatePlanActivity);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) ((android.view.ViewGroup) plan.findViewById(R.id.UI_Banner)).getChildAt(0)).getCurrentItem());
        PlansJobTest.apiPlan(phone[0]);
        // Restarting the pack makes it reload, so the plan created through the API shows in the
        // other card's row.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(pack);
        waitFor(() -> row(pack, "招商银行  (5678)").contains("您有一个方案正在执行中"));
        // The preference count now holds both credit cards.
        assertEquals(2, SPUtils.getInstance("卡时代").getInt("sp_credit_card_num"));
        // Tapping the debit card opens its change page with the bank phone filled in.
        click(pack, R.id.UI_DepositCard);
        Activity change = follow();
        assertEquals("修改储蓄卡", text(change, R.id.UI_ToolBarTitle));
        assertEquals(phone[0], text(change, R.id.UI_Phone));
        // Changing the debit card replaces it: afterwards the user still has exactly one debit
        // card, now ending in 3456.
        type(change, R.id.UI_CardNumber, "6217000000003456");
        click(change, R.id.UI_Submit);
        waitFor(change::isFinishing);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(pack);
        waitFor(() -> text(pack, R.id.UI_DepositCardNumber).endsWith("3456"));
        assertEquals(1, user(phone[0]).cards.stream().filter(k -> k.kind.equals("debit")).count());
    }

    @Test
    public void cardScreensStopAtTheirChecksAndShowTheServersRefusal() {
        String phone = newUser("abc123", "");
        Activity main = signIn(phone, "abc123");
        click(main, R.id.UI_MineTab);
        click(main, R.id.UI_MyCard);
        // A user without real-name authentication gets a prompt, and no activity is started.
        assertTrue(dialogTexts().contains("您还没有实名认证"));
        assertNull(Shadows.shadowOf(main.getApplication()).getNextStartedActivity());

        // A verified user with no debit card then meets the bind form's checks in order: card
        // number, phone, then the server's own format check.
        main = signIn(verifiedUser(false), "abc123");
        click(main, R.id.UI_PlanTab);
        click(main, R.id.UI_CreatePlan);
        confirm();
        Activity add = follow();
        click(add, R.id.UI_Submit);
        assertEquals("请输入储蓄卡卡号", toast());
        type(add, R.id.UI_CardNumber, "62220200");
        click(add, R.id.UI_Submit);
        assertEquals("银行预留手机号码不能为空", toast());
        type(add, R.id.UI_Phone, "13900000000");
        click(add, R.id.UI_Submit);
        waitFor(() -> dialogTexts().contains("银行卡号格式不正确"));
        // The server's refusal keeps the form open, and the debit-card count in preferences stays
        // 0.
        assertTrue(!add.isFinishing());
        assertEquals(0, SPUtils.getInstance("卡时代").getInt("sp_debit_card_num"));
    }
}
