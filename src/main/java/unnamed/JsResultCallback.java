/*
 * Handles the string result of a page script run in response to back navigation. Results for an
 * earlier back press are dropped and the pending timeout task is cancelled. The result then
 * decides whether the page already handled the press, the activity finishes, or the activity's own
 * back handling runs.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.webkit.ValueCallback;

public final class JsResultCallback implements ValueCallback {
    public final int requestId;
    public final MainActivity activity;
    public final ApplyIfCurrentRunnable timeoutTask;

    public JsResultCallback(int i, MainActivity mainActivity, ApplyIfCurrentRunnable applyIfCurrentRunnable) {
        this.requestId = i;
        this.activity = mainActivity;
        this.timeoutTask = applyIfCurrentRunnable;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String str = (String) obj;
        MainActivity mainActivity = this.activity;
        // Compares against the activity's current backPressCount so a late reply to an earlier
        // back press is ignored.
        if (this.requestId != mainActivity.backPressCount) {
            return;
        }
        mainActivity.mainHandler.removeCallbacks(this.timeoutTask);
        // evaluateJavascript delivers results JSON-encoded, so a string result arrives wrapped in
        // double quotes.
        if (ObjectUtils.areEqual(str, "\"handled\"")) {
            return;
        }
        if (ObjectUtils.areEqual(str, "\"top\"")) {
            mainActivity.finish();
        } else {
            mainActivity.exitFullscreenOrBack();
        }
    }
}
