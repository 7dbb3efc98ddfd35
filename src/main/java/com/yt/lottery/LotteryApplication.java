/*
 * Runs once per process, before any activity starts. It hands the application and a main-thread
 * handler to CommonApp, then starts LeanCloud with AppConfig's id and key.
 */
package com.yt.lottery;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.belnofen.splash.AppConfig;

import okgo.CommonApp;

/**
 * 描述：初始化公共库和 LeanCloud，必须早于任何页面
 */
public class LotteryApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is bound to the main looper, so anything posted to it runs on the UI thread.
        CommonApp.INSTANCE.init(this, new Handler(Looper.getMainLooper()));
        AVOSCloud.initialize(this, AppConfig.INSTANCE.getLEAN_CLOUD_APP_ID(), AppConfig.INSTANCE.getLEAN_CLOUD_APP_KEY());
    }
}
