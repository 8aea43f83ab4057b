/*
 * Loads an event's detail page from the configured server into the system WebView, keyed by the id
 * from the intent.
 */
package com.welvavan.ui.action;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvavan.bbs.R;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.ui.base.HTBaseActivity;

/** An event's page (extra "action_id"), shown in the system WebView. */
public class CompatActionDetailActivity extends HTBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitleText(getString(R.string.action_detail_title));
        // A missing extra yields 0, which is still sent as id=0.
        long actionId = getIntent().getLongExtra("action_id", 0);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps inside this view.
        webView.setWebViewClient(new WebViewClient());
        // The base comes from the system property, or DEFAULT_SERVER when it is unset; for
        // example, id 42 loads base + "/action/detail?id=42".
        webView.loadUrl(System.getProperty(HttpRequest.SERVER_PROPERTY, HttpRequest.DEFAULT_SERVER) + "/action/detail?id=" + actionId);
    }
}
