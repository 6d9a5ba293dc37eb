/*
 * Reacts to a network becoming available by posting PipAction code 1 to the main thread, which
 * reloads the page if the offline view is currently shown.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.net.ConnectivityManager;
import android.net.Network;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkAvailableCallback(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        // Throws NullPointerException if network is null; the network itself is not used further.
        network.getClass();
        MainActivity mainActivity = this.activity;
        mainActivity.mainHandler.post(new PipAction(mainActivity, (byte) 1));
    }
}
