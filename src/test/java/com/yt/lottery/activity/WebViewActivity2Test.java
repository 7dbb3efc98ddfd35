/*
 * Builds WebViewActivity2 from title and URL extras and checks that it shows the title and loads
 * the URL. It also checks that back first steps through the WebView's history and finishes the
 * activity only after that.
 */
package com.yt.lottery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.yt.lottery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The titled web screen opened from the mine page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivity2Test {

    @Test
    public void loadsItsUrlAndBackWalksHistoryBeforeClosing() {
        Intent intent = new Intent()
                .putExtra(WebViewActivity2.INTENT_TITLE, "趋势")
                .putExtra(WebViewActivity2.INTENT_URL, "http://m.yuecp.net/chart/index.htm");
        // The title and URL come only from the intent extras set above.
        Activity activity = Robolectric.buildActivity(WebViewActivity2.class, intent).setup().get();
        assertEquals("趋势", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://m.yuecp.net/chart/index.htm", shadow.getLastLoadedUrl());

        // Two pushed entries give one step back: the first press moves to the first entry and
        // keeps the screen open; the second press, with no history left, finishes it.
        shadow.pushEntryToHistory("http://page.example/1");
        shadow.pushEntryToHistory("http://page.example/2");
        activity.onBackPressed();
        assertEquals("http://page.example/1", webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
