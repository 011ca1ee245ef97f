package com.talmelin.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

/**
 * Shows one web page (its URL in the intent) in a WebView.
 */
public class WebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TAG = "tag";

    /**
     * Opens the page; the tag names it in the logs.
     */
    public static void startActivity(Context context, String url, String tag) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TAG, tag);
        // started from a context that is no activity, the page needs its own task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        Log.d(getIntent().getStringExtra(EXTRA_TAG), "Loading " + url);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }
}
