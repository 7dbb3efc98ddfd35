package com.belnofen.splash;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a runtime permission only when it is not granted yet.
 */
public class RequestPermissionUtil {

    private static RequestPermissionUtil instance;

    private RequestPermissionUtil() {
    }

    public static RequestPermissionUtil getInstance() {
        if (instance == null) {
            instance = new RequestPermissionUtil();
        }
        return instance;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    public void requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
