/*
 * Runs MainActivity under Robolectric, starting a local news server before each test and stopping
 * it after. The tests cover tab switching and highlighting, recreation, back handling on web tabs
 * and on the screen itself, and pushed-message broadcasts. TABS and PAGES are parallel arrays:
 * index i pairs a tab's view id with the fragment tag that tab shows. The main looper is idled
 * after each click so that fragment transactions have run before fragments are looked up; the
 * controller is kept so that a test can recreate the activity.
 */
package com.yt.lottery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnofen.splash.AppConfig;
import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsapi.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The main screen: its seven tabs, the web tabs' pages and back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.yt.lottery.activity")
public class MainActivityTest {

    /**
     * Must match PAGES index for index; indices 1 to 3 are the web tabs that the back test walks.
     */
    private static final int[] TABS = {R.id.llNews, R.id.llPublish, R.id.llQuShi, R.id.llAnalysis,
            R.id.llMine, R.id.llAddNote, R.id.llCommunity};
    private static final String[] PAGES = {"homeFragment", "publishFragment", "qushiFragment",
            "analysisFragment", "mineFragment", "addNoteFragment", "communityFragment"};

    private NewsServer server;
    /**
     * Kept so that recreatedScreenKeepsOnePageOfEach can call recreate, which returns a new
     * activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        server = AppTestHelper.startNewsServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        AppTestHelper.stopNewsServer(server);
    }

    @Test
    public void eachTabShowsItsPageAndHighlight() {
        int selected = activity.getResources().getColor(R.color.main_select_color);
        int normal = activity.getResources().getColor(R.color.main_color);
        // Visits tabs 1 to 6 starting from the home page, then selects home and selects it again,
        // so a click on the current tab must keep it shown and highlighted.
        for (int tab : new int[]{1, 2, 3, 4, 5, 6, 0, 0}) {
            activity.findViewById(TABS[tab]).performClick();
            // Fragment transactions run on the main looper, so idling applies the click before
            // visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < TABS.length; i++) {
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag(PAGES[i]);
                // Only the clicked tab's page may be visible; a page that was never opened is
                // null, which counts as not visible.
                assertEquals(PAGES[i], i == tab, page != null && page.isVisible());
                // The highlight is the tab's background ColorDrawable: the selected color on the
                // clicked tab and the normal color on every other tab.
                int color = ((ColorDrawable) activity.findViewById(TABS[i]).getBackground()).getColor();
                assertEquals(PAGES[i], i == tab ? selected : normal, color);
            }
        }
        // Checked after the loop, when all three web pages have been created; each shows its title
        // and last loaded its fixed address.
        assertWebPage("publishFragment", "开奖", "http://m.yuecp.net/#type=url&p=kj/index.html");
        assertWebPage("qushiFragment", "趋势", "http://m.yuecp.net/chart/index.htm");
        assertWebPage("analysisFragment", "分析", "https://m.yuecp.net/index.html#type=url&p=news/index.html");
    }

    @Test
    public void recreatedScreenKeepsOnePageOfEach() {
        // Community is selected before recreation, but afterwards only home shows, so the selected
        // tab is not restored; visiblePages also fails if a restored page appears twice.
        activity.findViewById(TABS[6]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate yields a new activity, so the field is reassigned before any further lookup.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("homeFragment"), visiblePages());
        activity.findViewById(TABS[6]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("communityFragment"), visiblePages());
    }

    @Test
    public void backOnWebTabWalksItsHistory() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int tab = 1; tab <= 3; tab++) {
            activity.findViewById(TABS[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = webView(PAGES[tab]);
            ShadowWebView shadow = shadowOf(webView);
            // Two history entries allow one step back, after which getUrl reports the first entry.
            shadow.pushEntryToHistory("http://page.example/1");
            shadow.pushEntryToHistory("http://page.example/2");
            // onKeyDown returns true when a web page takes the back press.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(PAGES[tab], "http://page.example/1", webView.getUrl());
            // Each web tab has its own WebView, so each count is exactly one.
            assertEquals(1, shadow.getGoBackInvocations());
        }
        // Tab 3's page is now at its first entry, so goBack is not called again, no exit hint
        // appears, and the activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView(PAGES[3])).getGoBackInvocations());
        assertNotEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoBacksWithinTwoSecondsExit() {
        // The window is two seconds: 2500 ms after the first press the window has expired, so the
        // second press only shows the hint again; a third press 1500 ms later falls inside the
        // window and finishes.
        String hint = activity.getString(R.string.exit_confirm);
        activity.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Reset so that the second hint check sees a new toast, not the first one.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushedMessageShows() {
        // A broadcast with the configured action and extra key; the registered receiver toasts the
        // extra's text once the looper runs.
        activity.sendBroadcast(new Intent(AppConfig.INSTANCE.getMESSAGE_RECEIVED_ACTION())
                .putExtra(AppConfig.INSTANCE.getMESSAGE_RECEIVED_KEY(), "开奖提醒"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开奖提醒", ShadowToast.getTextOfLatestToast());
    }

    /** The tags of the pages shown; the screen holds each page once. */
    private List<String> visiblePages() {
        // held collects every matching tag so that a second fragment with the same tag fails the
        // assert; shown keeps only the visible ones, in manager order.
        List<String> held = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Fragments with tags outside PAGES are skipped.
            if (Arrays.asList(PAGES).contains(page.getTag())) {
                assertFalse(page.getTag(), held.contains(page.getTag()));
                held.add(page.getTag());
                if (page.isVisible()) {
                    shown.add(page.getTag());
                }
            }
        }
        return shown;
    }

    /**
     * Requires the page to exist already; it checks the title text and the last URL the page's
     * WebView loaded.
     */
    private void assertWebPage(String page, String title, String url) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(page);
        assertEquals(title, ((TextView) fragment.getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
    }

    private WebView webView(String page) {
        // Needs a page that has already been created, because it reads the fragment's view.
        return (WebView) activity.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.webView);
    }
}
