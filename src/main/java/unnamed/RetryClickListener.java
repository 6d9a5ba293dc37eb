/*
 * Click handler that always calls the activity's loadOrReload; unlike PipAction's network branch,
 * it does not first check whether the offline view is visible.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RetryClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.loadOrReload();
    }
}
