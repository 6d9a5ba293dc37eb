/*
 * Drives MainActivity under Robolectric through launch, connectivity changes, back navigation,
 * link routing, WebView client callbacks, fullscreen video, page permission prompts,
 * picture-in-picture, media pausing, lifecycle teardown and window insets. Results are checked
 * through the shadows of the WebView, the application and the activity. The static helpers set the
 * fake network state before an activity is built, because the activity's choice between loading
 * and the offline page depends on it. Tests then call the WebViewClient and WebChromeClient that
 * the activity installed directly, and advance the main looper with idle or idleFor so that posted
 * work and delayed timeouts run. setOnline is also called by the Start runner.
 */
package ai.zenlato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import unnamed.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL the activity is expected to load on an online launch, and to keep in pendingUrl when
     * it starts offline.
     */
    static final String LAUNCH_URL = "https://service.example/?app=android";

    /** Gives the active network the INTERNET capability, or takes it away. */
    static void setOnline(boolean online) {
        // Each call builds a fresh capability set and attaches it to whatever network is currently
        // active, so going offline leaves an empty set rather than removing the network.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * The network state must be set before setup(), because setup() runs onCreate through
     * onResume, and that is where the activity decides whether to load LAUNCH_URL.
     */
    static ActivityController<MainActivity> launch(boolean online) {
        setOnline(online);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The cast makes shadowOf pick its WebView overload, which returns a ShadowWebView.
     */
    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    /**
     * Runs only what is already due on the main looper; delayed runnables such as the back-press
     * timeout need idleFor to move the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Tests that expect picture-in-picture eligibility call this before launching the activity.
     */
    static void setPipFeature() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    }

    /** A navigation or load request as the WebView hands it to the client. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary. Every other field is fixed: a GET with a user
        // gesture, no redirect and an empty immutable header map.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** A page's permission request, recording the answer it gets. */
    static final class PageRequest extends PermissionRequest {
        /**
         * granted stays null and denied stays false until the code under test answers, so tests
         * read them to see which answer was given.
         */
        final String origin;
        final String[] resources;
        String[] granted;
        boolean denied;

        PageRequest(String origin, String... resources) {
            this.origin = origin;
            this.resources = resources;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return resources; }
        public void grant(String[] granted) { this.granted = granted; }
        public void deny() { denied = true; }
    }

    /**
     * Besides the launch URL, this pins the WebView settings: JavaScript is on and file access is
     * off.
     */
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

    /**
     * When offline, the WebView is INVISIBLE rather than GONE, nothing is loaded, and focus is on
     * the retry button. The launch URL is parked in pendingUrl for a later retry.
     */
    @Test
    public void launchOfflineShowsTheOfflinePage() {
        MainActivity activity = launch(false).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web).getVisibility());
        assertEquals(LAUNCH_URL, activity.pendingUrl);
        assertTrue(activity.findViewById(R.id.retry).isFocused());
        assertEquals(null, web(activity).getLastLoadedUrl());
    }

    /**
     * recreate() passes saved instance state. The last loaded URL is the pushed history entry
     * rather than LAUNCH_URL, which shows the WebView was restored instead of loading again.
     */
    @Test
    public void savedStateRestoresTheWebViewInsteadOfLoading() {
        ActivityController<MainActivity> controller = launch(true);
        web(controller.get()).pushEntryToHistory("https://service.example/watch");
        MainActivity activity = controller.recreate().get();
        assertEquals("https://service.example/watch", web(activity).getLastLoadedUrl());
    }

    /**
     * A click while still offline leaves the offline page up and loads nothing. The same click
     * after going online loads pendingUrl and swaps the views.
     */
    @Test
    public void retryLoadsThePendingUrlOnceOnline() {
        MainActivity activity = launch(false).get();
        View retry = activity.findViewById(R.id.retry);
        retry.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline).getVisibility());
        assertEquals(null, web(activity).getLastLoadedUrl());
        setOnline(true);
        retry.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.offline).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web).getVisibility());
        assertEquals(LAUNCH_URL, web(activity).getLastLoadedUrl());
    }

    /**
     * Takes the first registered network callback. The first onAvailable replaces the offline page
     * with LAUNCH_URL. The second produces no reload, because the offline page is no longer shown.
     * After pause and stop, no callback is left registered.
     */
    @Test
    public void networkComingBackReloadsOnlyTheOfflinePage() {
        ActivityController<MainActivity> controller = launch(false);
        ConnectivityManager cm = controller.get().getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        setOnline(true);
        callback.onAvailable(cm.getActiveNetwork());
        idle();
        assertEquals(LAUNCH_URL, web(controller.get()).getLastLoadedUrl());
        callback.onAvailable(cm.getActiveNetwork());
        idle();
        assertEquals(0, web(controller.get()).getReloadInvocations());
        controller.pause().stop();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    /**
     * The JavaScript result arrives JSON-encoded, hence the quoted strings. "handled" means no
     * goBack, even after the 2 s timeout would have passed. "app" means one goBack. "top" finishes
     * the activity, but only when it answers the latest back press.
     */
    @Test
    public void backFollowsTheResultOfBackJs() throws Exception {
        MainActivity activity = launch(true).get();
        ShadowWebView web = web(activity);
        web.setCanGoBack(true);
        activity.onBackPressed();
        // The whole back.js asset, read as UTF-8, must match the evaluated script exactly.
        String script = new String(activity.getAssets().open("back.js").readAllBytes(), "UTF-8");
        assertEquals(script, web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"handled\"");
        idleFor(Duration.ofSeconds(2));
        assertEquals(0, web.getGoBackInvocations());
        activity.onBackPressed();
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"app\"");
        assertEquals(1, web.getGoBackInvocations());
        activity.onBackPressed();
        // A second press supersedes this callback, so its later "top" answer must be ignored.
        ValueCallback<String> older = web.getLastEvaluatedJavascriptCallback();
        activity.onBackPressed();
        older.onReceiveValue("\"top\"");
        assertFalse(activity.isFinishing());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"top\"");
        assertTrue(activity.isFinishing());
    }

    /**
     * Covers the case where back.js never answers. While a custom view is showing, the timeout
     * dismisses it instead of navigating. Otherwise the timeout falls back to goBack, or to
     * finishing when there is no history. When offline, back finishes at once without evaluating
     * any script.
     */
    @Test
    public void backFallsBackWhenNoResultComes() {
        MainActivity activity = launch(true).get();
        ShadowWebView web = web(activity);
        web.setCanGoBack(true);
        boolean[] left = {false};
        web.getWebChromeClient().onShowCustomView(new View(activity), () -> left[0] = true);
        activity.onBackPressed();
        // 1499 ms followed by 1 ms pins the fallback to exactly 1500 ms after the press.
        idleFor(Duration.ofMillis(1499));
        assertFalse(left[0]);
        idleFor(Duration.ofMillis(1));
        assertTrue(left[0]);
        assertEquals(0, web.getGoBackInvocations());
        web.getWebChromeClient().onHideCustomView();
        // Drives the OnBackInvokedCallback path directly; it must end in the same goBack fallback
        // as onBackPressed.
        activity.backCallback.onBackInvoked();
        idleFor(Duration.ofSeconds(2));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onBackPressed();
        idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        MainActivity offline = launch(false).get();
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertEquals(null, web(offline).getLastEvaluatedJavascript());
    }

    @Test
    public void linksLoadInPlaceOpenOutsideOrAreBlocked() {
        MainActivity activity = launch(true).get();
        WebView view = activity.findViewById(R.id.web);
        WebViewClient client = web(activity).getWebViewClient();
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://service.example/watch", true)));
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://www.short.example/x", true)));
        assertFalse(client.shouldOverrideUrlLoading(view, request("http://other.example/", false)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://other.example/", true)));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(view, request("http://other.example/page", true)));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://other.example/page", opened.getDataString());
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://other.example:8443/x", true)));
        assertEquals("No app can open other.example", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The finished-page hook evaluates the media script only on a trusted page. On an untrusted
     * page, nothing is evaluated.
     */
    @Test
    public void mediaBridgeIsInjectedOnTrustedPagesOnly() {
        MainActivity activity = launch(true).get();
        WebView view = activity.findViewById(R.id.web);
        WebViewClient client = web(activity).getWebViewClient();
        client.onPageFinished(view, "https://other.example/");
        assertEquals(null, web(activity).getLastEvaluatedJavascript());
        client.onPageFinished(view, "https://service.example/watch");
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("InvAndroidApp?.onMediaStateChanged"));
    }

    /**
     * A subresource error leaves the page alone. A main-frame error shows the offline page and
     * leaves pendingUrl null.
     */
    @Test
    public void mainFrameLoadErrorShowsTheOfflinePage() {
        MainActivity activity = launch(true).get();
        WebView view = activity.findViewById(R.id.web);
        WebViewClient client = web(activity).getWebViewClient();
        client.onReceivedError(view, request("https://service.example/a.png", false), null);
        assertEquals(View.GONE, activity.findViewById(R.id.offline).getVisibility());
        client.onReceivedError(view, request(LAUNCH_URL, true), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline).getVisibility());
        assertEquals(null, activity.pendingUrl);
    }

    /**
     * The crash detail passed here is null, so the handler must get by without it. It returns
     * true, marks the WebView released, detaches it and destroys it. After idle(), the controller
     * holds a new activity that has loaded LAUNCH_URL.
     */
    @Test
    public void rendererCrashReleasesTheWebViewAndRecreates() {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = controller.get();
        WebView view = activity.findViewById(R.id.web);
        assertTrue(web(activity).getWebViewClient().onRenderProcessGone(view, null));
        assertTrue(activity.webViewReleased);
        assertEquals(null, view.getParent());
        assertTrue(shadowOf(view).wasDestroyCalled());
        idle();
        assertTrue(controller.get() != activity);
        assertEquals(LAUNCH_URL, web(controller.get()).getLastLoadedUrl());
    }

    /**
     * The first custom view is placed in android.R.id.content and hides the WebView. A second one
     * is refused through its own callback while the first is showing. Picture-in-picture
     * eligibility follows the fullscreen state.
     */
    @Test
    public void fullscreenVideoCoversTheFrameAndComesBack() {
        setPipFeature();
        MainActivity activity = launch(true).get();
        WebView view = activity.findViewById(R.id.web);
        WebChromeClient chrome = web(activity).getWebChromeClient();
        View video = new View(activity);
        boolean[] refused = {false};
        chrome.onShowCustomView(video, () -> { });
        chrome.onShowCustomView(new View(activity), () -> refused[0] = true);
        assertTrue(refused[0]);
        assertEquals(activity.findViewById(android.R.id.content), video.getParent());
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(activity.isPipEligible());
        chrome.onHideCustomView();
        assertEquals(null, video.getParent());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(activity.isPipEligible());
        // The default poster is a single pixel whose colour value is 0.
        Bitmap poster = chrome.getDefaultVideoPoster();
        assertEquals(1, poster.getWidth());
        assertEquals(0, poster.getPixel(0, 0));
    }

    /**
     * Untrusted origins and resources with no Android permission are denied outright. Already-held
     * permissions are granted at once, with duplicates collapsed: video, video gives one video.
     * Missing permissions trigger a request with code 1001 for only the missing one. A granted
     * result then grants every resource in request order.
     */
    @Test
    public void pagePermissionPrompts() {
        MainActivity activity = launch(true).get();
        Application app = RuntimeEnvironment.getApplication();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        String audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        PageRequest untrusted = new PageRequest("https://other.example", video);
        chrome.onPermissionRequest(untrusted);
        assertTrue(untrusted.denied);
        PageRequest unmapped = new PageRequest("https://service.example", PermissionRequest.RESOURCE_MIDI_SYSEX);
        chrome.onPermissionRequest(unmapped);
        assertTrue(unmapped.denied);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PageRequest held = new PageRequest("https://service.example", video, video);
        chrome.onPermissionRequest(held);
        assertEquals(List.of(video), List.of(held.granted));
        PageRequest asked = new PageRequest("https://service.example", audio, video);
        chrome.onPermissionRequest(asked);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO),
            List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // A second prompt denies the parked one; Android answers its request at once with empty
        // results while the first is in flight, and with nothing allowed the newer one is denied.
        PageRequest newer = new PageRequest("https://service.example", audio);
        chrome.onPermissionRequest(newer);
        assertTrue(asked.denied);
        assertTrue(newer.denied);
        MainActivity other = launch(true).get();
        PageRequest allowed = new PageRequest("https://service.example", audio, video);
        web(other).getWebChromeClient().onPermissionRequest(allowed);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        other.onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO},
            new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(audio, video), List.of(allowed.granted));
    }

    /**
     * A leave hint does nothing until the page reports playing media through the bridge. The
     * bridge call takes effect only after idle(), so it is posted to the main thread. The params
     * enable auto-enter when asked and use a 16:9 aspect ratio. requestPip from the bridge enters
     * picture-in-picture directly.
     */
    @Test
    public void pictureInPictureFromThePageAndOnLeaving() {
        setPipFeature();
        MainActivity activity = launch(true).get();
        WebBridge bridge = (WebBridge) web(activity).getJavascriptInterface("InvAndroidApp");
        activity.onUserLeaveHint();
        assertFalse(activity.isInPictureInPictureMode());
        bridge.onMediaStateChanged(true);
        idle();
        assertTrue(activity.isPipEligible());
        assertTrue(activity.buildPipParams(true).isAutoEnterEnabled());
        assertEquals(new android.util.Rational(16, 9), activity.buildPipParams(false).getAspectRatio());
        activity.onUserLeaveHint();
        assertTrue(activity.isInPictureInPictureMode());
        MainActivity other = launch(true).get();
        ((WebBridge) web(other).getJavascriptInterface("InvAndroidApp")).requestPip();
        idle();
        assertTrue(other.isInPictureInPictureMode());
    }

    /**
     * The becoming-noisy broadcast is handled by evaluating a script that pauses the page's media.
     */
    @Test
    public void headphonesUnpluggedPausesMedia() {
        ActivityController<MainActivity> controller = launch(true);
        controller.get().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(web(controller.get()).getLastEvaluatedJavascript().contains("m.pause()"));
    }

    /**
     * Pausing calls WebView.onPause and evaluates the media-pause script, and resuming calls
     * WebView.onResume. Destroying the activity denies any permission request still parked, then
     * detaches and destroys the WebView.
     */
    @Test
    public void lifecyclePausesResumesAndTearsDown() {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = controller.get();
        WebView view = activity.findViewById(R.id.web);
        controller.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("m.pause()"));
        controller.resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
        PageRequest parked = new PageRequest("https://service.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        shadowOf(view).getWebChromeClient().onPermissionRequest(parked);
        controller.pause().stop().destroy();
        assertTrue(parked.denied);
        assertEquals(null, view.getParent());
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    /**
     * The WebView starts out requiring a gesture for media playback. Either a touch-down or a
     * key-down passing through the activity turns that requirement off.
     */
    @Test
    public void firstGestureLiftsTheAutoplayRestriction() {
        MainActivity activity = launch(true).get();
        WebView view = activity.findViewById(R.id.web);
        assertTrue(view.getSettings().getMediaPlaybackRequiresUserGesture());
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(view.getSettings().getMediaPlaybackRequiresUserGesture());
        MainActivity keyed = launch(true).get();
        keyed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertFalse(((WebView) keyed.findViewById(R.id.web)).getSettings().getMediaPlaybackRequiresUserGesture());
    }

    /**
     * System-bar insets of 1, 2, 3 and 4 become the content frame's left, top, right and bottom
     * padding. While a custom view is fullscreen, the padding drops to zero.
     */
    @Test
    public void insetsPadTheFrameExceptInFullscreen() {
        MainActivity activity = launch(true).get();
        FrameLayout frame = activity.findViewById(android.R.id.content);
        WindowInsets insets = new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build();
        frame.dispatchApplyWindowInsets(insets);
        assertEquals(List.of(1, 2, 3, 4), List.of(frame.getPaddingLeft(),
            frame.getPaddingTop(), frame.getPaddingRight(), frame.getPaddingBottom()));
        web(activity).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        frame.dispatchApplyWindowInsets(insets);
        // Only top plus left is checked; since neither can be negative, a sum of 0 means both are
        // zero.
        assertEquals(0, frame.getPaddingTop() + frame.getPaddingLeft());
    }
}
