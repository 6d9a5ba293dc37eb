/*
 * Steers the WebView's page lifecycle by classifying URLs with OriginChecker.classifyOrigin
 * against the activity's home URL. Finished pages classified 1 get a media and picture-in-picture
 * bridge script. Main-frame load errors show the offline page, and a crashed renderer tears down
 * the WebView and recreates the activity. Main-frame navigations are loaded in place, sent to an
 * external app, or blocked, depending on their classification.
 */
package unnamed;

import ai.zenlato.app.MainActivity;
import ai.zenlato.app.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public final class WebClient extends WebViewClient {
    public final MainActivity activity;

    public WebClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only pages classified 1 receive the script.
        if (OriginChecker.classifyOrigin(url, this.activity.getHomeUrl()) == 1) {
            // The window flag stops a second injection on the same page. The script reports
            // whether any video or audio is playing (not paused, not ended, readyState above 1) to
            // InvAndroidApp.onMediaStateChanged. It listens in the capture phase for play, pause,
            // ended and emptied, adds InvApp.enterPictureInPicture calling requestPip, and reports
            // once immediately.
            view.evaluateJavascript("(() => {\n  if (window.__invAndroidBound) return;\n  window.__invAndroidBound = true;\n  const report = () => {\n    const playing = Array.from(document.querySelectorAll('video, audio'))\n      .some((m) => !m.paused && !m.ended && m.readyState > 1);\n    window.InvAndroidApp?.onMediaStateChanged(playing);\n  };\n  for (const ev of ['play', 'pause', 'ended', 'emptied']) {\n    document.addEventListener(ev, report, true);\n  }\n  window.InvApp = Object.assign(window.InvApp || {}, {\n    enterPictureInPicture: () => window.InvAndroidApp?.requestPip(),\n  });\n  report();\n})();", null);
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from subresources such as images or scripts are ignored; only a failed main
        // document swaps in the offline page.
        if (request.isForMainFrame()) {
            this.activity.showOfflinePage(null);
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        MainActivity mainActivity = this.activity;
        // Set before teardown so other code can tell the WebView is no longer usable.
        mainActivity.webViewReleased = true;
        ViewGroup viewGroup = mainActivity.frame;
        if (viewGroup == null) {
            ObjectUtils.throwUninitialized("frame");
            throw null;
        }
        WebView webView = mainActivity.web;
        if (webView == null) {
            ObjectUtils.throwUninitialized("web");
            throw null;
        }
        viewGroup.removeView(webView);
        WebView webView2 = mainActivity.web;
        if (webView2 != null) {
            webView2.destroy();
            // Returning true tells WebView the crash was handled; the activity is rebuilt with a
            // fresh WebView.
            mainActivity.recreate();
            return true;
        }
        ObjectUtils.throwUninitialized("web");
        throw null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request.isForMainFrame()) {
            String uri = request.getUrl().toString();
            MainActivity mainActivity = this.activity;
            int classifyOrigin = OriginChecker.classifyOrigin(uri, mainActivity.getHomeUrl());
            if (classifyOrigin != 0) {
                // Shifts the classification down by one. Class 1 gives 0 and returns false, so the
                // WebView loads it. Class 2 gives 1 and opens an external app. Class 3 gives 2 and
                // blocks the navigation by returning true.
                int outcome = classifyOrigin - 1;
                if (outcome != 0) {
                    if (outcome != 1) {
                        if (outcome == 2) {
                            return true;
                        }
                        throw new UninitializedException();
                    }
                    // BROWSABLE limits the target to apps that accept links opened from a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        mainActivity.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException unused) {
                        String uri2 = request.getUrl().toString();
                        String normalizeOrigin = OriginChecker.normalizeOrigin(uri2);
                        if (normalizeOrigin != null) {
                            int indexOfSchemeSeparator = StringSearch.indexOfSchemeSeparator(normalizeOrigin);
                            if (indexOfSchemeSeparator != -1) {
                                normalizeOrigin = normalizeOrigin.substring(indexOfSchemeSeparator + 3, normalizeOrigin.length());
                            }
                            uri2 = StringSearch.substringBeforeColon(normalizeOrigin);
                        } else {
                            uri2 = StringSearch.substringBeforeColon(uri2);
                        }
                        // The navigation is still consumed, so the WebView does not load the link
                        // itself.
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.no_browser, uri2), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            }
            throw null;
        }
        // Subframe navigations are never intercepted and always load inside the WebView.
        return false;
    }
}
