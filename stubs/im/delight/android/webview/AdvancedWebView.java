// Stand-in for the AdvancedWebView library, which no registry here serves. It holds only the
// members that this app calls, written from those callers; everything else is the plain
// android.webkit.WebView.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    /** Receives the view's events. The app calls none of them, so none are declared here. */
    public interface Listener {
    }

    /**
     * This stub's constructor builds only a plain WebView, whereas the library's also installs its
     * own default settings and clients.
     */
    public AdvancedWebView(Context context) {
        super(context);
    }

    /** No events are sent, so the listener is not kept. */
    public void setListener(Activity activity, Listener listener) {
    }

    public void onDestroy() {
        destroy();
    }
}
