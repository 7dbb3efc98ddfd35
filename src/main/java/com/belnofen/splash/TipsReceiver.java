/*
 * Reads one string extra from the incoming broadcast and shows it as a long toast; it keeps no
 * state and makes no other calls.
 */
package com.belnofen.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Registered for AppConfig's MESSAGE_RECEIVED_ACTION; shows the pushed message stored under
 * MESSAGE_RECEIVED_KEY.
 */
public class TipsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(AppConfig.INSTANCE.getMESSAGE_RECEIVED_KEY());
        // A missing extra (null) and an empty text both show no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
