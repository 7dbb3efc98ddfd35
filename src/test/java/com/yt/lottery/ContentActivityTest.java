/*
 * Opens ContentActivity with a Config in its intent and checks two behaviours. Back first walks
 * the web view's history, and after that only two presses within two seconds close the screen. A
 * broadcast push message is toasted only when it is not empty and only while the activity lives.
 * setUp builds the activity through resume and keeps its controller, so a test can later drive it
 * to destroy; the ShadowWebView records what the page loaded.
 */
package com.yt.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.belnofen.splash.AppConfig;
import com.belnofen.splash.Config;
import com.belnofen.splash.ContentActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The content web page that a shown Config opens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.belnofen.splash")
public class ContentActivityTest {

    /**
     * Kept so that a test can run the later lifecycle steps, down to destroy, after setUp.
     */
    private ActivityController<ContentActivity> controller;
    private Activity activity;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // The Config travels in the intent under CONTENT_URL_KEY; its url is what the web view
        // must load first.
        Intent intent = new Intent().putExtra(ContentActivity.CONTENT_URL_KEY, new Config("http://content.example/", true, false));
        controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        activity = controller.get();
        web = shadowOf((WebView) activity.findViewById(R.id.web_content));
    }

    @Test
    public void backWalksHistoryThenTwoBacksWithinTwoSecondsExit() {
        assertEquals("http://content.example/", web.getLastLoadedUrl());
        // Two history entries make the first back press go back a page, not count toward exit, so
        // it shows no toast.
        web.pushEntryToHistory("http://content.example/");
        web.pushEntryToHistory("http://content.example/next");
        activity.onBackPressed();
        assertEquals("http://content.example/", ((WebView) activity.findViewById(R.id.web_content)).getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With the history used up, the first press shows exit_confirm. After 2500 ms the window
        // has passed, so the next press only toasts again, two toasts in all, and does not finish.
        String hint = activity.getString(R.string.exit_confirm);
        activity.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // This press comes 1500 ms after the previous one, inside the two-second window, so it
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushedMessageShowsUntilDestroyed() {
        Intent push = new Intent(AppConfig.INSTANCE.getMESSAGE_RECEIVED_ACTION());
        // An empty message is dropped and gives no toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(push).putExtra(AppConfig.INSTANCE.getMESSAGE_RECEIVED_KEY(), ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(push).putExtra(AppConfig.INSTANCE.getMESSAGE_RECEIVED_KEY(), "开奖提醒"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开奖提醒", ShadowToast.getTextOfLatestToast());

        // After destroy the receiver no longer reacts, so the third broadcast leaves the toast
        // count at one.
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(push).putExtra(AppConfig.INSTANCE.getMESSAGE_RECEIVED_KEY(), "迟到"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
