/*
 * Registers the given BackCallback with the back dispatcher at priority 0.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher,
    BackCallback backCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backCallback);
    }
}
