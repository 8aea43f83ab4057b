/*
 * Shows the page named by the "url" extra in a WebView, with the "title" extra as the screen
 * title, and marks that url as read in ReadRecords.
 */
package com.welvavan.ui.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.home.ReadRecords;

/** A web page (extras "url" and "title") in the system WebView; the page is recorded as read. */
public class WebPageActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A missing title shows as an empty title rather than passing null.
        setTitleText(title == null ? "" : title);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        // Without a url, nothing loads and nothing is recorded as read.
        if (url != null) {
            webView.loadUrl(url);
            ReadRecords.getInstance().setRead(url);
        }
    }
}
