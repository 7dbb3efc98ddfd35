/*
 * Robolectric tests of MainActivity's home news list, fed by a NewsServer that is started before
 * each test and stopped after it. The main test reads the category-1 items from
 * stubs/newsapi/news.json in file order and expects item i at adapter position i. It taps rows and
 * a banner slide and checks each opened LuckLotteryInfoActivity against the matching item. It then
 * scrolls to the end twice to load more pages. The other test stops the server first and expects a
 * failure toast and no adapter. Because responses arrive off the main thread, waitForRows and
 * sleep use real sleeps followed by idling the main looper, while layout only advances the looper
 * clock.
 */
package com.yt.lottery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;
import com.yt.lottery.activity.LuckLotteryInfoActivity;
import com.yt.lottery.activity.MainActivity;
import com.youth.banner.Banner;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsapi.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home page's news list from the news stand-in, and the article it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Holds whatever AppTestHelper.startNewsServer returns; tearDown passes it back to
     * stopNewsServer.
     */
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestHelper.startNewsServer();
    }

    @After
    public void tearDown() {
        AppTestHelper.stopNewsServer(server);
    }

    @Test
    public void rowsPagesAndArticle() throws Exception {
        List<JsonObject> news = new ArrayList<>();
        // The path is relative to the working directory the tests run in.
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/newsapi/news.json"), StandardCharsets.UTF_8)) {
            for (JsonElement item : JsonParser.parseReader(reader).getAsJsonArray()) {
                // Keeping only category 1, in file order, makes news.get(i) match adapter position
                // i; for example, position 3 is checked against news.get(3).
                if (item.getAsJsonObject().get("category_id").getAsInt() == 1) {
                    news.add(item.getAsJsonObject());
                }
            }
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The first load must produce exactly 10 adapter items.
        waitForRows(list, 10);
        // the first three items are the banner's slides, the rows follow the banner, marquee and scroller
        list.scrollToPosition(3);
        layout();
        assertEquals(text(news.get(3), "title"), text(list.findViewHolderForAdapterPosition(3).itemView, R.id.tvTitle));
        assertEquals(text(news.get(3), "description"), text(list.findViewHolderForAdapterPosition(3).itemView, R.id.tvDesc));

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertArticle(activity, news.get(3));
        // The banner's first child is taken as its ViewPager, and tapping that pager's first page
        // opens news.get(0).
        ViewPager slides = (ViewPager) ((Banner) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner)).getChildAt(0);
        slides.getChildAt(0).performClick();
        assertArticle(activity, news.get(0));

        // at the end of the list the next page is appended; the fourth page is empty
        for (int rows : new int[]{20, 24}) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            layout();
            waitForRows(list, rows);
        }
        // After one more settle the count is still 24, which shows that the empty fourth page adds
        // nothing.
        AppTestHelper.settle();
        assertEquals(24, list.getAdapter().getItemCount());
        list.scrollToPosition(23);
        layout();
        assertEquals(text(news.get(23), "title"), text(list.findViewHolderForAdapterPosition(23).itemView, R.id.tvTitle));
        // the tenth row is the big picture
        list.scrollToPosition(9);
        layout();
        // The tenth row (position 9) has its own look but opens its article the same way.
        list.findViewHolderForAdapterPosition(9).itemView.performClick();
        assertArticle(activity, news.get(9));
        // No toast was shown during the whole run, so no page load reported a failure.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerSaysSo() {
        // The server is stopped before the activity exists, so the very first news request fails.
        server.stop();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 100 times, about 5 s with 50 ms sleeps, and stops once any toast appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            sleep();
        }
        assertEquals("加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }

    /** Opens the article that was started and checks its title and content. */
    private static void assertArticle(Activity activity, JsonObject item) {
        // getNextStartedActivity consumes the recorded intent, so each call to this helper needs a
        // new start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity article = Robolectric.buildActivity(LuckLotteryInfoActivity.class, intent).setup().get();
        assertEquals(text(item, "title"), text(article.getWindow().getDecorView(), R.id.tvTitle));
        WebView webView = (WebView) article.findViewById(R.id.webView);
        // The article body is passed to loadDataWithBaseURL, and the shadow records the data of
        // the last such call.
        assertEquals(text(item, "content"), shadowOf(webView).getLastLoadDataWithBaseURL().data);
        article.findViewById(R.id.btnBack).performClick();
        assertTrue(article.isFinishing());
    }

    private static void waitForRows(RecyclerView list, int rows) {
        // The adapter is null until the first response arrives, so both null and too few items
        // keep the loop going, for at most 100 rounds.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < rows); i++) {
            sleep();
        }
        // The loop can exit as soon as the count is reached, so this extra round gives any further
        // items time to arrive. The exact equality below then fails on more items as well as on
        // fewer.
        sleep();
        assertEquals(rows, list.getAdapter().getItemCount());
        layout();
    }

    private static void layout() {
        // idleFor advances the main looper's clock by 50 ms and runs the tasks that become due,
        // without sleeping the thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void sleep() {
        try {
            // A real sleep gives off-thread responses time to post their callbacks, which idle()
            // then runs on the main looper.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked, so the callers need no throws clause.
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(JsonObject item, String key) {
        // getAsString is called on the result of get, so a missing key throws
        // NullPointerException.
        return item.get(key).getAsString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
