/*
 * Drives MyInfoActivity and the EditInfoActivity it launches under Robolectric. It checks that a
 * saved nickname and signature appear on both the info screen and the mine page, and that blank or
 * overlong values are refused without writing to the current user. It also checks that choosing an
 * avatar uploads a copy and records its URL. Each test first signs up a user through
 * AppTestHelper, and every edit follows the same path: click an info row, capture the intent it
 * starts, build the edit screen from that intent, type, then press save.
 */
package com.yt.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.yt.lottery.activity.EditInfoActivity;
import com.yt.lottery.activity.MainActivity;
import com.yt.lottery.activity.MyInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import newsapi.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import user.UserConfig;

/** My info and its edit screen: nickname and signature with their limits, and the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    /**
     * Exactly ten characters, the nickname limit named by the refusal message; adding one more
     * character makes the too-long case.
     */
    private static final String NICK = "一二三四五六七八九十";
    /**
     * Exactly thirty characters (a seven-character phrase four times, then two more), the
     * signature limit; one extra character makes it too long.
     */
    private static final String SIGN = "三十个字的签名三十个字的签名三十个字的签名三十个字的签名三十";

    @Test
    public void savedValuesShowOnMyInfoAndOnTheMinePage() throws Exception {
        AppTestHelper.signUp("13800000004", "secret1");
        // the main screen's home page loads its news from the stand-in
        NewsServer server = AppTestHelper.startNewsServer();
        // MainActivity is built only so that its mine page exists to observe; the news server has
        // to run only until the home page has loaded, so it is stopped right after settle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestHelper.settle();
        AppTestHelper.stopNewsServer(server);
        main.findViewById(R.id.llMine).performClick();
        // The mine fragment's view is captured before any edit, so the later asserts show that it
        // updates in place after saves made in another activity.
        View mine = main.getSupportFragmentManager().findFragmentByTag("mineFragment").getView();
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();

        EditInfoActivity edit = openEdit(myInfo, R.id.llName);
        assertEquals("昵称", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        // NICK padded with a space on each side is 12 characters yet saves, while the 11-character
        // NICK plus one fails in the next test, so trimming happens before the length check; the
        // info screen then shows NICK without the spaces.
        save(edit, " " + NICK + " ");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // A successful save finishes the edit screen, unlike the refused saves, which leave it
        // open.
        assertTrue(edit.isFinishing());
        save(openEdit(myInfo, R.id.llSign), SIGN);

        assertEquals(NICK, text(myInfo, R.id.tvName));
        assertEquals(SIGN, text(myInfo, R.id.tvSign));
        assertEquals(NICK, ((TextView) mine.findViewById(R.id.tvName)).getText().toString());
        assertEquals(SIGN,
                ((TextView) mine.findViewById(R.id.tvSign)).getText().toString());
        // the edit screen starts from the saved value
        myInfo.findViewById(R.id.llName).performClick();
        // The name row passes the current nickname as INTENT_CONTENT, so a new edit starts from
        // NICK instead of an empty field.
        assertEquals(NICK,
                shadowOf(myInfo).getNextStartedActivity().getStringExtra(EditInfoActivity.INTENT_CONTENT));
    }

    @Test
    public void emptyAndTooLongValuesAreRefused() {
        AppTestHelper.signUp("13800000004", "secret1");
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        EditInfoActivity name = openEdit(myInfo, R.id.llName);
        // Three spaces count as empty, so emptiness is judged after trimming.
        save(name, "   ");
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        // Eleven characters, one over the nickname limit.
        save(name, NICK + "一");
        assertEquals("昵称的长度不能超过10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        EditInfoActivity sign = openEdit(myInfo, R.id.llSign);
        save(sign, SIGN + "字");
        assertEquals("个性签名的长度不能超过30个字", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        // The refused saves left both nickName and sign unset on the current user, so nothing was
        // written before the checks failed.
        AVUser user = UserConfig.INSTANCE.getCurrentUser();
        assertNull(user.get("nickName"));
        assertNull(user.get("sign"));
    }

    @Test
    public void avatarFromPicturesIsUploadedAndItsUrlSaved() throws Exception {
        // The uploaded bytes are compared with this file later, so an 8 by 8 PNG is written to the
        // public Pictures directory before the head row is clicked.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File picture = new File(pictures, "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppTestHelper.signUp("13800000004", "secret1");
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The test feeds in no picker result: one click plus settle takes the flow from choosing
        // the picture to the success toast.
        myInfo.findViewById(R.id.llHead).performClick();
        AppTestHelper.settle();
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String iconUrl = (String) UserConfig.INSTANCE.getCurrentUser().get("iconUrl");
        // iconUrl is read as a file URI: it points to a different file from the picture but with
        // identical bytes, so the upload stores a copy.
        File uploaded = new File(URI.create(iconUrl));
        assertFalse(uploaded.equals(picture));
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()),
                Files.readAllBytes(uploaded.toPath())));
    }

    /**
     * Clicks an info row, takes the intent it started from the shadow activity, and builds a fully
     * set-up EditInfoActivity from that intent, as a launch would.
     */
    private static EditInfoActivity openEdit(MyInfoActivity myInfo, int row) {
        myInfo.findViewById(row).performClick();
        Intent intent = shadowOf(myInfo).getNextStartedActivity();
        return Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
    }

    /**
     * Types the content and presses save, then settles so that callers can check the toast and
     * finishing state right away.
     */
    private static void save(EditInfoActivity edit, String content) {
        ((EditText) edit.findViewById(R.id.etContent)).setText(content);
        edit.findViewById(R.id.tvSave).performClick();
        AppTestHelper.settle();
    }

    private static String text(MyInfoActivity myInfo, int id) {
        return ((TextView) myInfo.findViewById(id)).getText().toString();
    }
}
