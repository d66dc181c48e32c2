/*
 * Signs a new user in through the login screen and checks what success leaves behind: a non-empty
 * sp_token in the 卡时代 preferences, and a current user whose account equals the phone. It also
 * checks that a wrong password keeps LoginActivity open and shows the server's 账号或密码错误 text in a
 * dialog.
 */
package com.obtalix.katims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.config2.CurrentUserProvider;
import com.blankj.utilcode.util.SPUtils;
import com.obtalix.katims.ui.login.LoginActivity;
import com.obtalix.katims.ui.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInStoresTokenAndUserAndOpensMain() {
        String phone = AppDriver.newUser("abc123", "");
        Activity main = AppDriver.signIn(phone, "abc123");
        assertTrue(main instanceof MainActivity);
        assertTrue(SPUtils.getInstance("卡时代").getString("sp_token").length() > 0);
        assertEquals(phone, CurrentUserProvider.INSTANCE.getCurrentUser().getAccount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        String phone = AppDriver.newUser("abc123", "");
        // LoginActivity is built directly instead of through signIn, so the failed attempt can be
        // watched on that screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.type(login, R.id.UI_Account, phone);
        AppDriver.type(login, R.id.UI_PwdEdit, "wrong1");
        AppDriver.click(login, R.id.UI_Confirm);
        AppDriver.waitFor(() -> AppDriver.dialogTexts().contains("账号或密码错误"));
        assertTrue(!login.isFinishing());
    }
}
