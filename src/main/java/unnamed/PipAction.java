/*
 * Runs one of two activity actions on the main thread, chosen by the byte code passed in. Code 0
 * tries to put the page into picture-in-picture, and any other code reloads the page only when the
 * offline view is showing. WebBridge posts code 0 and NetworkAvailableCallback posts code 1.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

public final class PipAction implements Runnable {
    public PipAction(MainActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        byte action = this.action;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                // Nothing is done once the web view has been released.
                if (mainActivity.webViewReleased) {
                    return;
                }
                WebView webView = mainActivity.web;
                if (webView == null) {
                    // throwUninitialized always throws, so the throw null after it is never
                    // reached.
                    ObjectUtils.throwUninitialized("web");
                    throw null;
                }
                String url = webView.getUrl();
                // A null URL is passed on as an empty string, which OriginChecker classifies as 3.
                // Only an origin classed as 1, the home origin or a listed https host, may go on.
                if (OriginChecker.classifyOrigin(url != null ? url : "", mainActivity.getHomeUrl()) != 1) {
                    return;
                }
                // The pending flag is set before the feature and offline checks, so it stays true
                // when either check stops the entry.
                mainActivity.autoEnterPipPending = true;
                if (!mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                    return;
                }
                View view = mainActivity.offline;
                if (view == null) {
                    ObjectUtils.throwUninitialized("offline");
                    throw null;
                }
                // Picture-in-picture is not entered while the offline view is shown.
                if (view.getVisibility() == View.VISIBLE) {
                    return;
                }
                mainActivity.autoEnterPipPending = false;
                mainActivity.enterPictureInPictureMode(mainActivity.buildPipParams(false));
                return;
            default:
                // Reloads only when the offline view is visible, so a network that comes back does
                // not restart a page that is already showing.
                View view2 = mainActivity.offline;
                if (view2 == null) {
                    ObjectUtils.throwUninitialized("offline");
                    throw null;
                } else if (view2.getVisibility() != View.VISIBLE) {
                    return;
                } else {
                    mainActivity.loadOrReload();
                    return;
                }
        }
    }

    public final byte action;
    public final MainActivity activity;
}
