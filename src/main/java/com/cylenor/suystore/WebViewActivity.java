/*
 * Sets the title from one extra, loads the URL from another in a WebView with JavaScript on, and
 * hides the load_web view once a page finishes loading.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;

/**
 * Shows the page of extra "WebUrl" under the title of extra "Title" (adverts, goods details).
 */
public class WebViewActivity extends Activity {
    private View load_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.content_title_text)).setText(
                "" + getIntent().getStringExtra("Title"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        load_web = findViewById(R.id.load_web);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps followed links inside this WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire again for each page navigated to; hiding an already
                // hidden view changes nothing.
                load_web.setVisibility(View.GONE);
            }
        });
        // Loaded last, after the client is set, so the first page's finish is reported to it.
        webview.loadUrl(getIntent().getStringExtra("WebUrl"));
    }
}
