package com.yt.lottery.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yt.lottery.R;

/**
 * A titled page that shows url in a WebView. Links open inside the page, so back can step through
 * them with hasChild and webViewGoBack.
 */
public class WebViewFragment extends Fragment {
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_URL = "arg_url";

    private TextView tvTitle;
    private WebView webView;

    public static Fragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_URL, url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, null);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        webView = (WebView) view.findViewById(R.id.webView);
        String title = getArguments().getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load in this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }

    /**
     * False until the view is created, and while the page has no history to go back to.
     */
    public boolean hasChild() {
        return webView != null && webView.canGoBack();
    }

    public void webViewGoBack() {
        webView.goBack();
    }
}
