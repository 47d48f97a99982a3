package com.meizu.datamigration.ui;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView the app's HTML pages run in: scripts and DOM storage on, links open inside the view.
 */
public class RecycleWebView extends WebView {

    public RecycleWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /** Base of the chrome clients the pages use. */
    public static class ChromeClientBase extends WebChromeClient {
    }
}
