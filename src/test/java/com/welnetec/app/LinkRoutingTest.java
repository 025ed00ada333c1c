/*
 * Feeds sample URLs to the WebViewClient installed on the shared view and checks which links leave
 * the app as started intents and which the view keeps. Each test builds a fresh MainActivity,
 * reads the client through the Robolectric shadow, and destroys the shared view afterwards so the
 * next test gets a new view and client.
 */
package com.welnetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {

    private MainActivity activity;
    private WebView view;
    private WebViewClient client;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = WebViewManager.getWebView();
        client = shadowOf(view).getWebViewClient();
    }

    @After
    public void releaseSharedView() {
        WebViewManager.destroyWebView();
    }

    /** Returns the intent that the click started, or null when the view kept the link. */
    @SuppressWarnings("deprecation")
    private Intent click(String url) {
        ShadowActivity shadow = shadowOf(activity);
        // Drops intents from earlier clicks so getNextStartedActivity sees only this one.
        shadow.clearNextStartedActivities();
        boolean routedOut = client.shouldOverrideUrlLoading(view, url);
        Intent started = shadow.getNextStartedActivity();
        // The URL is the failure message; a true return must come with a started intent, and a
        // false one without.
        assertEquals(url, routedOut, started != null);
        return started;
    }

    private void assertBrowser(String url) {
        Intent intent = click(url);
        // A link the view keeps makes click return null, so this line then fails with a
        // NullPointerException.
        assertEquals(url, Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void dialLinkOpensTheDialerWithTheNumber() {
        // tel links open the dialer with the number filled in rather than using ACTION_VIEW.
        Intent intent = click("tel:+982112345678");
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:+982112345678"), intent.getData());
    }

    @Test
    public void linksThatNoAppHandlesAreDroppedWithoutACrash() {
        // With activity checks on, Robolectric throws when no activity resolves an intent; the
        // client must still report both links as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+982112345678"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://othershop.example/"));
    }

    @Test
    public void listedStoreLinksGoToTheBrowserButTheStartUrlStays() {
        // Listed store links go out, even one on a host under the app's domain, while the start
        // URL stays, with or without a query.
        assertBrowser("https://cafebazaar.ir/app/com.welnetec.app");
        assertBrowser("https://www.myket.ir/app/com.welnetec.app?lang=fa");
        assertBrowser("https://www.app.shop.example/download");
        assertNull(click("https://shop.example/"));
        assertNull(click("https://shop.example/?utm_source=app"));
    }

    @Test
    public void paymentAndForeignPagesGoToTheBrowser() {
        assertBrowser("https://sep.shaparak.ir/OnlinePG/SendToken?token=1");
        assertBrowser("https://othershop.example/product/1");
    }

    @Test
    public void appHostSubdomainsAndOtherSchemesStayInTheView() {
        assertNull(click("https://shop.example/product/12"));
        assertNull(click("https://m.shop.example/cart"));
        // mailto is neither routed out nor turned into an intent.
        assertNull(click("mailto:info@shop.example"));
    }

    @Test
    public void socialLinkOpensItsAppWhenInstalledElseTheBrowser() {
        // With no Instagram launcher registered, the link falls back to a plain ACTION_VIEW.
        assertBrowser("https://instagram.com/welnetec");

        ComponentName launcher = new ComponentName("com.instagram.android",
                "com.instagram.mainactivity.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a MAIN/LAUNCHER activity for the package makes the app resolvable, so the
        // same link is now aimed at that component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Intent intent = click("https://instagram.com/welnetec");
        // The intent names the app's launcher component but keeps the original URL as its data.
        assertEquals(launcher, intent.getComponent());
        assertEquals(Uri.parse("https://instagram.com/welnetec"), intent.getData());
    }
}
