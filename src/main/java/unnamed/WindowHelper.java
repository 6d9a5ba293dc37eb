/*
 * Wraps two window calls: one lets content draw behind the system bars, and the other sets the
 * light status and navigation bar appearance bits to zero.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowHelper {
    public static void disableFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void clearSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
