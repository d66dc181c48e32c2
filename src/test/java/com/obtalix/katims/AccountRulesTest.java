/*
 * Checks that the account and security screens refuse bad input and leave the server unchanged.
 * Each test signs up a fresh user through the API, opens the screen from that user's main
 * activity, then types or picks input and taps submit. It then compares the last toast or dialog
 * text and reads the server's user record. Checks made on the device show as toasts that can be
 * read right after the click. Refusals from the server arrive later as dialog text, so they are
 * awaited with waitFor. Every test makes its own user, so the tests don't depend on each other's
 * order.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AccountJobTest.*;
import static com.obtalix.katims.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import com.blankj.utilcode.util.SPUtils;
import com.obtalix.katims.tool.AppToolKt;
import com.obtalix.katims.ui.BaseActivity;
import com.obtalix.katims.ui.mine.ReviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account and security screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /** The text of the toast shown last (utilcode puts it into the toast's own view). */
    static String toast() {
        // Idles first, so that a toast posted to the main looper after the click exists before it
        // is read.
        idle();
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // Robolectric records text only for toasts made from text. A toast built on its own view
        // has none there, so the text is read from that view's android.R.id.message TextView.
        // Returns null when no toast was shown at all.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginPasswordNeedsTheOldOneAndTheSameNewOneTwice() {
        String phone = newUser(PWD, "");
        String before = user(phone).password;
        Activity pwd = open(open(mainOf(phone), R.id.UI_Setting), R.id.UI_Pwd);
        type(pwd, R.id.UI_NewPwdEdit, "xyz789");
        type(pwd, R.id.UI_NewRepPwdEdit, "xyz789");
        click(pwd, R.id.UI_Submit);
        // The old-password field is still empty, so the screen stops before sending anything and
        // the toast is there at once. The empty check comes before the match check.
        assertEquals("原密码不能为空", toast());
        type(pwd, R.id.UI_OldPwdEdit, PWD);
        type(pwd, R.id.UI_NewRepPwdEdit, "xyz780");
        click(pwd, R.id.UI_Submit);
        // The old password is now filled, but the repeat differs from the new password in its last
        // character, so the match check fires.
        assertEquals("两次新密码输入不一致", toast());
        type(pwd, R.id.UI_OldPwdEdit, "wrong1");
        type(pwd, R.id.UI_NewRepPwdEdit, "xyz789");
        click(pwd, R.id.UI_Submit);
        // A wrong old password passes every local check and only the server refuses it. That
        // refusal shows as a dialog, not a toast, so it needs waiting for.
        waitFor(() -> dialogTexts().contains("原密码错误"));
        assertFalse(pwd.isFinishing());
        // The stored password still equals the one read before any attempt, so no refused submit
        // changed it.
        assertEquals(before, user(phone).password);
    }

    @Test
    public void tradePasswordNeedsMatchingPasswordsAndTheCodeSentToTheOwnPhone() {
        String phone = newUser(PWD, "");
        Activity main = mainOf(phone);
        Activity tp = open(open(main, R.id.UI_Setting), R.id.UI_TradersPwd);
        click(tp, R.id.UI_GetVCode);
        waitFor(() -> code(phone) != null);
        // Five digits: the screen requires exactly six and checks this before comparing the two
        // passwords.
        type(tp, R.id.UI_VCode, "12345");
        type(tp, R.id.UI_Pwd, "135790");
        type(tp, R.id.UI_RepetitionPwd, "135790");
        click(tp, R.id.UI_Submit);
        assertEquals("验证码必须是6位数字", toast());
        type(tp, R.id.UI_VCode, code(phone));
        type(tp, R.id.UI_RepetitionPwd, "135791");
        click(tp, R.id.UI_Submit);
        assertEquals("两次交易密码输入不一致", toast());
        // Makes a six-digit code that is surely not the one sent: 999999, or 999998 when the real
        // code happens to be 999999.
        String wrong = code(phone).equals("999999") ? "999998" : "999999";
        type(tp, R.id.UI_VCode, wrong);
        type(tp, R.id.UI_RepetitionPwd, "135790");
        click(tp, R.id.UI_Submit);
        waitFor(() -> dialogTexts().contains("验证码错误"));
        assertFalse(tp.isFinishing());
        // After the refused code, the server keeps an empty trade password and the local flag
        // stays false.
        assertEquals("", user(phone).tradePassword);
        assertFalse(SPUtils.getInstance("卡时代").getBoolean("sp_trans_pw_status"));
        // With no trade password set, checkTransPW is expected to return false and show the prompt
        // dialog that the next line looks for.
        assertFalse(AppToolKt.checkTransPW((BaseActivity) main));
        assertTrue(dialogTexts().contains("您还没有设置交易密码"));
    }

    @Test
    public void phoneChangeRefusesAWrongOldCodeAndTheSameNumber() {
        String phone = newUser(PWD, "");
        Activity acc = open(open(mainOf(phone), R.id.UI_Setting), R.id.UI_Phone);
        String next = newPhone();
        click(acc, R.id.UI_GetOldVCode);
        type(acc, R.id.UI_NewPhoneText, next);
        click(acc, R.id.UI_GetNewVCode);
        // Codes are requested for both the old and the new number. Waiting until both exist on the
        // server ensures each is stored before it is typed.
        waitFor(() -> code(phone) != null && code(next) != null);
        // Only the old number's code is wrong, so the refusal names the old number's code.
        type(acc, R.id.UI_OldVCodeEdit, code(phone).equals("999999") ? "999998" : "999999");
        type(acc, R.id.UI_NewVCodeEdit, code(next));
        click(acc, R.id.UI_Submit);
        waitFor(() -> dialogTexts().contains("原手机号验证码错误"));
        // The user under the old number is still on the server, so the number was not changed.
        assertNotNull(user(phone));

        // Leads to the identity page's own new-number field. Entering the account's current number
        // there is refused by a toast before any code is requested.
        click(acc, R.id.UI_Skip2);
        type(acc, R.id.UI_NewPhoneText2, phone);
        click(acc, R.id.UI_GetNewVCode2);
        assertEquals("新旧号码不能相同", toast());
        acc.onBackPressed(); // back from the identity page goes to the code page
        // Page1 visible and the activity not finishing show that back stepped between pages
        // instead of closing the screen.
        assertEquals(android.view.View.VISIBLE, acc.findViewById(R.id.UI_Page1).getVisibility());
        assertFalse(acc.isFinishing());
    }

    @Test
    public void realNameNeedsBothSidesThenNameAndAValidNumber() throws Exception {
        String phone = newUser(PWD, "");
        Activity main = mainOf(phone);
        Activity rn = open(main, R.id.UI_RealNameState);
        // Submit reports the first missing item in this order: front photo, back photo, name, then
        // ID number.
        click(rn, R.id.UI_Submit);
        assertEquals("请上传身份证正面照", toast());
        pick(rn, R.id.UI_CardZ, picture());
        // Each pick uploads the picture. The server's upload count confirms it arrived before the
        // next submit.
        waitFor(() -> uploads(user(phone)).size() == 1);
        click(rn, R.id.UI_Submit);
        assertEquals("请上传身份证反面照", toast());
        pick(rn, R.id.UI_CardF, picture());
        waitFor(() -> uploads(user(phone)).size() == 2);
        // Lets the answer to the second upload settle on the main looper before submitting again.
        idle();
        click(rn, R.id.UI_Submit);
        assertEquals("姓名不能为空", toast());
        type(rn, R.id.UI_NameEdit, "赵六");
        String id = idCard("11010519900230");
        // idCard gives a number with a correct check digit. Replacing the last character ('0'
        // becomes '1', anything else becomes '0') always makes the check digit wrong, so the
        // number fails the format check.
        type(rn, R.id.UI_IDCardEdit, id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0'));
        click(rn, R.id.UI_Submit);
        waitFor(() -> dialogTexts().contains("身份证号码格式不正确"));
        // The refused number leaves the user unverified on the server.
        assertFalse(user(phone).realName);
    }

    @Test
    public void avatarPickIsNotStartedWithoutStoragePermission() {
        Activity main = mainOf(newUser(PWD, ""));
        Activity av = open(main, R.id.UI_Avatar);
        // Storage is denied after the screen opens, so the album tap must start no activity: no
        // intent is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(av, R.id.UI_Album);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        mainOf(newUser(PWD, ""));
        // Counts the stored feedback first, so feedback left by other tests does not affect the
        // comparison.
        int kept = server().store.feedback.size();
        Activity review = Robolectric.buildActivity(ReviewActivity.class).setup().get();
        click(review, R.id.UI_Submit);
        assertEquals("请填写反馈内容", toast());
        idle();
        assertEquals(kept, server().store.feedback.size());
        assertFalse(review.isFinishing());
        // Both storage and camera are denied here, so tapping the picture entry must not open the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(review, R.id.UI_Img);
        assertFalse(dialogTexts().contains("选择反馈图片")); // no picture chooser without the permissions
    }

    @Test
    public void aPictureThatCannotBeMadeAFileEndsTheLoadingOfAvatarRealNameAndFeedback() {
        Activity main = mainOf(newUser(PWD, ""));
        android.net.Uri cloud = android.net.Uri.parse("content://com.example.cloud/picture/1"); // no file behind it here
        // Waits for the real-name label to load with the unverified text before the real-name
        // screen is opened from it.
        waitFor(() -> text(main, R.id.UI_RealNameState).equals("未认证"));
        Activity[] screens = {open(main, R.id.UI_Avatar), open(main, R.id.UI_RealNameState), Robolectric.buildActivity(ReviewActivity.class).setup().get()};
        int[] entries = {R.id.UI_Album, R.id.UI_CardZ, R.id.UI_Img};
        // On each screen, picking the URI opens a loading dialog. The test passes only if that
        // dialog closes within waitFor's 30-second limit.
        for (int i = 0; i < screens.length; i++) {
            pick(screens[i], entries[i], cloud);
            android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
        }
    }
}
