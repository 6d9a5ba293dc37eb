package ai.zenlato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String LAUNCH_URL = "https://service.example/?app=android";

    /** Gives the active network the INTERNET capability, or takes it away. */
    static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static ActivityController<MainActivity> launch(boolean online) {
        setOnline(online);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    @Test
    public void launchOnlineLoadsTheLaunchUrl() {
        MainActivity activity = launch(true).get();
        WebView web = activity.findViewById(R.id.web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.offline).getVisibility());
        assertEquals(LAUNCH_URL, web(activity).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());
    }

    @Test
    public void launchOfflineShowsTheOfflinePage() {
        MainActivity activity = launch(false).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web).getVisibility());
        assertEquals(LAUNCH_URL, activity.pendingUrl);
        assertTrue(activity.findViewById(R.id.retry).isFocused());
        assertEquals(null, web(activity).getLastLoadedUrl());
    }

    @Test
    public void savedStateRestoresTheWebViewInsteadOfLoading() {
        ActivityController<MainActivity> controller = launch(true);
        web(controller.get()).pushEntryToHistory("https://service.example/watch");
        MainActivity activity = controller.recreate().get();
        assertEquals("https://service.example/watch", web(activity).getLastLoadedUrl());
    }
}
