/*
 * Hosts a CustomWebView that loads the URL carried by a serialized Config extra, showing a
 * progress dialog while the page starts loading. Back presses first walk the web history. Once
 * there is no history left, a second press within two seconds of the first closes the activity;
 * otherwise a toast asks the user to press again. Two broadcast receivers are registered in
 * onCreate and released in onDestroy.
 */
package com.belnofen.splash;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public class ContentActivity extends Activity {

    public static final String CONTENT_URL_KEY = "content_url_key";
    private String url;
    private Context mContext;
    private CustomWebView mWebView;
    private Config config;
    //监听返回键用到的软引用
    SoftReference<Long> fTime = null;
    //声明双击返回键的退出时间间隔
    final long interval = 2000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        mContext = this;
        // The intent must carry a Config under CONTENT_URL_KEY; without it config is null and the
        // getUrl call throws.
        config = (Config) getIntent().getSerializableExtra(CONTENT_URL_KEY);
        url = config.getUrl();
        mWebView = (CustomWebView) findViewById(R.id.web_content);
        CustomDialog.showProgressBarDialog(mContext);
        mWebView.loadUrl(url);
        register();
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            long currentTime = System.currentTimeMillis();

            // A missing or already-cleared soft reference counts as a first press, so only the
            // time is recorded.
            if (fTime == null || fTime.get() == null) {
                fTime = new SoftReference<>(currentTime);
            } else {
                // Example: a first press at 10,000 ms and a second at 11,500 ms give 1,500 <
                // 2,000, so the activity closes; a second press at 12,500 ms instead restarts the
                // two-second window.
                if (currentTime - fTime.get() < interval) {
                    super.onBackPressed();
                    return;
                } else {
                    fTime = new SoftReference<>(currentTime);
                }
            }

            Toast.makeText(mContext, getResources().getString(R.string.exit_confirm), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister();
    }

    private DownloadReceiver mDownloadReceiver;
    private TipsReceiver mReceiver;

    /**
     * Both receivers stay registered until onDestroy. unregister null-checks each field, so it is
     * harmless if onCreate never reached this call.
     */
    private void register() {
        mReceiver = new TipsReceiver();
        registerReceiver(mReceiver, new IntentFilter(AppConfig.INSTANCE.getMESSAGE_RECEIVED_ACTION()));
        mDownloadReceiver = new DownloadReceiver();
        registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void unregister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
    }
}
