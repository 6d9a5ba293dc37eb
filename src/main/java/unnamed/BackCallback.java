/*
 * Forwards the platform back-gesture callback to the activity's handleBackNavigation, so gesture
 * and key presses share one path.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.window.OnBackInvokedCallback;

public final class BackCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onBackInvoked() {
        this.activity.handleBackNavigation();
    }
}
