package com.yt.lottery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.yt.lottery.activity.SplashActivityImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import newsapi.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command, not a test (Surefire's default names leave it out):
 * {@code mvn -B test -Dtest=AppStart}. It starts the news stand-in, points the app at it through
 * the HTTP proxy settings, launches the launcher activity in Robolectric, lets the splash time
 * pass, follows each screen the app opens, saves a PNG of each under target/screenshots and
 * prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        NewsServer server = AppTestHelper.startNewsServer();
        try {
            Activity screen = Robolectric.buildActivity(SplashActivityImpl.class).setup().get();
            save(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Intent next = nextScreen(screen);
            while (next != null) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                settle();
                save(screen);
                next = nextScreen(screen);
            }
            System.out.println("Screen reached: " + screen.getClass().getName());
        } finally {
            AppTestHelper.stopNewsServer(server);
        }
    }

    /** Gives Glide's and the network's background threads time, then runs what they posted. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity of the app that was started; the permission request has no component. */
    private static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Saved " + out);
    }
}
