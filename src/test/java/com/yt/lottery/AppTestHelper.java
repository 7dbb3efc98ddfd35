package com.yt.lottery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.AVException;

import java.io.IOException;

import newsapi.NewsServer;

/** What the tests share: waiting for the app's background work, a laid-out list, a signed-in user, the news server. */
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
