/*
 * Checks the app's networking and current-user plumbing against the stub server without any
 * screen. Requests go through the Retrofit ApiService, which adds the token stored in preferences
 * and an app version header; answers arrive as beans whose apistatus and error fields the tests
 * read. The last test shows the current user is looked up in the Room database by the id held in
 * preferences.
 */
package com.obtalix.katims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.config2.CurrentUserProvider;
import app.config2.DbUser;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.obtalix.katims.db.AppDataBase;
import com.obtalix.katims.entity.CommonHttpBean;
import com.obtalix.katims.entity.LoginBean;
import com.obtalix.katims.network.ApiService;
import com.obtalix.katims.network.RetrofitManager;
import com.obtalix.katims.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    /**
     * Lower-case hex MD5, the form the server stores and compares passwords in.
     */
    private static String md5(String s) {
        return EncryptUtils.encryptMD5ToString(s).toLowerCase();
    }

    @Test
    public void requestCarriesTokenAndVersionAndAnswersAsBean() {
        StubServer server = TestServer.get();
        ApiService api = RetrofitManager.Companion.getInstance().getApiService();
        // An empty token makes the first calls go out without a session.
        SPUtils.getInstance("卡时代").put("sp_token", "");
        api.sendSmsCode("13800000001", 1).blockingFirst();
        String code = server.store.smsCodes.get("13800000001");
        // Status 200 means registration was accepted with the code the stub server recorded.
        assertEquals(200, api.register("13800000001", md5("abc123"), "", "", code).blockingFirst().apistatus);

        // Before signing in the server refuses a call that needs a token.
        assertEquals(501, api.logout().blockingFirst().apistatus);

        LoginBean login = api.login("13800000001", md5("abc123")).blockingFirst();
        assertEquals(200, login.apistatus);
        assertNotNull(login.merchant.id);
        SPUtils.getInstance("卡时代").put("sp_token", login.token);
        CommonHttpBean out = api.logout().blockingFirst();
        assertEquals(200, out.apistatus);
        // lastHeaders holds the headers of the latest request, so after logout they show the
        // stored token and the version header "58".
        assertEquals(login.token, server.lastHeaders.get("token"));
        assertEquals("58", server.lastHeaders.get("v"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        TestServer.get();
        ApiService api = RetrofitManager.Companion.getInstance().getApiService();
        LoginBean login = api.login("13800000099", md5("nope")).blockingFirst();
        // A refused sign-in still answers with status 200; the refusal travels as a non-empty
        // error message in the body.
        assertEquals(200, login.apistatus);
        assertTrue(login.error.length() > 0);
    }

    @Test
    public void savedUserIsTheCurrentUser() {
        DbUser user = new DbUser();
        user.setUserId("42");
        user.setAccount("13800000002");
        AppDataBase.Companion.getInstance().getDBUserDao().insertUser(user);
        // sp_cur_id selects which stored user counts as current.
        SPUtils.getInstance("卡时代").put("sp_cur_id", "42");
        assertEquals("13800000002", CurrentUserProvider.INSTANCE.getCurrentUser().getAccount());
        SPUtils.getInstance("卡时代").put("sp_cur_id", "7");
        // For an id with no stored row the provider gives a user with an empty account rather than
        // null.
        assertEquals("", CurrentUserProvider.INSTANCE.getCurrentUser().getAccount());
    }
}
