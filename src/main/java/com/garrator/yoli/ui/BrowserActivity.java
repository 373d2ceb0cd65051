/*
 * Shows the web page given by the "url" extra in an in-app WebView, with JavaScript, DOM storage
 * and geolocation on and the header text taken from the "title" extra. Links followed inside the
 * page load in the same view.
 */
package com.garrator.yoli.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrator.yoli.R;

public class BrowserActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_layout);
        webView = (WebView) findViewById(R.id.webview);
        // 0 is a fully transparent colour, so the layout behind the WebView shows until the page
        // draws.
        webView.setBackgroundColor(0); // 设置背景色
        WebSettings webSettings = webView.getSettings();

        //设置utf-8编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);// 大视图模式
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        // Cached copies are used even when expired, and the network only when nothing is cached;
        // the app cache is capped at 8 * 1024 * 1024 bytes, 8 MiB.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            // 移除系统注入的 JS 接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps navigation in this view instead of handing
                // the URL to another app.
                view.loadUrl(url);
                // 在当前 WebView 中打开
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // An empty title keeps the back text as the layout sets it; an empty url leaves the page
        // blank.
        if (!TextUtils.isEmpty(title)) {
            backTextView.setText(title);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * No click targets of this screen's own are handled.
     */
    @Override
    void handleClick(View v) {

    }
}
