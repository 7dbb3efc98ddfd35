/*
 * Exercises SignUpActivity under Robolectric. It covers field validation that stops before any
 * request, the offline toast, the messages for an already registered mobile or email, and a full
 * sign-up. A successful sign-up logs in, posts EventLoginSuccess and makes the launching
 * LoginActivity finish. The test object subscribes to the default EventBus only in the success
 * test and is unregistered after each test. The submit helper fills all four fields and clicks the
 * same button, so every case goes through one path.
 */
package com.yt.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ui.activities.LoginActivity;
import ui.activities.SignUpActivity;
import user.UserConfig;

/** The sign-up screen, opened from the login screen: its checks, the backend's answers, a success. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * Set by onLoginSuccess; it stays null in tests that do not register the subscriber.
     */
    private EventLoginSuccess loginEvent;

    /**
     * Uses EventBus's default posting thread mode, so the field is set on the posting thread
     * before submit returns.
     */
    @Subscribe
    public void onLoginSuccess(EventLoginSuccess event) {
        loginEvent = event;
    }

    @After
    public void tearDown() {
        // Unregistering after each test keeps a subscriber from one test out of the events of the
        // next.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void successLogsInAndClosesTheLoginScreenToo() {
        EventBus.getDefault().register(this);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.linkSignup).performClick();
        // The login screen starts sign-up for a result, and that result is what lets it close
        // itself below.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), started.intent.getComponent().getClassName());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started.intent).setup().get();
        submit(signUp, "wang@mail.com", "13800000003", "secret1", "secret1");
        assertNotNull(loginEvent);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The mobile number becomes the username, and the email is stored as the user's email.
        assertEquals("13800000003", UserConfig.INSTANCE.getCurrentUser().getUsername());
        assertEquals("wang@mail.com", UserConfig.INSTANCE.getCurrentUser().getEmail());
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // Robolectric does not deliver the result by itself, so it is handed back here; receiving
        // RESULT_OK finishes the login screen as well.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void eachFieldIsCheckedBeforeAnyRequest() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The address has no dot after the @ and is refused; the mobile field shows no error, so
        // only the failing field is marked.
        submit(signUp, "wang@mail", "13800000003", "secret1", "secret1");
        assertEquals("请输入有效的邮箱地址", error(signUp, R.id.inputCode));
        assertNull(error(signUp, R.id.inputMobile));
        // A ten-digit number starting with 2 fails the mobile check.
        submit(signUp, "wang@mail.com", "2380000000", "secret1", "secret1");
        assertEquals("请输入有效的手机号码", error(signUp, R.id.inputMobile));
        // Five characters, one below the six-to-eighteen range.
        submit(signUp, "wang@mail.com", "13800000003", "12345", "12345");
        assertEquals("在6到18个字母数字字符之间", error(signUp, R.id.inputPassword));
        submit(signUp, "wang@mail.com", "13800000003", "secret1", "secret2");
        assertEquals("两次密码不一致", error(signUp, R.id.inputReEnterPassword));
        // No toast after four refused submits means none of them reached the backend, and submit
        // stays enabled for another try.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(UserConfig.INSTANCE.isLogin());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes an otherwise valid form stop at the offline toast,
        // without logging in.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(signUp, "wang@mail.com", "13800000003", "secret1", "secret1");
        assertEquals("当前网络不可用，请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(UserConfig.INSTANCE.isLogin());
    }

    @Test
    public void takenMobileAndTakenEmailGiveTheirMessages() {
        // The first sign-up registers this mobile and email, and logout then leaves the second
        // screen starting without a session.
        submit(Robolectric.buildActivity(SignUpActivity.class).setup().get(),
                "wang@mail.com", "13800000003", "secret1", "secret1");
        UserConfig.INSTANCE.logout();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Same mobile with a new email gives the username-taken message.
        submit(signUp, "li@mail.com", "13800000003", "secret1", "secret1");
        assertEquals("用户名已经被占用", ShadowToast.getTextOfLatestToast());
        // A new mobile with the first email gives the email-taken message.
        submit(signUp, "wang@mail.com", "13900000003", "secret1", "secret1");
        assertEquals("电子邮箱地址已经被占用", ShadowToast.getTextOfLatestToast());
        // After a refused request, the button is enabled again, the progress dialog is dismissed,
        // and the screen stays open.
        assertTrue(signUp.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(signUp.getProgressDialog().isShowing());
        assertFalse(UserConfig.INSTANCE.isLogin());
        assertFalse(signUp.isFinishing());
    }

    /**
     * Reads a field's error and then clears it, so an error left by one submit cannot satisfy a
     * later check on the same field.
     */
    private static CharSequence error(SignUpActivity signUp, int id) {
        EditText input = signUp.findViewById(id);
        CharSequence error = input.getError();
        input.setError(null);
        return error;
    }

    private static void submit(SignUpActivity signUp, String email, String mobile, String password,
            String again) {
        ((EditText) signUp.findViewById(R.id.inputCode)).setText(email);
        ((EditText) signUp.findViewById(R.id.inputMobile)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.inputPassword)).setText(password);
        ((EditText) signUp.findViewById(R.id.inputReEnterPassword)).setText(again);
        // All four fields are set before each click, so a call replaces every value from the
        // previous one.
        signUp.findViewById(R.id.btnSubmit).performClick();
        AppTestHelper.settle();
    }
}
