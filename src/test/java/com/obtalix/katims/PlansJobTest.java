/*
 * Drives the repayment-plan screens under Robolectric against the stub server, checking each
 * screen against what the server's Store holds. Static helpers build a signed-in user with one
 * debit and two credit cards, open a card's plan channel, and make a plan either through the API
 * (apiPlan) or by filling CreatePlanActivity (fillPlan). fillPlan leaves the second credit card,
 * city 武汉市, the big rate and days D1 and D2 selected. Tests that want a calculation without the
 * SMS popup call openChannel first; the first test goes through the popup. After each action the
 * tests use idle, settle or waitFor before asserting, because results appear after the action
 * returns.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AppDriver.*;
import static com.obtalix.katims.CardsJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.haibin.calendarview.CalendarView;
import com.obtalix.katims.entity.CreatePlanBean;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.ui.core.AnalysisPlanActivity;
import com.obtalix.katims.ui.core.CreatePlanActivity;
import com.obtalix.katims.ui.core.PlanDescActivity;
import com.obtalix.katims.ui.view.expandablelayout.ExpandableLayout;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Repayment plans: making one from the plan tab, its detail, cancel and delete, and the statistics. */
@RunWith(RobolectricTestRunner.class)
public class PlansJobTest {
    /**
     * Fixed once, when the class loads: tomorrow and the day after. These are the nearest days the
     * calendar accepts, since the fourth test shows that today is refused with a toast.
     */
    static final LocalDate D1 = LocalDate.now().plusDays(1), D2 = LocalDate.now().plusDays(2);

    /** A verified user (with or without a trade password), a debit card and two credit cards, signed in through the app. */
    static Activity planUser(String[] phone, boolean tradePassword) {
        // The phone goes back through the one-element array because the return value is the
        // signed-in Activity; callers then read phone[0].
        phone[0] = verifiedUser(tradePassword);
        api().bindCard(phone[0], 1, DEBIT, "debit", "", "", "").blockingFirst();
        api().bindCard(phone[0], 2, CREDIT, "credit", "20000", "5", "22").blockingFirst();
        // The last argument is today's day of month, which the first test finds in the banner
        // after 还款日, so that check holds on whatever day the test runs.
        api().bindCard(phone[0], 3, "6227000000009012", "credit", "50000", "10", "" + LocalDate.now().getDayOfMonth()).blockingFirst();
        return signIn(phone[0], "abc123");
    }

    /** The user's first (招商银行 5678) or second (中国建设银行 9012) credit card. */
    static Store.Card card(String phone, int i) {
        // Indexes the store's cards list directly, so i is a list position, not a count of credit
        // cards. After planUser, with the debit card bound first, the tests use 1 for 招商银行 5678
        // and 2 for 中国建设银行 9012.
        return user(phone).cards.get(i);
    }

    /** A plan of 1000 on D1 and D2, made through the API as CreatePlanActivity makes it. */
    static void apiPlan(String phone) {
        // The days string is each date in day() form followed by a comma, D1 and D2 here; the
        // channel is opened first, as the screen's first calculation asks for it.
        Store.Card k = openChannel(phone, 1);
        CreatePlanBean b = api().calculatePlan("110100", "1000", day(D1) + "," + day(D2) + ",", k.number, 1, k.id, "s").blockingFirst();
        // submitPlan takes its figures back from the calculation's bean, plus the part of
        // plan_time before the first '-', and the MD5 of 123456, the trade password the first test
        // types on the pad; any status other than 200 fails the test.
        assertEquals(200, api().submitPlan("110100", b.kt_acq, "1000", "" + b.total_zhj, b.list, b.bigfl, b.plan_time.split("-")[0].trim(),
                md5("123456"), "" + b.rate_money, "" + b.times_money, "" + b.toalFree, "" + b.free_free, "1").blockingFirst().apistatus);
    }

    /** Opens the plan channel of the user's i-th card by SMS, as the plan screen's popup does. */
    static Store.Card openChannel(String phone, int i) {
        Store.Card k = card(phone, i);
        // The send call's result is the order number the second call needs, and the code is read
        // straight from the store's smsCodes for this phone.
        String order = api().sendOpenChannelSms(k.id, "HK01").blockingFirst().result;
        api().openChannelBySms(server().store.smsCodes.get(phone), order, k.id, "HK01").blockingFirst();
        return k;
    }

    static String day(LocalDate d) {
        // Month and day are not zero-padded, so the fifth of March is written as year-3-5.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    static void settle() {
        // Advancing the main looper by 500 ms also runs tasks posted with a delay of up to that,
        // and only then idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
    }

    /** Taps the row of a list that shows this text. */
    static void tapRow(RecyclerView list, String text) {
        // Only the list's attached children are searched, so settle runs first to let the list lay
        // out; a row outside them is not found, and the error shows the list's texts.
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) { list.getChildAt(i).performClick(); idle(); return; }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps a day on the plan's calendar, going to its month first. */
    static void tapDay(Activity cp, LocalDate d) {
        // The calendar title is split on 年 and 月 into year and month. Months are counted as
        // year*12+month so a year boundary is one step: December of year Y is Y*12+12 and January
        // of Y+1 is Y*12+13, one click on UI_NextMonth.
        String[] ym = texts(cp.findViewById(R.id.UI_CalendarTitle)).split("[年月]");
        // m moves one month per click without rereading the title, so the loop relies on each
        // click moving the calendar by exactly one month.
        for (int m = Integer.parseInt(ym[0]) * 12 + Integer.parseInt(ym[1]); m != d.getYear() * 12 + d.getMonthValue(); m += m < d.getYear() * 12 + d.getMonthValue() ? 1 : -1) {
            click(cp, m < d.getYear() * 12 + d.getMonthValue() ? R.id.UI_NextMonth : R.id.UI_LastMonth);
        }
        CalendarView cv = cp.findViewById(R.id.UI_CalendarView);
        float dp = cp.getResources().getDisplayMetrics().density, cw = cv.getWidth() / 7f;
        // Cells are counted from a Sunday-first week: getValue gives Monday 1 to Sunday 7, and %7
        // turns Sunday into 0. For a month starting on a Wednesday, day 10 is cell 3+10-1 = 12,
        // which is column 5, row 1.
        int cell = d.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
        // x is the middle of the column; for cell 12, y is 32dp + 48dp*1 + 24dp = 104dp from the
        // view's top.
        float x = cw * (cell % 7) + cw / 2, y = 32 * dp + 48 * dp * (cell / 7) + 24 * dp;
        // A down and an up at the same point and time make a tap on that cell.
        cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** From the plan tab's "create plan" to the plan screen: the second card, amount, city 武汉市, the big rate and two days. */
    static CreatePlanActivity fillPlan(Activity main, String amount) {
        click(main, R.id.UI_PlanTab);
        click(main, R.id.UI_CreatePlan);
        CreatePlanActivity cp = (CreatePlanActivity) follow();
        ((androidx.viewpager.widget.ViewPager) ((ViewGroup) cp.findViewById(R.id.UI_Banner)).getChildAt(0)).setCurrentItem(1);
        ((EditText) cp.findViewById(R.id.UI_PlanAmountEditText)).setText(amount);
        click(cp, R.id.UI_Location);
        Activity area = follow();
        // Province first, then city; each tapRow settles first, so the city rows loaded after the
        // province tap are in place.
        tapRow(area.findViewById(R.id.UI_RecyclerView), "湖北省");
        tapRow(area.findViewById(R.id.UI_RecyclerView), "武汉市");
        // Picking the city finishes the area screen. Robolectric does not hand that result back by
        // itself, so the next line passes the result code and intent to cp's onActivityResult.
        assertTrue(area.isFinishing());
        shadowOf(cp).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        // fillPlan always picks the big rate, which gives 1.0% in the first test against the 0.8%
        // of UI_SmallRate in the fourth.
        click(cp, R.id.UI_BigRate);
        ((ExpandableLayout) cp.findViewById(R.id.UI_DateExpandableLayout)).getHeaderLayout().performClick();
        // The date header is expanded and settled before any day is tapped, because tapDay derives
        // cell positions from the CalendarView's laid-out width.
        settle();
        tapDay(cp, D1);
        tapDay(cp, D2);
        return cp;
    }

    /** Pulls the plan tab's list down, as a user refreshes it, and returns the list. */
    static RecyclerView pullPlans(Activity main) throws Exception {
        settle();
        View tab = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // requireView throws if the fragment has no view; if no PlanFragment is attached, tab
            // stays null and the lookup below throws a NullPointerException.
            if (f instanceof com.obtalix.katims.ui.main.PlanFragment) tab = f.requireView();
        }
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, which runs the same refresh as a pull without simulating the drag; if the
        // field is renamed, getDeclaredField throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.UI_SwipeRefreshLayout))).onRefresh();
        return tab.findViewById(R.id.UI_RecyclerView);
    }

    static String totalValue(Activity cp) {
        // Tests poll this until it no longer contains 计算, since the placeholder 点击计算周转金 shows
        // before a calculation and again after the rate changes.
        return texts(cp.findViewById(R.id.UI_TotalValue)).trim();
    }

    @Test
    public void planMadeFromThePlanTabIsPreviewedAsTheServerComputedItAndListedAfterTheTradePassword() throws Exception {
        String[] phone = new String[1];
        Activity main = planUser(phone, true);
        // The amount has a fractional part: the stored plan keeps 1000.5, while the preview's
        // target shows 1000.
        CreatePlanActivity cp = fillPlan(main, "1000.50");
        String day = LocalDate.now().getDayOfMonth() + "日";
        // The banner on the second card shows limit 50000, bill day 10 and today's day, all from
        // planUser's third bind.
        assertTrue(texts(cp.findViewById(R.id.UI_Banner)).contains("额度\n50000\n账单日\n10日\n还款日\n" + day));
        // The first calculation asks to open the card's repayment channel by SMS.
        click(cp, R.id.UI_TotalValue);
        waitFor(() -> dialogTexts().contains("该卡尚未开通还款通道"));
        confirm();
        // Confirming opened the channel popup, which is the latest dialog; its send button asks
        // the server for a code that the test then copies from the store.
        android.app.Dialog bind = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> server().store.smsCodes.get(phone[0]) != null);
        ((EditText) bind.findViewById(R.id.pop_Code)).setText(server().store.smsCodes.get(phone[0]));
        bind.findViewById(R.id.btn_ok).performClick();
        // The channel is open once the card holds HK01, the same channel openChannel uses, and
        // only then does the second click calculate.
        waitFor(() -> card(phone[0], 2).channels.contains("HK01"));
        click(cp, R.id.UI_TotalValue);
        waitFor(() -> !totalValue(cp).contains("计算"));
        // planPreview stays null until a calculation succeeds (the fourth test checks this), so
        // its fields can be compared with what the screens show.
        Map<String, Object> preview = user(phone[0]).planPreview;
        assertEquals("1.0%", preview.get("bigfl"));

        // The preview screen must repeat the calculation: its fund equals UI_TotalValue, and its
        // period equals plan_time once the 方案周期 label is removed.
        click(cp, R.id.UI_Review);
        PlanDescActivity desc = (PlanDescActivity) follow();
        assertEquals("预览方案", text(desc, R.id.UI_ToolBarTitle));
        assertEquals(totalValue(cp), text(desc, R.id.UI_Fund));
        assertEquals("武汉市", text(desc, R.id.UI_CardLocation));
        assertEquals("1000", text(desc, R.id.UI_TargetValue));
        assertEquals(preview.get("plan_time"), text(desc, R.id.UI_Time).replace("方案周期", "").trim());
        RecyclerView rows = desc.findViewById(R.id.UI_RecyclerView);
        // The row count is read from the quick adapter's data, so it holds whether or not the rows
        // are laid out.
        assertEquals(6, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());

        click(cp, R.id.UI_Submit);
        // Submitting shows the 信息核对 check first; confirming it opens the trade password pad.
        assertTrue(dialogTexts().contains("信息核对"));
        confirm();
        View pay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // split("") gives the single digits 1 to 6, and each key of the pad is found by its digit
        // as the view tag.
        for (String k : "123456".split("")) pay.findViewWithTag(k).performClick();
        // UI_Page0 turning visible marks a successful submit; the wrong-password test asserts it
        // stays GONE.
        waitFor(() -> cp.findViewById(R.id.UI_Page0).getVisibility() == View.VISIBLE);
        Map<String, Object> plan = user(phone[0]).plans.get(0);
        assertEquals(1000.5, (double) plan.get("planAmt"), 0.001);
        // 10A is the new plan's status, which the list and the detail screen show as 待执行.
        assertEquals("10A", plan.get("status"));
        assertEquals(card(phone[0], 2).id, plan.get("cardId"));

        // The list is refreshed by a pull, so the new plan on the second card appears under
        // 中国建设银行.
        RecyclerView list = pullPlans(main);
        waitFor(() -> texts(list).contains("中国建设银行"));
        assertTrue(texts(list).contains("待执行"));
    }

    @Test
    public void planDetailFromTheListCancelsThenDeletesWithTheServersMessage() throws Exception {
        String[] phone = new String[1];
        Activity main = planUser(phone, true);
        // The plan is made through the API on the first credit card, so the list row to tap is
        // 招商银行.
        apiPlan(phone[0]);
        click(main, R.id.UI_PlanTab);
        RecyclerView list = pullPlans(main);
        waitFor(() -> texts(list).contains("招商银行"));
        tapRow(list, "招商银行");
        Activity desc = follow();
        // The detail fills in after its request, so the state is awaited before the exact checks.
        waitFor(() -> text(desc, R.id.UI_State).length() > 0);
        assertEquals("待执行", text(desc, R.id.UI_State));
        assertEquals("取消方案", text(desc, R.id.UI_Review));
        assertEquals("0%", text(desc, R.id.UI_Progress));
        // For a pending plan the button cancels; after the confirm, the screen closes with a toast
        // and the plan turns 10C.
        click(desc, R.id.UI_Review);
        confirm();
        waitFor(desc::isFinishing);
        assertEquals("方案已取消", toast());
        assertEquals("10C", user(phone[0]).plans.get(0).get("status"));
        // The id is kept before deleting, so a detail screen can later be opened for a plan the
        // store no longer has.
        String planId = String.valueOf(user(phone[0]).plans.get(0).get("id"));

        // The list is pulled again so the row shows the canceled state, and a canceled plan's
        // button reads 删除方案.
        tapRow(pullPlans(main), "已取消");
        Activity again = follow();
        waitFor(() -> text(again, R.id.UI_Review).equals("删除方案"));
        click(again, R.id.UI_Review);
        assertTrue(dialogTexts().contains("删除"));
        confirm();
        waitFor(again::isFinishing);
        assertEquals("方案已删除", toast());
        assertTrue(user(phone[0]).plans.isEmpty());

        // The deleted plan's screen: its refresh ends, and its button does nothing without a plan.
        android.content.Intent gone = new android.content.Intent().putExtra("type", 1).putExtra("data", planId);
        // Built directly with the extras type 1 and the deleted plan's id.
        Activity stale = org.robolectric.Robolectric.buildActivity(PlanDescActivity.class, gone).setup().get();
        SwipeRefreshLayout pull = stale.findViewById(R.id.UI_SwipeRefreshLayout);
        // Refreshing is switched on by hand so that the wait below sees it end, even though no
        // plan is found.
        pull.setRefreshing(true);
        ((PlanDescActivity) stale).refreshData();
        waitFor(() -> !pull.isRefreshing());
        click(stale, R.id.UI_Review);
        // No 您确定 confirm appears, which shows the button has no plan to act on.
        assertTrue(!dialogTexts().contains("您确定"));
    }

    @Test
    public void statisticsAreEmptyWithoutPlansThenShowTheServersTotalsAndCharts() {
        String[] phone = new String[1];
        Activity main = planUser(phone, true);
        click(main, R.id.UI_PlanTab);
        // Without any plan the statistics screen shows UI_Empty; one API plan of 1000 then makes
        // the second opening show UI_View.
        click(main, R.id.UI_AnalyzePlan);
        Activity none = follow();
        waitFor(() -> none.findViewById(R.id.UI_Empty).getVisibility() == View.VISIBLE);
        apiPlan(phone[0]);
        click(main, R.id.UI_AnalyzePlan);
        AnalysisPlanActivity stats = (AnalysisPlanActivity) follow();
        waitFor(() -> stats.findViewById(R.id.UI_View).getVisibility() == View.VISIBLE);
        // The expected totals come from the single plan of 1000 over D1 and D2 that apiPlan makes,
        // and the pie's first slice is its card, 招商银行 5678.
        assertEquals("1", text(stats, R.id.UI_Value3));
        assertEquals("4", text(stats, R.id.UI_Value4));
        assertEquals("1000.00", text(stats, R.id.UI_Value5));
        PieChart pie = stats.findViewById(R.id.UI_PieChart);
        assertEquals("招商银行(5678)", pie.getData().getDataSet().getEntryForIndex(0).getLabel());
        BarChart bars = stats.findViewById(R.id.UI_BarChart);
        assertEquals(7, bars.getData().getDataSets().get(0).getEntryCount());
        assertEquals(500f, bars.getData().getDataSets().get(0).getEntryForIndex(1).getY(), 0.01f);
    }

    @Test
    public void calculationNeedsAmountAndTwoLaterDaysUsesTheChosenRateAndSubmittingNeedsATradePassword() {
        String[] phone = new String[1];
        Activity main = planUser(phone, false);
        // The channel is opened through the API so the calculation goes straight to its checks
        // without the SMS popup.
        openChannel(phone[0], 2);
        CreatePlanActivity cp = fillPlan(main, "");
        // With the amount empty, the calculation is refused with a toast; submitting before any
        // calculation is refused too.
        click(cp, R.id.UI_TotalValue);
        assertEquals("请输入还款金额", toast());
        click(cp, R.id.UI_Submit);
        assertEquals("请先计算周转金!", toast());
        // fillPlan already picked D1 and D2, so this tap on D2 unselects it and leaves one day for
        // the two-day check below; the tap on today is refused.
        tapDay(cp, D2);
        tapDay(cp, LocalDate.now());
        assertEquals("只能选择当日之后的日期(不包括当日)", toast());
        ((EditText) cp.findViewById(R.id.UI_PlanAmountEditText)).setText("800");
        click(cp, R.id.UI_TotalValue);
        assertEquals("还款日期不能少于2天", toast());
        // No calculation has succeeded yet, so planPreview is still null.
        assertEquals(null, user(phone[0]).planPreview);
        // Reselecting D2 restores two days, and the small rate then gives 0.8% in the preview.
        tapDay(cp, D2);
        click(cp, R.id.UI_SmallRate);
        assertTrue(cp.findViewById(R.id.UI_SmallRate).isSelected() && !cp.findViewById(R.id.UI_BigRate).isSelected());
        click(cp, R.id.UI_TotalValue);
        waitFor(() -> !totalValue(cp).contains("计算"));
        assertEquals("0.8%", user(phone[0]).planPreview.get("bigfl"));
        assertEquals("800", user(phone[0]).planPreview.get("repayAmount"));
        user(phone[0]).city = "杭州市"; // an unknown area code is answered as the code, not as the user's city
        Store.Card k = card(phone[0], 2);
        assertEquals("999999", api().calculatePlan("999999", "800", day(D1) + "," + day(D2) + ",", k.number, 1, k.id, "s").blockingFirst().province_city);
        // This user has no trade password, so submit asks for one instead of opening the pad.
        click(cp, R.id.UI_Submit);
        assertTrue(dialogTexts().contains("您还没有设置交易密码"));
        click(cp, R.id.UI_BigRate); // another rate needs a new calculation
        assertEquals("点击计算周转金", totalValue(cp));
    }

    @Test
    public void submittingNeedsTheRightTradePassword() {
        String[] phone = new String[1];
        Activity main = planUser(phone, true);
        openChannel(phone[0], 2);
        CreatePlanActivity cp = fillPlan(main, "600");
        click(cp, R.id.UI_TotalValue);
        waitFor(() -> !totalValue(cp).contains("计算"));
        click(cp, R.id.UI_Submit);
        confirm();
        View pay = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // 654321 differs from the 123456 the first test types, so the submit is refused and no
        // plan is stored.
        for (String d : "654321".split("")) pay.findViewWithTag(d).performClick();
        waitFor(() -> dialogTexts().contains("交易密码错误"));
        assertTrue(user(phone[0]).plans.isEmpty());
        assertEquals(View.GONE, cp.findViewById(R.id.UI_Page0).getVisibility());
    }
}
