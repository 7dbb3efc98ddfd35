/*
 * Checks the common library's settings stores, login gate, JSON conversion, thread hand-off,
 * channel lookup, timed progress, file copy and sharing, each as the app's screens use them under
 * Robolectric. The two stores are checked across sign-up, logout and login: SPGlobal keeps one set
 * of keys, while SPMain switches to a separate set per signed-in user and a guest set when logged
 * out. Background work is drained with AppTestHelper.settle, which sleeps and idles the main
 * looper in turn, so assertions after it see the callbacks already posted. Files the tests write,
 * including the zips built by apk, live in the temporary folder.
 */
package com.yt.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.google.gson.reflect.TypeToken;
import com.yt.lottery.activity.HelpActivity;
import com.yt.lottery.model.LotteryModel;

import com.dalrador.sp.SPMain;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import api.RxRunnable;
import okgo.JsonCallBack;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sp.SPGlobal;
import ui.activities.LoginActivity;
import user.UserConfig;
import util.AsyncUtil;
import util.ChannelUtil;
import util.DialogUtil;
import util.FileUtil;
import util.ShareUtil;

/** The common library's settings stores, login check and utilities, as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {

    /**
     * JUnit deletes this folder after each test, so the copied note and the zipped APKs never
     * reach the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void globalSettingsAreSharedAndMainSettingsAreKeptPerUser() {
        // Both stores read an absent string as "" and an absent boolean as false; the later
        // asserts rely on these defaults to show that a key was not carried over.
        assertEquals("", SPGlobal.INSTANCE.getString("city"));
        assertFalse(SPGlobal.INSTANCE.getBoolean("first"));
        SPGlobal.INSTANCE.setString("city", "广州");
        SPGlobal.INSTANCE.setBoolean("first", true);
        // Written while no one is signed in, so this value belongs to the logged-out store and
        // must come back after logout.
        SPMain.INSTANCE.setString("draft", "guest");

        // Sign-up also logs the new user in: the global keys survive the switch, while SPMain now
        // reads this user's own, still empty store.
        AppTestHelper.signUp("13800000005", "secret1");
        assertEquals("广州", SPGlobal.INSTANCE.getString("city"));
        assertTrue(SPGlobal.INSTANCE.getBoolean("first"));
        assertEquals("", SPMain.INSTANCE.getString("draft"));
        SPMain.INSTANCE.setString("draft", "mine");
        SPMain.INSTANCE.setBoolean("read", true);
        // A second sign-up switches SPMain to yet another user's store, so neither the first
        // user's draft nor its read flag shows.
        AppTestHelper.signUp("13800000006", "secret1");
        assertEquals("", SPMain.INSTANCE.getString("draft"));
        assertFalse(SPMain.INSTANCE.getBoolean("read"));

        // Logout returns SPMain to the guest store that was written before the first sign-up.
        UserConfig.INSTANCE.logout();
        assertEquals("guest", SPMain.INSTANCE.getString("draft"));
        // Logging in through AVUser directly, not through UserConfig, must still bring back the
        // first user's draft and flag. The store therefore follows the current backend user
        // whichever way the login happened.
        AVUser.logInInBackground("13800000005", "secret1", new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
            }
        });
        // The login callback is empty; settle lets the login finish before the store is read.
        AppTestHelper.settle();
        assertEquals("mine", SPMain.INSTANCE.getString("draft"));
        assertTrue(SPMain.INSTANCE.getBoolean("read"));
    }

    @Test
    public void checkLoginOrLoginOpensLoginOnlyWhenLoggedOut() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // A null context gets false and no screen. With an activity and no signed-in user, the
        // check also returns false but starts LoginActivity.
        assertFalse(UserConfig.INSTANCE.checkLoginOrLogin(null));
        assertFalse(UserConfig.INSTANCE.checkLoginOrLogin(activity));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once signed in, the check returns true and starts nothing, which is why the next started
        // activity is null.
        AppTestHelper.signUp("13800000005", "secret1");
        assertTrue(UserConfig.INSTANCE.checkLoginOrLogin(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jsonCallBackConvertsByTypeOrByClass() throws Throwable {
        // The TypeToken subclass carries the generic List<String> type, which a class literal
        // cannot express.
        JsonCallBack<List<String>> byType =
                new JsonCallBack<List<String>>(new TypeToken<List<String>>() { }.getType()) { };
        assertEquals(Arrays.asList("双色球", "大乐透"), byType.convertResponse(response("[\"双色球\",\"大乐透\"]")));
        JsonCallBack<LotteryModel> byClass = new JsonCallBack<LotteryModel>(LotteryModel.class) { };
        LotteryModel model = byClass.convertResponse(response("{\"data\":[{\"title\":\"开奖\"}]}"));
        assertEquals("开奖", model.getData().get(0).getTitle());
        // A response with no body and a null response both convert to null rather than throwing.
        assertNull(byClass.convertResponse(response(null)));
        assertNull(byClass.convertResponse(null));
        // Built with neither a Type nor a Class, the callback gives null even for a well-formed
        // body.
        assertNull(new JsonCallBack<LotteryModel>() { }.convertResponse(response("{\"data\":[]}")));
    }

    @Test
    public void asyncUtilHandsTheResultToTheMainThreadAndNullToOnError() {
        // Slots: 0 is the thread run used, 1 the first task's result or error, 2 the thread onUI
        // ran on, and 3 what the second task handed back.
        final Object[] seen = new Object[4];
        AsyncUtil.INSTANCE.runThread(new RxRunnable<String>() {
            @Override
            public String run() {
                seen[0] = Thread.currentThread();
                return "done";
            }

            @Override
            public void onUI(String result) {
                seen[1] = result;
                seen[2] = Thread.currentThread();
            }

            @Override
            public void onError(Throwable error) {
                seen[1] = error;
            }
        });
        // A task that returns null goes to onError instead of onUI, and the error it receives is
        // an Exception.
        AsyncUtil.INSTANCE.runThread(new RxRunnable<String>() {
            @Override
            public String run() {
                return null;
            }

            @Override
            public void onUI(String result) {
                seen[3] = result;
            }

            @Override
            public void onError(Throwable error) {
                seen[3] = error;
            }
        });
        // Both tasks run on a worker and post back to the main looper; settle idles that looper,
        // so onUI and onError have run before the asserts.
        AppTestHelper.settle();
        assertFalse(seen[0] == Looper.getMainLooper().getThread());
        assertEquals("done", seen[1]);
        assertSame(Looper.getMainLooper().getThread(), seen[2]);
        assertTrue(seen[3] instanceof Exception);
    }

    @Test
    public void channelComesFromTheChannelEntryOfTheApk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // ChannelUtil reads the zip at sourceDir. A zip with no channel_ entry gives an empty id.
        app.getApplicationInfo().sourceDir = apk("META-INF/MANIFEST.MF").getPath();
        assertEquals("", ChannelUtil.INSTANCE.getId(app));
        // The entry META-INF/channel_xiaomi yields the text after channel_, here xiaomi.
        app.getApplicationInfo().sourceDir = apk("META-INF/channel_xiaomi").getPath();
        assertEquals("xiaomi", ChannelUtil.INSTANCE.getId(app));
    }

    @Test
    public void showProgressWaitsThenToastsAndFinishes() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the fourth argument true, showProgress checks the network first. With no active
        // network it only toasts the no-network text and shows no dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        DialogUtil.INSTANCE.showProgress(activity, "反馈", "提交成功", true, 1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前网络不可用，请检查网络后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With false the check is skipped, so the dialog shows even though the network is still
        // unset.
        DialogUtil.INSTANCE.showProgress(activity, "反馈", "提交成功", false, 1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // At 1400 of the 1500 ms the dialog is still up and the activity alive. The next 100 ms
        // reach the delay, which closes the dialog, toasts the success text and finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileUtilCopiesIntoNewFoldersAndReadsNoMissingAsset() throws Exception {
        // copyFile has to create the missing a/b folders of the target. The text is UTF-8 both
        // ways, so the Chinese bytes compare equal.
        File source = folder.newFile("note.txt");
        Files.write(source.toPath(), "彩票笔记".getBytes("UTF-8"));
        File dest = new File(folder.getRoot(), "a/b/note.txt");
        FileUtil.INSTANCE.copyFile(source.getPath(), dest.getPath());
        assertEquals("彩票笔记", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
        // An asset that does not exist reads as "" rather than throwing.
        assertEquals("", FileUtil.INSTANCE.getStrFromAssetsFile("missing.json"));
    }

    @Test
    public void shareOpensAChooserForTheText() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // share wraps a plain-text ACTION_SEND in a chooser titled share, and the asserts unwrap
        // both layers.
        ShareUtil.INSTANCE.share("开奖结果", activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("开奖结果", send.getStringExtra(Intent.EXTRA_TEXT));
        // A null activity must not throw; nothing is asserted after this call.
        ShareUtil.INSTANCE.share("开奖结果", null);
    }

    /**
     * Writes a small zip whose path is then set as the app's sourceDir. Both entries are empty,
     * since only their names matter to ChannelUtil.
     */
    private File apk(String entry) throws Exception {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.putNextEntry(new ZipEntry(entry));
            zip.closeEntry();
        }
        return apk;
    }

    /**
     * A 200 response to a fixed localhost request. A null json builds it with no body, the case
     * that convertResponse has to turn into null.
     */
    private static Response response(String json) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(json == null ? null : ResponseBody.create(MediaType.parse("application/json"), json))
                .build();
    }
}
