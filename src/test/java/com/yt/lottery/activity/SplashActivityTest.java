/*
 * Tests the launch flow under Robolectric. SplashActivityImpl waits out its splash time, then
 * opens FirstLoadActivityImpl on the first launch and MainActivity on later ones. A saved Config
 * row with show set sends it straight to ContentActivity instead, and a row with show false opens
 * the native screen at once. The guide test walks the pager of FirstLoadActivityImpl to its last
 * page. Config rows are saved through AppTestHelper before launch, and nextScreen skips started
 * intents that have no component.
 */
package com.yt.lottery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.belnofen.splash.AppConfig;
import com.belnofen.splash.Config;
import com.belnofen.splash.ContentActivity;
import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash with and without the remote Config row, and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutConfigGuideOnceAfterSplashTimeThenMain() {
        ActivityController<SplashActivityImpl> controller = Robolectric.buildActivity(SplashActivityImpl.class).create();
        // The wait is measured from creation, so the time is read right after create.
        long created = SystemClock.uptimeMillis();
        Activity splash = controller.start().resume().visible().get();
        AppTestHelper.settle();
        // Back during the splash is ignored and does not finish it.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        // Idles until 2499 ms after create and finds no screen; one more millisecond starts the
        // guide, so the splash lasts 2500 ms counted from create.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2499 - SystemClock.uptimeMillis()));
        assertNull(nextScreen(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(FirstLoadActivityImpl.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second launch in the same test skips the guide, so the first-run state persisted from
        // the first launch.
        Activity later = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(MainActivity.class.getName(), nextScreen(later).getComponent().getClassName());
    }

    @Test
    public void pauseForThePermissionPromptKeepsTheTimer() {
        ActivityController<SplashActivityImpl> controller = Robolectric.buildActivity(SplashActivityImpl.class).create();
        // Paused, as when a permission prompt covers the screen; the timer still fires after 2500
        // ms.
        Activity splash = controller.start().resume().pause().get();
        AppTestHelper.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(FirstLoadActivityImpl.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void configWithUrlAndShowOpensContent() {
        putConfig("http://content.example/", true);
        Activity splash = launch();
        Intent next = nextScreen(splash);
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        // The Config travels as a Serializable extra under CONTENT_URL_KEY.
        Config config = (Config) next.getSerializableExtra(ContentActivity.CONTENT_URL_KEY);
        assertEquals("http://content.example/", config.getUrl());
        assertTrue(splash.isFinishing());
        // the splash timer no longer opens the native page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Content was opened instead, and the timer does not start a further screen.
        assertNull(nextScreen(splash));
    }

    @Test
    public void configNotShownOpensNativeWithoutWaiting() {
        // With show false, the native first-run screen opens right after settle, without the 2500
        // ms wait.
        putConfig("http://content.example/", false);
        Activity splash = launch();
        assertEquals(FirstLoadActivityImpl.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void guideEnterOnLastPageOpensMain() {
        Activity guide = Robolectric.buildActivity(FirstLoadActivityImpl.class).setup().get();
        // The banner's first child is its ViewPager; there are four pages, and the enter button
        // stays hidden until index 3.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.banner)).getChildAt(0);
        View enter = guide.findViewById(R.id.btn);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    private static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivityImpl.class).setup().get();
        AppTestHelper.settle();
        return splash;
    }

    private static void putConfig(String url, boolean show) {
        // Saved in the Config class under AppConfig's object id, with showNav false in every case.
        AVObject config = AVObject.createWithoutData("Config", AppConfig.INSTANCE.getLEAN_CLOUD_OBJECT_ID());
        config.put("url", url);
        config.put("show", show);
        config.put("showNav", false);
        AppTestHelper.save(config);
    }

    /** The next screen of the app; the permission request has no component. */
    private static Intent nextScreen(Activity activity) {
        // Skips intents without a component, such as the permission request, until it reaches a
        // screen or runs out of intents, which returns null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
