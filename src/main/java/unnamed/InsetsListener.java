/*
 * Pads the view by the system-bar and display-cutout insets so content stays clear of them. While
 * a fullscreen custom view is shown, or the activity is in picture-in-picture, the padding is
 * zeroed instead so the content fills the whole window.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.fullscreenView == null && !mainActivity.isInPictureInPictureMode()) {
            // WindowInsets.Type exists from API 30; older versions fall back to the system-window
            // inset getters.
            if (Build.VERSION.SDK_INT >= 30) {
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            } else {
                v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            }
        } else {
            v.setPadding(0, 0, 0, 0);
        }
        // Returns the insets unconsumed so child views still receive them.
        return insets;
    }
}
