package com.yt.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.AVException;

import java.io.IOException;
import java.lang.reflect.Field;

import newsapi.NewsServer;

import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: waiting for the app's background work, a laid-out list, a saved row, a
 * community page's refresh, a signed-in user, the news server.
 */
public final class AppTestHelper {

    private AppTestHelper() {
    }

    /** Gives background threads (Glide, Retrofit, the stand-ins) time, then runs what they posted. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays a list out at 480 x 3000 px, so that its rows exist as child views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    /** Saves a row the way another client of the LeanCloud stand-in would. */
    public static void save(AVObject row) {
        row.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        settle();
    }

    /**
     * Makes a community page's view again, pulls its list to refresh, then pulls once more and
     * removes the page before the result comes back.
     */
    public static void refreshViewMadeAgainThenLeave(FragmentManager pages, Fragment fragment)
            throws ReflectiveOperationException {
        pages.beginTransaction().detach(fragment).commitNow();
        pages.beginTransaction().attach(fragment).commitNow();
        settle();
        SwipeRefreshLayout.OnRefreshListener refresh = refreshListener(fragment.getView().findViewById(R.id.srLayout));
        refresh.onRefresh();
        settle();
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        refresh.onRefresh();
        pages.beginTransaction().remove(fragment).commitNow();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** What a pull on the list starts. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout)
            throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    /** Signs a user up through the LeanCloud stand-in, which also logs it in. */
    public static AVUser signUp(String mobile, String password) {
        AVUser user = new AVUser();
        user.setUsername(mobile);
        user.setPassword(password);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
            }
        });
        settle();
        return AVUser.getCurrentUser();
    }

    /** Starts the news stand-in and points the app at it through the HTTP proxy settings. */
    public static NewsServer startNewsServer() throws IOException {
        NewsServer server = NewsServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stopNewsServer(NewsServer server) {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
