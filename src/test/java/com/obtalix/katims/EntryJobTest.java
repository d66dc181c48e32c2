/*
 * Drives the sign-in area through Robolectric: the splash and its guide, sign-up, password reset,
 * the audit shell's entrance and a session that ends on the server. Each test builds screens,
 * fills fields with setText, taps views and then idles so posted work and server answers are
 * handled, and reads the outcome from the stub server's store, the started-activity queue, dialogs
 * and toasts. The static login and loginScreen fields hold the sign-in screen built by the latest
 * page() call, so tests must call page() before reading them. Every test sends its request to the
 * stub server that AppDriver.server() makes available.
 */
package com.obtalix.katims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import app.config2.CurrentUserProvider;
import com.blankj.utilcode.util.SPUtils;
import com.obtalix.katims.network.ApiService;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.ui.audit.AuditMainActivity;
import com.obtalix.katims.ui.login.ForgetFragment;
import com.obtalix.katims.ui.login.LoginActivity;
import com.obtalix.katims.ui.login.RegisterFragment;
import com.obtalix.katims.ui.main.MainActivity;
import com.obtalix.katims.ui.main.PlanFragment;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, sign-up, password reset, the audit shell's entrance and an expired session (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class EntryJobTest {
    /**
     * The sign-in activity opened by the latest page() call; it is replaced on each call and read
     * by the tests that follow it.
     */
    private static LoginActivity login;
    /**
     * Controller of that same screen, kept so a test can pause, stop and destroy it while a
     * request is still on its way.
     */
    private static org.robolectric.android.controller.ActivityController<LoginActivity> loginScreen;

    /**
     * Returns the first fragment of the given type held by the activity's support fragment manager
     * and fails the test when none is attached; the activity must be a FragmentActivity or the
     * cast throws.
     */
    static Fragment fragment(Activity a, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * requireView throws if the fragment has not created its view yet, so this only works once the
     * fragment is resumed.
     */
    static View fragmentView(Activity a, Class<? extends Fragment> type) {
        return fragment(a, type).requireView();
    }

    /**
     * Reads the user straight from the stub server's store; the result is null for a phone that
     * never registered.
     */
    static Store.User user(String phone) {
        return AppDriver.server().store.users.get(phone);
    }

    /**
     * Blocks until the stub server has stored a code for the phone, then returns it; the map holds
     * one entry per phone, so a later send replaces an earlier code.
     */
    static String code(String phone) {
        AppDriver.waitFor(() -> AppDriver.server().store.smsCodes.containsKey(phone));
        return AppDriver.server().store.smsCodes.get(phone);
    }

    /** A new sign-in screen with its register or forget page (opened by the entry's id) shown. */
    static View page(int entry, Class<? extends Fragment> type) {
        // setup() runs create, start and resume, so the entry view exists and can be clicked at
        // once.
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = loginScreen.get();
        click(login.findViewById(entry));
        return fragmentView(login, type);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click lets the handlers, fragment transactions and answers the click posted
     * run before the test looks at the screen.
     */
    static void click(View v) {
        v.performClick();
        AppDriver.idle();
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // The search is depth-first in child order and checks the root before its children; the
        // match is exact, so "确定" does not match "确定 ".
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        // Null when no TextView in the tree shows the text.
        return null;
    }

    /** The showing popup whose texts contain this text, or null. */
    static Dialog dialog(String text) {
        // getShownDialogs also lists dialogs that were shown once and later dismissed, so
        // isShowing drops those.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** Waits for the popup showing this text and taps its button labelled button. */
    static void press(String text, String button) {
        AppDriver.waitFor(() -> dialog(text) != null);
        // If no view shows the label, withText returns null and the loop below throws a
        // NullPointerException.
        View v = withText(dialog(text).getWindow().getDecorView(), button);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    /** The text of the toast shown last (utilcode's toasts carry it in their own view). */
    static String toast() {
        // With no toast shown yet the result is the empty string, which is why tests can wait for
        // a non-empty toast.
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : textIn(t.getView());
    }

    private static String textIn(View v) {
        // Every TextView's text is joined in depth-first order; a toast whose view holds a title
        // and a message gives both run together.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += textIn(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Waits for the condition, then lets the answers arrive; fails if one ended in an error no code handled (a crash on a device). */
    static void waitWithoutCrash(java.util.function.BooleanSupplier condition) {
        // A one-element array lets the lambda record the error; only the last error reported is
        // kept.
        Throwable[] crash = new Throwable[1];
        // RxJava passes errors that reach no subscriber to this global handler; without one set,
        // such an error would be thrown as on a device.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> crash[0] = e);
        try {
            AppDriver.waitFor(condition);
            AppDriver.idle();
        } finally {
            // Restoring the default handler in finally keeps the recorder from leaking into later
            // tests even when the wait times out.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        }
        // Checked after the handler is restored, so a failure here still leaves RxJava in its
        // normal state.
        assertNull(crash[0]);
    }

    static String today() {
        // Month and day in the default time zone, for example "0315" on 15 March, in the shape
        // readyUser's mmdd expects.
        return new SimpleDateFormat("MMdd").format(new Date());
    }

    static String readyUser(String mmdd) {
        // Uses region 330102 when the test does not care where the ID card comes from.
        return readyUser("330102", mmdd);
    }

    /** A user who, through the server's API, passed the real-name check (ID region, born on mmdd), bound a debit and two credit cards and set the trade password. */
    static String readyUser(String region, String mmdd) {
        // The user is registered through AppDriver with password abc123 and no inviter.
        String phone = AppDriver.newUser("abc123", "");
        ApiService api = AppDriver.api();
        // Storing the token under sp_token makes every later API call carry it, since the client
        // sends that preference as its token header.
        SPUtils.getInstance("卡时代").put("sp_token", api.login(phone, AppDriver.md5("abc123")).blockingFirst().token);
        // The ID number is built from the region, the year 1990 and mmdd, for example "330102" +
        // "1990" + "0315"; an empty error string means the check passed.
        assertEquals("", api.realNameAuth("张三", AppDriver.idCard(region + "1990" + mmdd)).blockingFirst().error);
        // Card numbers are a fixed prefix plus the phone, so each new user gets card numbers no
        // other user has; the two credit cards differ only in their prefix.
        api.bindCard(phone, 0, "62220200" + phone, "debit", "", "", "").blockingFirst();
        api.bindCard(phone, 0, "62258800" + phone, "credit", "20000", "5", "22").blockingFirst();
        api.bindCard(phone, 0, "62258801" + phone, "credit", "20000", "5", "22").blockingFirst();
        // Type 3 is the code kind sent before setting the trade password; code() then returns it
        // for setTradePassword.
        api.sendSmsCode(phone, 3).blockingFirst();
        api.setTradePassword(AppDriver.md5("123456"), phone, code(phone)).blockingFirst();
        return phone;
    }

    /**
     * Finds the app's launcher activity by querying the package manager with a MAIN/LAUNCHER
     * intent limited to this package, then builds and resumes the first match with that intent.
     */
    private static Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
    }

    @Test
    public void firstStartShowsTheGuideAndSkipOpensSignInLaterStartsGoStraightThere() throws Exception {
        // Called for its side effect of starting the stub server before the splash asks for
        // anything.
        AppDriver.server();
        SPUtils.getInstance().clear(); // a fresh install (utilcode keeps its preferences across the run's tests)
        Activity splash = launch();
        ViewPager pager = splash.findViewById(R.id.UI_ViewPager);
        // The pager starts hidden and becomes visible only after the splash's delay, which is what
        // the wait below checks.
        assertEquals(View.GONE, pager.getVisibility());
        AppDriver.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        AppDriver.idle();
        View skip = null;
        // The pager keeps neighbouring pages as children too; the loop keeps the last child whose
        // skip button is visible, and a child without UI_Skip would throw here.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View s = pager.getChildAt(i).findViewById(R.id.UI_Skip);
            if (s.getVisibility() == View.VISIBLE) skip = s;
        }
        click(skip);
        assertTrue(SPUtils.getInstance().getBoolean("sp_first_use"));
        // follow() returns the activity the last step started, here the sign-in screen.
        assertTrue(AppDriver.follow() instanceof LoginActivity);

        // sp_first_use is now set, so a second launch must skip the guide and keep the pager
        // hidden.
        Activity again = launch();
        assertTrue(AppDriver.follow() instanceof LoginActivity);
        assertEquals(View.GONE, ((View) again.findViewById(R.id.UI_ViewPager)).getVisibility());

        // A third splash is built and destroyed at once; with the 3.5 s sleep covering the 3 s
        // delay plus a margin, no started activity means the destroyed splash never fires its
        // jump.
        Robolectric.buildActivity(again.getClass()).setup().pause().stop().destroy(); // left before the three seconds
        Thread.sleep(3500);
        AppDriver.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signUpKeepsTheUserAndReturnsToTheSignInFormWithThePhone() {
        // Registered first so the new account can name it as inviter.
        String inviter = AppDriver.newUser("abc123", "");
        View form = page(R.id.UI_Register, RegisterFragment.class);
        String phone = AppDriver.newPhone();
        type(form, R.id.UI_Account, phone);
        click(form.findViewById(R.id.UI_GetVCode));
        type(form, R.id.UI_VCodeEdit, code(phone));
        type(form, R.id.UI_PwdEdit, "abc123");
        type(form, R.id.UI_RepPwd, "abc123");
        type(form, R.id.UI_InvitePhone, inviter);
        click(form.findViewById(R.id.UI_Confirm));

        // The form is back on the sign-in page once the account layout is visible again.
        AppDriver.waitFor(() -> login.findViewById(R.id.UI_AccountLayout).getVisibility() == View.VISIBLE);
        assertEquals(phone, ((TextView) login.findViewById(R.id.UI_Account)).getText().toString());
        // No activity is started: the return happens inside the same sign-in screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Inviter and stored MD5 password are compared in one assertion by concatenating both.
        assertEquals(inviter + AppDriver.md5("abc123"), user(phone).inviter + user(phone).password);
        AppDriver.type(login, R.id.UI_PwdEdit, "abc123");
        AppDriver.click(login, R.id.UI_Confirm);
        assertTrue(AppDriver.follow() instanceof MainActivity);
        assertEquals(phone, CurrentUserProvider.INSTANCE.getCurrentUser().getAccount());
    }

    @Test
    public void signUpRefusesDifferingPasswordsAndBackReturnsToTheSignInForm() {
        AppDriver.server();
        View form = page(R.id.UI_Register, RegisterFragment.class);
        String phone = AppDriver.newPhone();
        type(form, R.id.UI_Account, phone);
        // Any code works here, since the mismatch check fires before the request is sent.
        type(form, R.id.UI_VCodeEdit, "123456");
        type(form, R.id.UI_PwdEdit, "abc123");
        type(form, R.id.UI_RepPwd, "abc124");
        type(form, R.id.UI_InvitePhone, "13912345678");
        click(form.findViewById(R.id.UI_Confirm));
        assertEquals("两次新密码输入不一致", toast());
        // The mismatch must stop the request, so the server never stores the phone.
        assertFalse(AppDriver.server().store.users.containsKey(phone));
        TextView agreement = form.findViewById(R.id.UI_Agreement);
        ((android.text.Spanned) agreement.getText()).getSpans(0, agreement.length(), android.text.style.ClickableSpan.class)[0].onClick(agreement);
        assertEquals("服务条款", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("WebViewTitle"));

        click(form.findViewById(R.id.UI_Back));
        assertEquals(View.VISIBLE, login.findViewById(R.id.UI_AccountLayout).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Type 1 is the code kind that registration accepts, the same kind the audit-shell test
        // sends before register.
        AppDriver.api().sendSmsCode(phone, 1).blockingFirst();
        type(form, R.id.UI_VCodeEdit, code(phone));
        type(form, R.id.UI_RepPwd, "abc123");
        // The click and the teardown both run while the test holds the store's lock, so the screen
        // is destroyed before the stub server can write the user; the wait then checks that the
        // user still lands and that the late answer raises no unhandled RxJava error.
        synchronized (AppDriver.server().store) { // the user leaves before the answer
            form.findViewById(R.id.UI_Confirm).performClick();
            loginScreen.pause().stop().destroy();
        }
        waitWithoutCrash(() -> AppDriver.server().store.users.containsKey(phone));
    }

    @Test
    public void resetPasswordLetsOnlyTheNewOneSignIn() {
        String phone = AppDriver.newUser("abc123", "");
        View form = page(R.id.UI_ForgetPwd, ForgetFragment.class);
        type(form, R.id.UI_AccountEdit, phone);
        click(form.findViewById(R.id.UI_GetVCode));
        type(form, R.id.UI_VCodeEdit, code(phone));
        type(form, R.id.UI_PwdEdit, "xyz789");
        type(form, R.id.UI_PwdRepEdit, "xyz789");
        click(form.findViewById(R.id.UI_Confirm));
        AppDriver.waitFor(() -> login.findViewById(R.id.UI_AccountLayout).getVisibility() == View.VISIBLE);
        assertEquals(phone, ((TextView) login.findViewById(R.id.UI_Account)).getText().toString());

        // The old password must now fail: the server's wrong-credentials dialog appears instead of
        // the main screen.
        AppDriver.type(login, R.id.UI_PwdEdit, "abc123");
        AppDriver.click(login, R.id.UI_Confirm);
        AppDriver.waitFor(() -> dialog("账号或密码错误") != null);
        assertTrue(AppDriver.signIn(phone, "xyz789") instanceof MainActivity);
    }

    @Test
    public void resetPasswordNamesTheEmptyCodeAndRefusesAWrongOne() {
        String phone = AppDriver.newUser("abc123", "");
        View form = page(R.id.UI_ForgetPwd, ForgetFragment.class);
        type(form, R.id.UI_AccountEdit, phone);
        type(form, R.id.UI_PwdEdit, "xyz789");
        type(form, R.id.UI_PwdRepEdit, "xyz789");
        // Confirming with no code is refused on the device with a toast, before any request.
        click(form.findViewById(R.id.UI_Confirm));
        assertEquals("请输入验证码", toast());

        type(form, R.id.UI_VCodeEdit, "000000");
        click(form.findViewById(R.id.UI_Confirm));
        AppDriver.waitFor(() -> dialog("验证码错误") != null);
        // A wrong code leaves the stored MD5 password unchanged.
        assertEquals(AppDriver.md5("abc123"), user(phone).password);

        // Type 2 is the code kind the reset request accepts, as the expired-session test also
        // uses.
        AppDriver.api().sendSmsCode(phone, 2).blockingFirst();
        type(form, R.id.UI_VCodeEdit, code(phone));
        // Same lock-and-destroy step as in sign-up: the reset is answered after the screen is
        // gone, and the wait checks the new hash lands without an unhandled error.
        synchronized (AppDriver.server().store) { // the user leaves before the answer
            form.findViewById(R.id.UI_Confirm).performClick();
            loginScreen.pause().stop().destroy();
        }
        waitWithoutCrash(() -> user(phone).password.equals(AppDriver.md5("xyz789")));
    }

    @Test
    public void reviewAccountSignsInToTheAuditShell() {
        // Keeps the last four digits of a fresh phone behind the fixed prefix 1300000, so the
        // number stays eleven characters and unused; numbers with this prefix are the ones the
        // sign-in sends to the audit shell.
        String phone = "1300000" + AppDriver.newPhone().substring(7);
        ApiService api = AppDriver.api();
        api.sendSmsCode(phone, 1).blockingFirst();
        api.register(phone, AppDriver.md5("abc123"), "", "", code(phone)).blockingFirst();
        assertTrue(AppDriver.signIn(phone, "abc123") instanceof AuditMainActivity);
    }

    @Test
    public void expiredSessionAsksToSignInAgainAndOpensSignIn() throws Exception {
        String phone = AppDriver.newUser("abc123", "");
        // The user signs in through the UI, so the app holds a session token that the reset below
        // makes invalid.
        Activity main = AppDriver.signIn(phone, "abc123");
        MainTabsJobTest.tab(main, R.id.UI_PlanTab);
        // A password reset elsewhere ends every session of the account.
        ApiService api = AppDriver.api();
        api.sendSmsCode(phone, 2).blockingFirst();
        api.resetPassword(phone, AppDriver.md5("new123"), code(phone)).blockingFirst();

        // The pull-to-refresh sends a request with the ended session, and the answer raises the
        // dialog that asks the user to sign in again.
        MainTabsJobTest.pull(fragmentView(main, PlanFragment.class));
        press("重新登录", "确定");
        assertTrue(AppDriver.follow() instanceof LoginActivity);
        // The main screen finishes so Back cannot return to a screen of the ended session.
        assertTrue(main.isFinishing());
    }
}
