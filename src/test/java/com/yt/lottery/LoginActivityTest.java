/*
 * Drives LoginActivity through its form: logIn types a mobile and password, clicks the button and
 * settles, so the backend's callbacks have run before the asserts. The test object subscribes
 * itself to the default EventBus to catch EventLoginSuccess, and tearDown unregisters it so that
 * no subscriber carries over into the next test. Accounts are made with AppTestHelper.signUp and
 * then logged out, so the screen starts logged out while the backend already knows the user.
 */
package com.yt.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import event.EventLoginSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ui.activities.LoginActivity;
import user.UserConfig;

/** The login screen: its checks before the request, the backend's answers and a success. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set by onLoginSuccess; it stays null when no success event was posted during the test.
     */
    private EventLoginSuccess loginEvent;

    @Subscribe
    public void onLoginSuccess(EventLoginSuccess event) {
        loginEvent = event;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void successPostsTheEventAndCloses() {
        AppTestHelper.signUp("13800000002", "secret1");
        UserConfig.INSTANCE.logout();
        // Registered after the setup sign-up and logout, so loginEvent reflects only what the
        // screen itself posts.
        EventBus.getDefault().register(this);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13800000002", "secret1");
        assertNotNull(loginEvent);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", UserConfig.INSTANCE.getCurrentUser().getUsername());
        // A successful login both stores the user in UserConfig and closes the screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        EventBus.getDefault().register(this);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.inputMobile);
        EditText password = login.findViewById(R.id.inputPassword);
        // no user exists, so a request that went out would answer 找不到用户
        logIn(login, "1380000000", "secret1");
        // Ten digits fail the mobile check, and the password is not flagged, so the mobile check
        // alone stops the request.
        assertEquals("输入有效的手机号码", mobile.getError());
        assertNull(password.getError());
        // Five characters fall below the 6 to 18 range. The error is cleared before the next try,
        // so seeing the same text after 19 characters proves the upper bound is checked too.
        logIn(login, "13800000002", "12345");
        assertEquals("在6到18个字母数字字符之间", password.getError());
        password.setError(null);
        logIn(login, "13800000002", "1234567890123456789");
        assertEquals("在6到18个字母数字字符之间", password.getError());
        // No toast, an enabled button and a hidden progress dialog show that none of the bad
        // inputs reached a request.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(login.getProgressDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With valid input but no active network, the screen toasts the no-network text and
        // neither logs in nor closes.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(login, "13800000002", "secret1");
        assertEquals("当前网络不可用，请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(loginEvent);
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnknownUserGiveTheirMessages() {
        AppTestHelper.signUp("13800000002", "secret1");
        UserConfig.INSTANCE.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The backend's wrong-password and unknown-user answers each map to their own toast. After
        // the first, the button is enabled again and the progress dialog hidden, so a retry is
        // possible.
        logIn(login, "13800000002", "secret2");
        assertEquals("用户名和密码不匹配", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(login.getProgressDialog().isShowing());
        logIn(login, "13900000002", "secret1");
        assertEquals("找不到用户", ShadowToast.getTextOfLatestToast());
        assertFalse(UserConfig.INSTANCE.isLogin());
        assertFalse(login.isFinishing());
    }

    /**
     * Uses a click rather than a direct call, so the screen's own input checks run; settle lets
     * the background login and its callbacks finish before the caller asserts.
     */
    private static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.inputMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        AppTestHelper.settle();
    }
}
