/*
 * Exercises the 我的 tab of MainActivity: openMine clicks the llMine tab and takes the view of the
 * fragment tagged mineFragment, and each test clicks entries in that view. A news server runs
 * around every test and is stopped in tearDown, which also clears the proxy settings. Logout is
 * seen through an ExitLoginEvent subscriber that a test registers on itself. The timed entries are
 * checked by a real sleep past their delay, then an idle of the main looper so that what was
 * posted has run.
 */
package com.yt.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yt.lottery.activity.AboutInfoActivity;
import com.yt.lottery.activity.HelpActivity;
import com.yt.lottery.activity.MainActivity;
import com.yt.lottery.activity.MyInfoActivity;
import com.yt.lottery.event.ExitLoginEvent;

import newsapi.NewsServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.activities.LoginActivity;
import user.UserConfig;

/** The 我的 tab of the main screen: the user header, logout and the menu entries. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Null until llExit is clicked while this test object is subscribed.
     */
    private ExitLoginEvent exitEvent;
    private NewsServer server;

    @Subscribe
    public void onExitLogin(ExitLoginEvent event) {
        exitEvent = event;
    }

    /** The home page, shown first, loads its news from the stand-in. */
    @Before
    public void setUp() throws Exception {
        server = AppTestHelper.startNewsServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the subscriber is removed and the proxy
        // properties cleared before the next test.
        EventBus.getDefault().unregister(this);
        AppTestHelper.stopNewsServer(server);
    }

    @Test
    public void headerLogsInOpensMyInfoAndLogoutResetsIt() {
        AppTestHelper.signUp("13800000001", "secret1");
        // The user exists on the backend but is logged out, so the header starts without the exit
        // entry and its head image leads to login.
        UserConfig.INSTANCE.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = openMine(main);
        TextView tvName = mine.findViewById(R.id.tvName);
        View llExit = mine.findViewById(R.id.llExit);
        assertEquals(View.GONE, llExit.getVisibility());

        mine.findViewById(R.id.ivHead).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The started intent is built into a real LoginActivity. After its login settles, the
        // tvName and llExit views taken earlier already show the user, so the tab updates its
        // existing views.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.inputMobile)).setText("13800000001");
        ((EditText) loginActivity.findViewById(R.id.inputPassword)).setText("secret1");
        loginActivity.findViewById(R.id.btnLogin).performClick();
        AppTestHelper.settle();
        assertEquals("13800000001", tvName.getText().toString());
        assertEquals(View.VISIBLE, llExit.getVisibility());

        // Once logged in, the head image opens MyInfoActivity instead of login.
        mine.findViewById(R.id.ivHead).performClick();
        assertEquals(MyInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Subscribed just before logout, so exitEvent can only come from the llExit click.
        EventBus.getDefault().register(this);
        llExit.performClick();
        assertNotNull(exitEvent);
        assertFalse(UserConfig.INSTANCE.isLogin());
        // Logout resets the header to 未登录, hides llExit and sends the next head click back to
        // login.
        assertEquals("未登录", tvName.getText().toString());
        assertEquals(View.GONE, llExit.getVisibility());
        mine.findViewById(R.id.ivHead).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheEntriesOnlySaySo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = openMine(main);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut only after the tab is open. Each loop pass resets the toasts, so
        // every entry must show the message itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.llError, R.id.llVersion, R.id.llClean}) {
            ShadowToast.reset();
            mine.findViewById(id).performClick();
            assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        }
        // None of the three entries opens a dialog while the network is down.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void faultReportAndVersionCheckShowProgressThenTheirMessage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = openMine(main);
        // Each entry shows a progress dialog with its own text and, after its delay, closes it and
        // toasts its result.
        assertProgressThenToast(mine, R.id.llError, "正在上传故障信息", "上传成功");
        assertProgressThenToast(mine, R.id.llVersion, "正在检测版本信息", "当前已经是最新版本");
    }

    @Test
    public void clearCacheAsksFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = openMine(main);
        mine.findViewById(R.id.llClean).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("清除缓存", shadowOf(ask).getTitle().toString());
        // Cancelling closes the question and starts no cleanup, so no progress dialog follows.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        mine.findViewById(R.id.llClean).performClick();
        // Confirming shows the 正在清理 progress. The 1500 ms wait is real time, and the idle that
        // follows runs the posted close and the 清理完毕 toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在清理", shadowOf(progress).getMessage().toString());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAndHelpOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = openMine(main);
        mine.findViewById(R.id.llAbout).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutInfoActivity.class.getName(), about.getComponent().getClassName());
        // Each started intent is built into its activity to prove it opens; the help screen's back
        // button then finishes it.
        AboutInfoActivity aboutActivity = Robolectric.buildActivity(AboutInfoActivity.class, about).setup().get();
        assertEquals("版本号：1.0", ((TextView) aboutActivity.findViewById(R.id.tvVersion)).getText().toString());

        mine.findViewById(R.id.llHelp).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpActivity.findViewById(R.id.btnBack).performClick();
        assertTrue(helpActivity.isFinishing());
    }

    /**
     * The tab click has to come first; the fragment is then found by its tag mineFragment.
     */
    private static View openMine(MainActivity main) {
        main.findViewById(R.id.llMine).performClick();
        return main.getSupportFragmentManager().findFragmentByTag("mineFragment").getView();
    }

    /**
     * The final toast is checked absent before the wait, so that a toast left by an earlier call
     * cannot pass the last assert. The 1500 ms real sleep and the idle let the delayed close and
     * toast run.
     */
    private static void assertProgressThenToast(View mine, int id, String progressText, String toast)
            throws InterruptedException {
        mine.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(progressText, shadowOf((ProgressDialog) dialog).getMessage().toString());
        assertFalse(toast.equals(ShadowToast.getTextOfLatestToast()));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
