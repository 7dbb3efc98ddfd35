package wy.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * The display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
