/*
 * Generic web screen: the title bar shows the "title" extra, or an empty title when it is absent,
 * and a WebView with JavaScript enabled loads the "url" extra.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrizo.maquillage.R;

/**
 * 网页：标题取 "title"，地址取 "url"
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String title = getIntent().getStringExtra("title");
        initTitle(R.drawable.ic_back, title == null ? "" : title);
        WebView wvContent = (WebView) findViewById(R.id.wvContent);
        // JavaScript is off by default in a WebView, so scripts on the loaded pages run only
        // because of this setting.
        wvContent.getSettings().setJavaScriptEnabled(true);
        // 链接在本界面内打开
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.loadUrl(getIntent().getStringExtra("url"));
    }
}
