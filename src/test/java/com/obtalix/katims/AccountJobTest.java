/*
 * Runs the account and security screens under Robolectric against the stub server reached through
 * AppDriver's server(). Each screen is opened by tapping entries from the signed-in main screen,
 * and each test checks both what the views show and what the server's Store holds. Most tests
 * follow one order. They make a user with newUser and PWD, sign in through mainOf, and open
 * screens with open. They act through type, click and the dialog helpers, then wait with waitFor
 * for the asynchronous result before asserting.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.config.ApiConfig;
import app.config2.CurrentUserProvider;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.tool.AppToolKt;
import com.obtalix.katims.ui.BaseActivity;
import com.obtalix.katims.ui.WebViewActivity;
import com.obtalix.katims.ui.home.VideoActivity;
import com.obtalix.katims.ui.login.LoginActivity;
import com.obtalix.katims.ui.main.MainActivity;
import com.obtalix.katims.ui.mine.*;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The account and security screens, each opened from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * This is the login password that every test user here is created with and signs in with.
     */
    static final String PWD = "abc123";

    /** Signs the user in and waits for the mine tab's data. */
    static Activity mainOf(String phone) {
        Activity main = signIn(phone, PWD);
        // Waiting for a non-empty phone text on the mine tab makes later reads of that tab see
        // loaded data.
        waitFor(() -> text(main, R.id.UI_PhoneNumber).length() > 0);
        return main;
    }

    static Activity open(Activity from, int entry) {
        click(from, entry);
        return follow();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Store.User user(String phone) {
        // Users are keyed by phone number, so a user whose number changed is found only under the
        // new number, as phoneChangedOnTheIdentityPage checks.
        return server().store.users.get(phone);
    }

    static String code(String phone) {
        // This is null until the server has recorded a code for the number, which is why the tests
        // poll it with waitFor.
        return server().store.smsCodes.get(phone);
    }

    /** Taps the view showing this text in the dialog shown last. */
    static void tapInDialog(String label) {
        // Only the decor view of the latest dialog is searched. On failure, the message lists the
        // texts that dialogTexts saw.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("no " + label + " in " + dialogTexts(), v);
        v.performClick();
        idle();
    }

    static View find(View v, String label) {
        // The search is depth first and the first match wins. The whole text must equal the label,
        // so a label that only begins a longer text is not found.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps a row of a list screen. */
    static void tapRow(Activity a, int row) {
        RecyclerView rv = a.findViewById(R.id.UI_RecyclerView);
        // A RecyclerView has no child views until it is measured and laid out. A forced 1080×1920
        // pass creates the rows that fit, so getChildAt(row) finds the row at that visible
        // position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(row).performClick();
        idle();
    }

    /** A picture on the device, as the gallery hands back a file Uri. */
    static File picture() throws Exception {
        // nanoTime in the name keeps two pictures made in one test, such as front and back, from
        // landing in the same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + System.nanoTime() + ".png");
        // The picture is a 64×48 solid blue bitmap written as PNG. PNG ignores the quality value
        // of 100.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }

    static void pick(Activity a, int entry, File picture) {
        pick(a, entry, Uri.fromFile(picture));
    }

    /** Taps the entry, chooses the gallery where a chooser asks, and answers the system picker with the picture. */
    static void pick(Activity a, int entry, Uri picture) {
        // Granting the storage and camera permissions up front keeps a permission request from
        // getting in the way of the picker flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(a, entry);
        // Some entries show a chooser dialog first. Its gallery option is tapped only when that
        // text is on screen.
        if (dialogTexts().contains("从相册选择")) tapInDialog("从相册选择");
        ShadowActivity.IntentForResult started;
        // Skips over other activities started for a result until the ACTION_PICK one, whose intent
        // is needed to send the result back.
        do started = shadowOf(a).getNextStartedActivityForResult(); while (!Intent.ACTION_PICK.equals(started.intent.getAction()));
        // Also takes the pick intent out of the application's queue of started activities.
        while (!Intent.ACTION_PICK.equals(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction())) { }
        // Answers the way the system picker does, with RESULT_OK and the picture's Uri as the
        // data.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    /** The url Glide was asked to show in the view (the model of the request it keeps in a tag). */
    static Object shown(Activity a, int id) throws Exception {
        // Reflection reads View's private mKeyedTags. The first SingleRequest among its values
        // yields the model field, and null is returned when no such request is attached.
        java.lang.reflect.Field tags = View.class.getDeclaredField("mKeyedTags");
        tags.setAccessible(true);
        android.util.SparseArray<?> all = (android.util.SparseArray<?>) tags.get(a.findViewById(id));
        for (int i = 0; all != null && i < all.size(); i++) {
            if (!(all.valueAt(i) instanceof com.bumptech.glide.request.SingleRequest)) continue;
            java.lang.reflect.Field model = com.bumptech.glide.request.SingleRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            return model.get(all.valueAt(i));
        }
        return null;
    }

    static List<String> uploads(Store.User u) {
        // The key set is streamed while holding the store's lock. Only keys with this user's id
        // prefix are kept, and sorting by name gives the fixed order that the real-name test reads
        // as front, then back.
        synchronized (server().store) {
            return server().store.uploads.keySet().stream().filter(k -> k.startsWith("upload/" + u.id + "-")).sorted().collect(Collectors.toList());
        }
    }

    static void assertJpegOf(File picked, String upload) throws Exception {
        byte[] sent = server().store.uploads.get(upload);
        // The upload must begin with 0xFF 0xD8, the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), sent); // compressed over the picked file, as the code does
    }

    @Test
    public void settingsShowPhoneAndVersionOpenPrivacyAndSignOut() {
        String phone = newUser(PWD, "");
        Activity main = mainOf(phone);
        Activity settings = open(main, R.id.UI_Setting);
        // An 11-digit number keeps characters 0 to 2, then four stars, then characters 7 to 10.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(settings, R.id.UI_PhoneNumber));
        assertEquals("5.8", text(settings, R.id.UI_VersionName));

        Activity privacy = open(settings, R.id.UI_Protocol);
        assertTrue(privacy instanceof WebViewActivity);
        assertEquals("隐私协议", text(privacy, R.id.UI_Title));
        // The privacy page must load the secret url from ApiConfig, read through the web view's
        // shadow.
        assertEquals(ApiConfig.INSTANCE.getSecretUrl(), shadowOf((android.webkit.WebView) privacy.findViewById(R.id.UI_WebView)).getLastLoadedUrl());

        // The token is read before logout so the test can check afterwards that the server no
        // longer maps it to a user.
        String token = com.blankj.utilcode.util.SPUtils.getInstance("卡时代").getString("sp_token");
        click(settings, R.id.UI_Logout);
        // Logout asks first. Only after confirm does the app move on to LoginActivity.
        assertTrue(dialogTexts().contains("即将安全退出"));
        confirm();
        assertTrue(follow() instanceof LoginActivity);
        assertNull(server().store.userOfToken(token));
    }

    @Test
    public void changedLoginPasswordIsTheOnlyOneThatSignsIn() {
        String phone = newUser(PWD, "");
        Activity pwd = open(open(mainOf(phone), R.id.UI_Setting), R.id.UI_Pwd);
        type(pwd, R.id.UI_OldPwdEdit, PWD);
        type(pwd, R.id.UI_NewPwdEdit, "xyz789");
        type(pwd, R.id.UI_NewRepPwdEdit, "xyz789");
        click(pwd, R.id.UI_Submit);
        // The screen finishing is taken as the sign that the server accepted the change.
        waitFor(pwd::isFinishing);

        // A new LoginActivity is built directly, so the old password goes through the real sign-in
        // form and must bring up the error dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.UI_Account, phone);
        type(login, R.id.UI_PwdEdit, PWD);
        click(login, R.id.UI_Confirm);
        waitFor(() -> dialogTexts().contains("账号或密码错误"));
        assertTrue(signIn(phone, "xyz789") instanceof MainActivity);
    }

    @Test
    public void tradePasswordSetWithOwnPhoneCodeIsAcceptedByThePayDialogAndAnotherRefused() {
        String phone = newUser(PWD, "");
        signIn(phone, PWD);
        // Real-name verification and card binding are done through the API rather than the
        // screens, and each expects an empty error.
        assertEquals("", api().realNameAuth("张三", idCard("11010519900230")).blockingFirst().error);
        assertEquals("", api().bindCard("13912345678", 1, "6222021234567890123", "debit", "", "", "").blockingFirst().error);
        // Adds 25 in earnings so that the later withdrawal of 20 stays within them.
        synchronized (server().store) { user(phone).addIncome("SY_F", 25, "13900000000"); } // earnings a friend brought
        Activity main = mainOf(phone); // signs in again, as after real-name verification
        // checkTransPW is false while no trade password is set, and it is checked again as true
        // once the screen has saved one.
        assertFalse(AppToolKt.checkTransPW((BaseActivity) main));

        Activity tp = open(open(main, R.id.UI_Setting), R.id.UI_TradersPwd);
        // The trade-password screen shows the account's own phone, and the code goes to that
        // number.
        assertEquals(phone, text(tp, R.id.UI_NameEdit));
        click(tp, R.id.UI_GetVCode);
        waitFor(() -> code(phone) != null);
        type(tp, R.id.UI_VCode, code(phone));
        type(tp, R.id.UI_Pwd, "135790");
        type(tp, R.id.UI_RepetitionPwd, "135790");
        click(tp, R.id.UI_Submit);
        waitFor(tp::isFinishing);
        // The server keeps the md5 of the trade password, so the typed digits are compared after
        // hashing.
        assertEquals(md5("135790"), user(phone).tradePassword);
        assertTrue(AppToolKt.checkTransPW((BaseActivity) main));

        Activity cash = open(main, R.id.UI_Cash);
        type(cash, R.id.UI_TXMoney, "20");
        click(cash, R.id.UI_Submit);
        // A wrong password must bring up the error dialog and leave the cash screen open. After
        // confirm, a second submit with the right password finishes the screen and records 20
        // withdrawn.
        enterPayPassword("246802");
        waitFor(() -> dialogTexts().contains("交易密码错误"));
        confirm();
        click(cash, R.id.UI_Submit);
        enterPayPassword("135790");
        waitFor(cash::isFinishing);
        assertEquals(20.0, user(phone).withdrawn, 0.001);
    }

    static void enterPayPassword(String pwd) {
        // Keys are found by their digit tags in the latest dialog's keypad, the same tags
        // PayPassView wires. The sixth tap completes the entry.
        View pad = ShadowDialog.getLatestDialog().findViewById(R.id.core_pay_keypad);
        for (char c : pwd.toCharArray()) pad.findViewWithTag(String.valueOf(c)).performClick();
        idle();
    }

    @Test
    public void phoneChangedWithCodesToOldAndNewNumberThenNewNumberSignsIn() {
        String phone = newUser(PWD, "");
        String next = newPhone();
        Activity acc = open(open(mainOf(phone), R.id.UI_Setting), R.id.UI_Phone);
        assertTrue(acc instanceof AccountsActivity);
        assertEquals(phone, text(acc, R.id.UI_OldPhoneText));
        click(acc, R.id.UI_GetOldVCode);
        waitFor(() -> code(phone) != null);
        type(acc, R.id.UI_NewPhoneText, next);
        click(acc, R.id.UI_GetNewVCode);
        waitFor(() -> code(next) != null);
        type(acc, R.id.UI_OldVCodeEdit, code(phone));
        type(acc, R.id.UI_NewVCodeEdit, code(next));
        click(acc, R.id.UI_Submit);
        // UI_Page0 becoming visible marks the end of the change.
        waitFor(() -> acc.findViewById(R.id.UI_Page0).getVisibility() == View.VISIBLE);
        // Going back from there leads to LoginActivity, after which the new number signs in and
        // becomes the current account.
        click(acc, R.id.UI_Back);
        assertTrue(follow() instanceof LoginActivity);
        Activity again = mainOf(next);
        assertEquals(next, CurrentUserProvider.INSTANCE.getCurrentUser().getAccount());
        // A second change within the same calendar month is refused with a toast, read through
        // AccountRulesTest.toast.
        click(open(again, R.id.UI_Setting), R.id.UI_Phone); // once a calendar month
        assertEquals("一个自然月内只能修改一次。", AccountRulesTest.toast());
    }

    @Test
    public void phoneChangedOnTheIdentityPage() {
        String phone = newUser(PWD, "");
        signIn(phone, PWD);
        String id = idCard("11010519900230");
        assertEquals("", api().realNameAuth("李四", id).blockingFirst().error);
        assertEquals("", api().bindCard("13912345678", 1, "6222029876543210", "debit", "", "", "").blockingFirst().error);
        String next = newPhone();
        Activity acc = open(open(mainOf(phone), R.id.UI_Setting), R.id.UI_Phone);
        // UI_Skip2 leads to the path that checks the name, id card, bank card and bank phone
        // instead of a code sent to the old number.
        click(acc, R.id.UI_Skip2);
        type(acc, R.id.UI_NameEdit, "李四");
        type(acc, R.id.UI_IDCardEdit, id);
        type(acc, R.id.UI_BankNumberEdit, "6222029876543210");
        type(acc, R.id.UI_BankPhoneEdit, "13912345678");
        type(acc, R.id.UI_NewPhoneText2, next);
        click(acc, R.id.UI_GetNewVCode2);
        waitFor(() -> code(next) != null);
        type(acc, R.id.UI_NewVCodeEdit2, code(next));
        click(acc, R.id.UI_Submit2);
        waitFor(() -> acc.findViewById(R.id.UI_Page0).getVisibility() == View.VISIBLE);
        // The store moves the user to the new number and drops the old key.
        assertEquals(next, user(next).phone);
        assertNull(user(phone));
    }

    @Test
    public void switchAccountOpensSignInForTheChosenAccount() {
        String first = newUser(PWD, "");
        String second = newUser(PWD, "");
        signIn(first, PWD);
        Activity change = open(open(mainOf(second), R.id.UI_Setting), R.id.UI_changeAcc);
        assertTrue(change instanceof ChangeAccActivity);
        tapRow(change, 1); // the account in use comes first
        // The confirm dialog names the chosen account, masked after its first three digits.
        assertTrue(dialogTexts().contains("切换到" + first.substring(0, 3) + "****"));
        tapInDialog("切换");
        Activity login = follow();
        assertEquals(first, text(login, R.id.UI_Account)); // the chosen account is filled in
        type(login, R.id.UI_PwdEdit, PWD);
        click(login, R.id.UI_Confirm);
        assertTrue(follow() instanceof MainActivity);
        assertEquals(first, CurrentUserProvider.INSTANCE.getCurrentUser().getAccount());
    }

    @Test
    public void realNameVerifiedWithBothCardSidesThenCheckRealNamePasses() throws Exception {
        String phone = newUser(PWD, "");
        Activity main = mainOf(phone);
        // Before verification, checkRealName is false and the mine tab shows 未认证. That same view
        // is the entry to RealNameActivity.
        assertFalse(AppToolKt.checkRealName((BaseActivity) main));
        waitFor(() -> text(main, R.id.UI_RealNameState).equals("未认证"));
        Activity rn = open(main, R.id.UI_RealNameState);
        assertTrue(rn instanceof RealNameActivity);
        File front = picture(), back = picture();
        pick(rn, R.id.UI_CardZ, front);
        // Waiting for each upload before the next pick lets index 0 stand for the front and index
        // 1 for the back.
        waitFor(() -> uploads(user(phone)).size() == 1);
        pick(rn, R.id.UI_CardF, back);
        waitFor(() -> uploads(user(phone)).size() == 2);
        assertJpegOf(front, uploads(user(phone)).get(0));
        assertJpegOf(back, uploads(user(phone)).get(1));
        // The name field must still be empty, so the test types the name and id itself.
        assertEquals("", text(rn, R.id.UI_NameEdit)); // nothing was read off the card
        type(rn, R.id.UI_NameEdit, "王五");
        String id = idCard("11010519900230");
        type(rn, R.id.UI_IDCardEdit, id);
        click(rn, R.id.UI_Submit);
        // After success, the 去登录 button leads to sign-in, and checkRealName and the stored id card
        // are then checked on the new session.
        waitFor(() -> dialogTexts().contains("恭喜你，认证成功"));
        tapInDialog("去登录");
        assertTrue(follow() instanceof LoginActivity);
        Activity again = signIn(phone, PWD);
        assertTrue(AppToolKt.checkRealName((BaseActivity) again));
        assertEquals(id, user(phone).idCard);
    }

    @Test
    public void avatarUploadedShowsAndTheMineTabHasItAfterARefresh() throws Exception {
        String phone = newUser(PWD, "");
        MainActivity main = (MainActivity) mainOf(phone);
        Activity av = open(main, R.id.UI_Avatar);
        assertTrue(av instanceof AvatarActivity);
        File picked = picture();
        pick(av, R.id.UI_Album, picked);
        // The server stores the new avatar url once the upload is handled. The main screen must
        // still show the old one until it refreshes.
        waitFor(() -> !user(phone).avatar.isEmpty());
        assertJpegOf(picked, uploads(user(phone)).get(0));
        idle();
        assertEquals(user(phone).avatar, shown(av, R.id.UI_Avatar));
        assertNotEquals(user(phone).avatar, shown(main, R.id.UI_Avatar));

        main.refreshData();
        // refreshData reloads the current user, and the wait ends once CurrentUserProvider holds
        // the new avatar.
        waitFor(() -> user(phone).avatar.equals(CurrentUserProvider.INSTANCE.getCurrentUser().getAvatar()));
        assertEquals(user(phone).avatar, shown(main, R.id.UI_Avatar));
        Activity again = open(main, R.id.UI_Avatar);
        // Reopening the avatar screen passes the new url in the avatarUrl extra.
        assertEquals(user(phone).avatar, again.getIntent().getStringExtra("avatarUrl"));
    }

    @Test
    public void securityTalksOpenPhotoOrVideoByTypeAndHelpCentreShowsTheHelpPage() {
        Activity main = mainOf(newUser(PWD, ""));
        Activity info = open(main, R.id.UI_SecurityInfo);
        // At least three rows are needed because rows 0 and 2 are tapped. Row 0 opens
        // PhotoActivity and row 2 opens VideoActivity, each following its row's type.
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.UI_RecyclerView)).getAdapter().getItemCount() >= 3);
        tapRow(info, 0);
        Activity photo = follow();
        assertTrue(photo instanceof PhotoActivity);
        assertTrue(photo.getIntent().getStringExtra("url").endsWith("/img/safe1_detail.png"));
        tapRow(info, 2);
        Activity video = follow();
        assertTrue(video instanceof VideoActivity);
        assertEquals("https://www.service.example/video/safe.mp4", video.getIntent().getStringExtra("url"));

        Activity help = open(main, R.id.UI_Help);
        assertTrue(help instanceof HelpCenterActivity);
        // The help entry passes the help address, which HelpCenterActivity loads into its web
        // view.
        assertEquals("https://www.service.example/help", shadowOf((android.webkit.WebView) help.findViewById(R.id.UI_WebView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackWithAPictureIsKeptByTheServer() throws Exception {
        String phone = newUser(PWD, "");
        Activity review = open(open(mainOf(phone), R.id.UI_Setting), R.id.UI_Review);
        assertTrue(review instanceof ReviewActivity);
        File picked = picture();
        pick(review, R.id.UI_Img, picked);
        // The picture uploads as soon as it is picked, before submit, and idle lets the upload's
        // result reach the screen.
        waitFor(() -> uploads(user(phone)).size() == 1);
        idle();
        type(review, R.id.UI_EditText, "还款提醒能否提前一天");
        click(review, R.id.UI_Submit);
        waitFor(review::isFinishing);
        // The newest feedback is the last entry. Its imgUrl must end with this user's upload key.
        Map<String, Object> last = server().store.feedback.get(server().store.feedback.size() - 1);
        assertEquals(phone, last.get("phone"));
        assertEquals("还款提醒能否提前一天", last.get("content"));
        assertTrue(((String) last.get("imgUrl")).endsWith(uploads(user(phone)).get(0)));
    }
}
