/*
 * Shows the WebView that WebViewManager keeps, attaching the same instance to each new activity
 * window and releasing it only when the activity truly finishes.
 */
package com.welnetec.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import im.delight.android.webview.AdvancedWebView;

public class MainActivity extends Activity implements AdvancedWebView.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewManager.initializeWebView(this, this);

        // The shared view outlives a recreated activity, so it may still sit in the old window.
        AdvancedWebView webView = WebViewManager.getWebView();
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        // A configuration recreation also runs onDestroy, but isFinishing is false then, so the
        // view and its loaded page carry over to the next instance.
        if (isFinishing()) {
            WebViewManager.destroyWebView();
        }
        super.onDestroy();
    }
}
