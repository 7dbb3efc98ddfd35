/*
 * Hosts a WebViewFragment built from the title and url extras, and sends the back key into that
 * fragment's page history before closing.
 */
package com.yt.lottery.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.yt.lottery.R;
import com.yt.lottery.fragment.WebViewFragment;

/**
 * 描述：带标题的网页，页面由WebViewFragment显示
 */
public class WebViewActivity2 extends AppCompatActivity {
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_URL = "intent_url";

    /**
     * Declared as Fragment, so onBackPressed casts it back to WebViewFragment to reach its history
     * methods.
     */
    private Fragment webViewFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        webViewFragment = WebViewFragment.newInstance(getIntent().getStringExtra(INTENT_TITLE),
                getIntent().getStringExtra(INTENT_URL));
        getSupportFragmentManager().beginTransaction().add(R.id.flContent, webViewFragment).commit();
    }

    /**
     * Back steps through the page's own history first, and closes the screen only when there is
     * none left.
     */
    @Override
    public void onBackPressed() {
        // hasChild is false until the fragment's view exists, so a back press before then closes
        // the screen.
        if (((WebViewFragment) webViewFragment).hasChild()) {
            ((WebViewFragment) webViewFragment).webViewGoBack();
        } else {
            super.onBackPressed();
        }
    }
}
