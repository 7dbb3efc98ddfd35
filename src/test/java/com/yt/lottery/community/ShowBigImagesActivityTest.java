/*
 * Robolectric tests of ShowBigImagesActivity, reached in two ways. The first test saves a post
 * with one real PNG picture and reads it back through a query. It opens PostInfoActivity with that
 * post and taps the picture in the first row, which yields the intent for the big image screen. It
 * then builds that screen from the intent, waits for the image to load and checks that the back
 * icon finishes it. The second test passes two paths under INTENT_URLS and checks that each tap on
 * the image moves the counter on, wrapping after the last.
 */
package com.yt.lottery.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import user.UserConfig;

/** The big image screen, opened by a tap on a post's picture in the post detail. */
@RunWith(RobolectricTestRunner.class)
public class ShowBigImagesActivityTest {

    @Test
    public void postPictureOpensItAndBackCloses() throws Exception {
        // The file is a real 40x30 PNG in the app cache dir, so the big image screen has a
        // decodable picture; its pixels are never checked.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // saved the way AddPostActivity saves a post with one picture
        AppTestHelper.signUp("13900000002", "secret1");
        AVObject post = new AVObject("Post");
        post.put("title", "标题");
        post.put("desc", "内容");
        post.put("owner", UserConfig.INSTANCE.getCurrentUser());
        post.put("image_0", AVFile.withAbsoluteLocalPath("pic0", file.getAbsolutePath()));
        AppTestHelper.save(post);
        // The list is final so the anonymous callback can add to it, and it stays empty until that
        // callback runs.
        final List<AVObject> posts = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("Post");
        // The owner is asked for together with each post, because the detail screen gets the post
        // object exactly as this query returns it.
        query.include("owner");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                posts.addAll(list);
            }
        });
        // The callback must have run before posts.get(0) below, or that call throws
        // IndexOutOfBoundsException on the still-empty list.
        AppTestHelper.settle();

        // opened as the community list opens it
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class)
                .putExtra(PostInfoActivity.INTENT_POST_INFO, posts.get(0));
        PostInfoActivity info = Robolectric.buildActivity(PostInfoActivity.class, detail).setup().get();
        AppTestHelper.settle();
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt(0)
        // depends on this step.
        RecyclerView list = AppTestHelper.laidOut(info.findViewById(R.id.recyclerView));
        list.getChildAt(0).findViewById(R.id.ivOne).performClick();

        // Robolectric records started activities instead of launching them; this takes the intent
        // the picture tap started.
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(ShowBigImagesActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ShowBigImagesActivity.class, started).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.hdImage);
        // The picture loads asynchronously, so settling is repeated up to 20 times and stops as
        // soon as a drawable appears; if 20 rounds are not enough, the assertion below fails.
        for (int i = 0; i < 20 && image.getDrawable() == null; i++) {
            AppTestHelper.settle();
        }
        assertNotNull(image.getDrawable());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());

        // Built with no intent extras, the screen has nothing to show and must leave the image
        // empty.
        Activity empty = Robolectric.buildActivity(ShowBigImagesActivity.class).setup().get();
        AppTestHelper.settle();
        assertNull(((ImageView) empty.findViewById(R.id.hdImage)).getDrawable());
    }

    @Test
    public void severalUrlsShowOneAtATimeWithTheCount() {
        // The paths point at no files; only the counter is checked, so nothing needs to load.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("/none/a.png", "/none/b.png"));
        Activity activity = Robolectric.buildActivity(ShowBigImagesActivity.class,
                new Intent().putStringArrayListExtra(ShowBigImagesActivity.INTENT_URLS, urls)).setup().get();
        assertEquals("1/2", count(activity));
        activity.findViewById(R.id.hdImage).performClick();
        assertEquals("2/2", count(activity));
        // A tap on the last image wraps back to the first: "2/2" becomes "1/2".
        activity.findViewById(R.id.hdImage).performClick();
        assertEquals("1/2", count(activity));
    }

    /**
     * The two texts are joined with no separator, so the expected values are simply both texts run
     * together.
     */
    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvCurr)).getText().toString()
                + ((TextView) activity.findViewById(R.id.tvCount)).getText().toString();
    }
}
