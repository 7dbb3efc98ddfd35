/*
 * Shows one news article: the title and HTML body arrive as intent extras, and the body is
 * rendered from that string rather than loaded from an address.
 */
package com.yt.lottery.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yt.lottery.R;

/**
 * 描述：资讯详情，标题和HTML正文由列表传入
 */
public class LuckLotteryInfoActivity extends AppCompatActivity {
    /**
     * Senders must put the title and body under these exact keys; a missing extra leaves that part
     * of the layout as inflated.
     */
    public static final String INTENT_LOTTERY_TITLE = "intent_lottery_title";
    public static final String INTENT_LOTTERY_CONTENT = "intent_lottery_content";

    private TextView tvTitle;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_info);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.webView);
        String title = getIntent().getStringExtra(INTENT_LOTTERY_TITLE);
        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        String content = getIntent().getStringExtra(INTENT_LOTTERY_CONTENT);
        if (!TextUtils.isEmpty(content)) {
            // With a null base URL, relative links and image paths in the HTML have no page
            // address to resolve against.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
