package com.yt.lottery.community;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The big image screen for a list of image urls. */
@RunWith(RobolectricTestRunner.class)
public class ShowBigImagesActivityTest {

    @Test
    public void loadsItsImageAndBackCloses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putStringArrayListExtra(ShowBigImagesActivity.INTENT_URLS,
                new ArrayList<>(Collections.singletonList(file.getAbsolutePath())));
        Activity activity = Robolectric.buildActivity(ShowBigImagesActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.hdImage);
        for (int i = 0; i < 20 && image.getDrawable() == null; i++) {
            AppTestHelper.settle();
        }
        assertNotNull(image.getDrawable());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());

        Activity empty = Robolectric.buildActivity(ShowBigImagesActivity.class).setup().get();
        AppTestHelper.settle();
        assertNull(((ImageView) empty.findViewById(R.id.hdImage)).getDrawable());
    }
}
