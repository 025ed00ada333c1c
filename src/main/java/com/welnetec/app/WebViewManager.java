/*
 * Keeps one shared AdvancedWebView in static fields, sets it up once, and decides for each
 * intercepted navigation whether the page loads in place or leaves the view. Tel links go to the
 * dialer. Listed store links, URLs containing "shaparak.ir", social-media hosts and any http(s)
 * host outside the shop's domain go to another app or the browser. initializeWebView must run
 * first: until then getWebView returns null and loadOfflinePage and checkConnectionAndLoad do
 * nothing. destroyWebView clears the state so a later initializeWebView builds a new view.
 */
package com.welnetec.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.delight.android.webview.AdvancedWebView;

public class WebViewManager {

    /**
     * Null before initializeWebView and after destroyWebView; every static method reads this one
     * instance.
     */
    private static AdvancedWebView webView;
    public static final String URL = "https://shop.example/";
    /**
     * Once true, later initializeWebView calls are ignored entirely, including the activity and
     * listener they pass, until destroyWebView resets it.
     */
    private static boolean isInitialized = false;

    /**
     * Prefixes checked by isExternalLink. The first entry is a subdomain of the shop, so it leaves
     * the view only because this check runs before isForeignWebUrl.
     */
    private static final String[] EXTERNAL_LINKS = {
            "https://app.shop.example",
            "https://apppash.com/",
            "https://myket.ir/app/",
            "https://sibirani.com/apps/",
            "https://sibapp.com/applications/",
            "https://anardoni.com/ios/app/",
            "https://iapps.ir/app/",
            "https://app-star.store/",
            "https://sibche.com/app/",
            "https://play.google.com/store/apps/",
            "https://cafebazaar.ir/app/"
    };

    public static void initializeWebView(
            Activity activity,
            AdvancedWebView.Listener listener
    ) {
        if (!isInitialized) {
            webView = new AdvancedWebView(activity);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowContentAccess(true);

            // Page scripts reach WebAppInterface as the global "AndroidInterface", which works
            // because JavaScript is enabled above.
            webView.addJavascriptInterface(
                    new WebAppInterface(activity),
                    "AndroidInterface");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(
                        WebView view,
                        String url
                ) {
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL
                        );
                        intent.setData(Uri.parse(url));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Without a dialer the link is dropped and the page stays.
                        }
                        return true;
                    } else if (isExternalLink(url)) {
                        openInBrowser(url, activity);
                        return true;
                    } else if (url.contains("shaparak.ir")) {
                        openInBrowser(url, activity);
                        return true;
                    } else if (isSocialMediaLink(url)) {
                        openSocialMediaLink(url, activity);
                        return true;
                    } else if (isForeignWebUrl(url)) {
                        openInBrowser(url, activity);
                        return true;
                    }
                    // False lets the view load the URL itself, as it does for shop pages.
                    return false;
                }
            });

            webView.setListener(activity, listener);

            if (isNetworkAvailable(activity)) {
                webView.loadUrl(URL);
            } else {
                loadOfflinePage();
            }

            // Set only after the first load has been started.
            isInitialized = true;
        }
    }

    private static boolean isExternalLink(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        String urlLower = url.toLowerCase().trim();
        String mainUrlLower = URL.toLowerCase().trim();

        // The shop root, or the root followed by a query, is kept in the view before any list
        // entry is tried.
        if (urlLower.equals(mainUrlLower) ||
                urlLower.startsWith(mainUrlLower + "?")) {
            return false;
        }

        for (String externalLink : EXTERNAL_LINKS) {
            String linkLower = externalLink.toLowerCase().trim();

            if (urlLower.equals(linkLower)) {
                return true;
            }

            if (urlLower.startsWith(linkLower)) {
                return true;
            }

            // Same host (ignoring "www.") counts when the path lies under the link's path
            try {
                Uri urlUri = Uri.parse(url);
                Uri linkUri = Uri.parse(externalLink);

                String urlHost = urlUri.getHost();
                String linkHost = linkUri.getHost();

                if (urlHost != null && linkHost != null) {
                    String normalizedUrlHost = urlHost.toLowerCase()
                            .replace("www.", "");
                    String normalizedLinkHost = linkHost.toLowerCase()
                            .replace("www.", "");

                    if (normalizedUrlHost.equals(normalizedLinkHost)) {
                        String urlPath = urlUri.getPath() != null ?
                                urlUri.getPath().toLowerCase() : "";
                        String linkPath = linkUri.getPath() != null ?
                                linkUri.getPath().toLowerCase() : "";

                        if (linkPath.isEmpty() || linkPath.equals("/")) {
                            return true;
                        }

                        if (urlPath.startsWith(linkPath)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // A URL that fails to parse only skips this entry; the remaining links are still
                // tried.
                continue;
            }
        }

        return false;
    }

    private static boolean isForeignWebUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("http")
                || scheme.equalsIgnoreCase("https"))) {
            return false;
        }
        String host = uri.getHost();
        String appHost = Uri.parse(URL).getHost();
        if (host == null || appHost == null) {
            return true;
        }
        host = host.toLowerCase();
        appHost = appHost.toLowerCase();
        return !(host.equals(appHost) || host.endsWith("." + appHost));
    }

    private static boolean isSocialMediaLink(String url) {
        // Only the host is matched, so a path such as "/set.menu" on the shop's site stays.
        String host = Uri.parse(url).getHost();
        // With no host the string is empty and matches nothing, so the link is not treated as
        // social media.
        String urlLower = host != null ? host.toLowerCase() : "";

        // Each test is a substring match on the host, so any host that merely contains one of
        // these sequences, such as "t.me" inside a longer name, also counts.
        return urlLower.contains("whatsapp.com") ||
                urlLower.contains("wa.me") ||
                urlLower.contains("t.me") ||
                urlLower.contains("telegram.me") ||
                urlLower.contains("instagram.com") ||
                urlLower.contains("youtube.com") ||
                urlLower.contains("youtu.be") ||
                urlLower.contains("linkedin.com") ||
                urlLower.contains("twitter.com") ||
                urlLower.contains("tiktok.com") ||
                urlLower.contains("rubika.ir") ||
                urlLower.contains("eitaa.com") ||
                urlLower.contains("facebook.com");
    }

    private static void openSocialMediaLink(String url, Activity activity) {
        String host = Uri.parse(url).getHost();
        String urlLower = host != null ? host.toLowerCase() : "";
        String packageName = null;

        // The same tests as isSocialMediaLink, in the same order; the first match chooses the
        // package.
        if (urlLower.contains("whatsapp.com") ||
                urlLower.contains("wa.me")) {
            packageName = "com.whatsapp";
        } else if (urlLower.contains("t.me") ||
                urlLower.contains("telegram.me")) {
            packageName = "org.telegram.messenger";
        } else if (urlLower.contains("instagram.com")) {
            packageName = "com.instagram.android";
        } else if (urlLower.contains("youtube.com") ||
                urlLower.contains("youtu.be")) {
            packageName = "com.google.android.youtube";
        } else if (urlLower.contains("linkedin.com")) {
            packageName = "com.linkedin.android";
        } else if (urlLower.contains("twitter.com")) {
            packageName = "com.twitter.android";
        } else if (urlLower.contains("tiktok.com")) {
            packageName = "com.zhiliaoapp.musically";
        } else if (urlLower.contains("rubika.ir")) {
            packageName = "ir.resaneh1.rubika";
        } else if (urlLower.contains("eitaa.com")) {
            packageName = "ir.eitaa.messenger";
        } else if (urlLower.contains("facebook.com")) {
            packageName = "com.facebook.katana";
        }

        boolean appOpened = false;

        if (packageName != null) {
            try {
                // This returns null when the package is not installed. The browser fallback below
                // then handles the link.
                Intent appIntent = activity.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                if (appIntent != null) {
                    appIntent.setData(Uri.parse(url));
                    // setFlags replaces any flags the launch intent already had, rather than
                    // adding to them.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(appIntent);
                    appOpened = true;
                }
            } catch (Exception e) {
                appOpened = false;
            }
        }

        // Also covers the case where no package matched or starting the app threw an exception.
        if (!appOpened) {
            openInBrowser(url, activity);
        }
    }

    private static void openInBrowser(String url, Activity activity) {
        // ACTION_VIEW lets the system pick a handler for the link, usually a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app that opens the link it is dropped and the page stays.
        }
    }

    public static AdvancedWebView getWebView() {
        return webView;
    }

    /**
     * Does nothing when no view exists. Otherwise it releases the view and clears the guard so
     * initializeWebView can build again.
     */
    public static void destroyWebView() {
        if (webView != null) {
            webView.onDestroy();
            webView = null;
            isInitialized = false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    public static void loadOfflinePage() {
        if (webView != null) {
            // Loads a page bundled in the app's assets, so it needs no network.
            webView.loadUrl("file:///android_asset/offline.html");
        }
    }

    /**
     * Does nothing before initialization. Otherwise it restarts from the shop root, or the offline
     * page, rather than reloading the current page.
     */
    public static void checkConnectionAndLoad(Context context) {
        if (webView != null) {
            if (isNetworkAvailable(context)) {
                webView.loadUrl(URL);
            } else {
                loadOfflinePage();
            }
        }
    }
}
