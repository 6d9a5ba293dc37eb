/*
 * Handles the string result of a page script run in response to back navigation. Results for an
 * earlier back press are dropped and the pending timeout task is cancelled. The result then
 * decides whether the page already handled the press, the activity finishes, or the activity's own
 * back handling runs.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.webkit.ValueCallback;

public final class JsResultCallback implements ValueCallback<String> {
    public final int requestId;
    public final MainActivity activity;
    public final ApplyIfCurrentRunnable timeoutTask;

    public JsResultCallback(int requestId, MainActivity activity, ApplyIfCurrentRunnable timeoutTask) {
        this.requestId = requestId;
        this.activity = activity;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public final void onReceiveValue(String result) {
        MainActivity mainActivity = this.activity;
        // Compares against the activity's current backPressCount so a late reply to an earlier
        // back press is ignored.
        if (this.requestId != mainActivity.backPressCount) {
            return;
        }
        mainActivity.mainHandler.removeCallbacks(this.timeoutTask);
        // evaluateJavascript delivers results JSON-encoded, so a string result arrives wrapped in
        // double quotes.
        if (ObjectUtils.areEqual(result, "\"handled\"")) {
            return;
        }
        if (ObjectUtils.areEqual(result, "\"top\"")) {
            mainActivity.finish();
        } else {
            mainActivity.exitFullscreenOrBack();
        }
    }
}
