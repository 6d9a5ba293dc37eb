/*
 * Exposes two methods to page JavaScript. WebView calls them off the main thread, so each one only
 * posts a runnable to the activity's mainHandler, and the work then runs on the main thread.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.webkit.JavascriptInterface;

public final class WebBridge {
    public WebBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @JavascriptInterface
    public final void onMediaStateChanged(boolean playing) {
        activity.mainHandler.post(new MediaStateRunnable(activity, playing));
    }

    @JavascriptInterface
    public final void requestPip() {
        activity.mainHandler.post(new PipAction(activity, (byte) 0));
    }

    public final MainActivity activity;
}
