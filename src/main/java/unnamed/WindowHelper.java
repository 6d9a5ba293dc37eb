/*
 * Wraps two window calls: one lets content draw behind the system bars, and the other sets the
 * system bar appearance bits selected by mask 24 to zero.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowHelper {
    public static void disableFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void clearSystemBarsAppearance(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 24);
    }
}
