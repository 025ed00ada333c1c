/*
 * Starts MainActivity under Robolectric with the network shadowed online or offline and checks
 * what the shared WebView loads, how it is set up, and how it survives recreation and is freed on
 * finish. Network state is set through the ConnectivityManager shadow before the activity is
 * built, and every test destroys the shared view so the next one starts fresh.
 */
package com.welnetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String OFFLINE_PAGE = "file:///android_asset/offline.html";

    @After
    public void releaseSharedView() {
        WebViewManager.destroyWebView();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo counts as online; null means no active network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Reads the URL last passed to loadUrl as the shadow recorded it, not what a page rendered.
     */
    private static String loadedUrl() {
        return shadowOf(WebViewManager.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void onlineStartLoadsTheShop() {
        // Robolectric's default active network is connected, so no setOnline call is needed here.
        Robolectric.buildActivity(MainActivity.class).setup();
        WebView view = WebViewManager.getWebView();

        assertEquals(WebViewManager.URL, loadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(view).getJavascriptInterface("AndroidInterface")
                instanceof WebAppInterface);
    }

    @Test
    public void offlineStartLoadsTheOfflinePage() {
        // Set before setup, because the first load happens during onCreate.
        setOnline(false);
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(OFFLINE_PAGE, loadedUrl());
    }

    @Test
    public void retryLoadsTheShopOnlyOnceTheNetworkIsBack() {
        setOnline(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        WebAppInterface page = (WebAppInterface) shadowOf(WebViewManager.getWebView())
                .getJavascriptInterface("AndroidInterface");

        // A blank page first proves that the offline retry really loads the offline page again
        // rather than leaving the earlier URL in place.
        WebViewManager.getWebView().loadUrl("about:blank");
        page.retry();
        assertEquals(OFFLINE_PAGE, loadedUrl());

        setOnline(true);
        page.retry();
        assertEquals(WebViewManager.URL, loadedUrl());
    }

    @Test
    public void recreatingKeepsTheSharedViewAndFinishingReleasesIt() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        WebView view = WebViewManager.getWebView();
        view.loadUrl("https://shop.example/cart");

        // recreate destroys and rebuilds the activity without finishing it, so the same view must
        // move into the new window with its URL intact.
        controller.recreate();
        assertSame(view, WebViewManager.getWebView());
        assertSame(view, ((ViewGroup) controller.get().findViewById(android.R.id.content))
                .getChildAt(0));
        assertEquals("https://shop.example/cart", loadedUrl());

        // finish before destroy makes isFinishing true, which is what triggers the release.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertNull(WebViewManager.getWebView());

        // A later start builds a new view and loads the start URL again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotSame(view, WebViewManager.getWebView());
        assertEquals(WebViewManager.URL, loadedUrl());
    }
}
