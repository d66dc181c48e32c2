package com.obtalix.katims;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.blankj.utilcode.util.EncryptUtils;
import com.obtalix.katims.network.ApiService;
import com.obtalix.katims.network.RetrofitManager;
import com.obtalix.katims.stubserver.StubServer;
import com.obtalix.katims.ui.login.LoginActivity;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user would: signs in through LoginActivity and follows started screens. */
public final class AppDriver {
    private static int nextPhone = 0;

    public static StubServer server() {
        return TestServer.get();
    }

    public static ApiService api() {
        server();
        return RetrofitManager.Companion.getInstance().getApiService();
    }

    public static String md5(String s) {
        return EncryptUtils.encryptMD5ToString(s).toLowerCase();
    }

    /** A new phone number, different in each call of the run. */
    public static synchronized String newPhone() {
        return String.format("139%08d", (int) (System.nanoTime() % 10000000L) * 10 + (nextPhone++ % 10));
    }

    /** Registers a user on the server through the API (SMS code read from the server). */
    public static String newUser(String password, String inviter) {
        String phone = newPhone();
        api().sendSmsCode(phone, 1).blockingFirst();
        String code = server().store.smsCodes.get(phone);
        api().register(phone, md5(password), inviter, "", code).blockingFirst();
        return phone;
    }

    /** Signs in through LoginActivity and returns the main screen it opens. */
    public static Activity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.UI_Account, phone);
        type(login, R.id.UI_PwdEdit, password);
        click(login, R.id.UI_Confirm);
        return follow();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Waits for the next screen that the app starts, then builds it from the app's intent. */
    public static Activity follow() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(type, next[0]).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; dialog: " + dialogTexts() + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    /** Lets pending network answers arrive and the main looper settle. */
    public static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int nextId = (int) (System.nanoTime() % 1000);

    /**
     * A valid 18-digit ID number (GB 11643 check digit) whose first 14 digits (region and birth
     * date) are given, new in each call of the run: the server refuses a number already in use.
     */
    public static synchronized String idCard(String regionAndBirth) {
        String body = regionAndBirth + String.format("%03d", nextId++ % 1000);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Taps the confirm button of the ConfirmPopupView shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.core_confirm_ok).performClick();
        idle();
    }

    /** All the texts shown in a view tree, joined by newlines. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    /** The texts of the dialog (popup) shown last, or "" when none is showing. */
    public static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private AppDriver() {}
}
