/*
 * Lets the offline page's Retry button rerun WebViewManager's connection check, which then loads
 * either the shop or the offline page into the shared view.
 */
package com.welnetec.app;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/** Exposed to the pages in the shared WebView as "AndroidInterface". */
public class WebAppInterface {

    /**
     * Also passed as the context for the connection check.
     */
    private final Activity activity;

    public WebAppInterface(Activity activity) {
        this.activity = activity;
    }

    /** Called by the offline page's Retry button. JavaScript calls arrive off the UI thread. */
    @JavascriptInterface
    public void retry() {
        activity.runOnUiThread(() -> WebViewManager.checkConnectionAndLoad(activity));
    }
}
