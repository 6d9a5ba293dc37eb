/*
 * Registers the given BackCallback with the back dispatcher at the default priority.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher,
    BackCallback backCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
    }
}
