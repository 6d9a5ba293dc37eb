/*
 * Hosts the app's single WebView and the offline retry view, and switches between them based on
 * connectivity checks run before each load. onCreate configures the window, the WebView settings,
 * the JavaScript bridge and the clients. It then restores saved state or loads the launch URL. The
 * lifecycle callbacks pair registrations in onStart and onStop, pause media and timers unless the
 * activity is in picture-in-picture, and tear the WebView down in onDestroy. Picture-in-picture
 * parameters are rebuilt from shared flags: mediaPlaying, fullscreenView, autoEnterPipPending and
 * the device's audio state. Permission prompts from the page are held in pendingPermissionRequest
 * until the system result arrives.
 */
package ai.zenlato.app;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.List;

import unnamed.ApplyIfCurrentRunnable;
import unnamed.BackCallback;
import unnamed.BackCallbackHelper;
import unnamed.ChromeClient;
import unnamed.EmptyLists;
import unnamed.InsetsListener;
import unnamed.JsResultCallback;
import unnamed.LazyValue;
import unnamed.NetworkAvailableCallback;
import unnamed.NoisyAudioReceiver;
import unnamed.NullValueSupplier;
import unnamed.OriginChecker;
import unnamed.PermissionMapper;
import unnamed.PipParamsHelper;
import unnamed.ResourceProvider;
import unnamed.RetryClickListener;
import unnamed.WebBridge;
import unnamed.WebClient;
import unnamed.WindowHelper;

public final class MainActivity extends Activity {
    /**
     * Each source resolves on first getValue and keeps that value. Callers cast the results to
     * String, ConnectivityManager or AudioManager, so each supplier must produce that type.
     */
    public final LazyValue homeUrlSource = new LazyValue(new NullValueSupplier());
    public final LazyValue launchUrlSource = new LazyValue(new ResourceProvider(this, (byte) 1));
    public final LazyValue bridgeScriptSource = new LazyValue(new ResourceProvider(this, (byte) 2));
    public final LazyValue connectivityService = new LazyValue(new ResourceProvider(this, (byte) 3));
    public final LazyValue audioService = new LazyValue(new ResourceProvider(this, (byte) 4));
    public WebView web;
    public FrameLayout frame;
    public View fullscreenView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View offline;
    /**
     * Bumped on every back press so each posted fallback and JavaScript callback carries a
     * distinct id.
     */
    public int backPressCount = 0;
    /**
     * URL the offline page will retry; set by showOfflinePage and read by loadOrReload.
     */
    public String pendingUrl = null;
    public PermissionRequest pendingPermissionRequest;
    public List pendingResources = EmptyLists.EMPTY;
    /**
     * Once true, later input events skip re-applying the media-gesture setting.
     */
    public boolean mediaGestureSeen = false;
    public boolean mediaPlaying = false;
    public boolean autoEnterPipPending = false;
    public final NoisyAudioReceiver noisyReceiver = new NoisyAudioReceiver(this);
    public final NetworkAvailableCallback networkCallback = new NetworkAvailableCallback(this);
    
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BackCallback backCallback = Build.VERSION.SDK_INT >= 33 ? new BackCallback(this) : null;
    
    /**
     * When true, pauseMedia, onSaveInstanceState and onDestroy leave the WebView untouched.
     */
    public boolean webViewReleased = false;

    /**
     * All three conditions must hold. For example, with the feature present, the offline view
     * hidden and nothing playing, fullscreen or pending, the result is false, so a plain page
     * never goes into picture-in-picture.
     */
    public final boolean isPipEligible() {
        boolean hasFeature = getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        boolean onOffline = offline.getVisibility() == View.VISIBLE;
        boolean shouldProtect = mediaPlaying || fullscreenView != null
            || isDevicePlayingMedia() || autoEnterPipPending;
        return hasFeature && !onOffline && shouldProtect;
    }


    /**
     * On the offline page, back closes the activity. Otherwise the bridge script runs first, and a
     * delayed fallback is posted in case its callback is late or never comes.
     */
    public final void handleBackNavigation() {
        if (offline.getVisibility() == View.VISIBLE) { finish(); return; }
        backPressCount += 1;
        final int attemptId = backPressCount;
        final ApplyIfCurrentRunnable fallback = new ApplyIfCurrentRunnable(attemptId, this);
        // The fallback runs 1500 ms later; both it and the callback carry attemptId, and the
        // callback also holds the fallback.
        mainHandler.postDelayed(fallback, 1500L);
        web.evaluateJavascript((String) bridgeScriptSource.getValue(),
            new JsResultCallback(attemptId, this, fallback)
        );
    }

    /**
     * Aspect ratio is fixed at 16:9 whatever the content. The hint rectangle follows the
     * fullscreen video view when there is one, otherwise the WebView.
     */
    public final PictureInPictureParams buildPipParams(boolean autoEnter) {
        PictureInPictureParams.Builder b = new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9));
        View target = fullscreenView != null ? fullscreenView : web;
        // A view not yet laid out has zero size, and a fully off-screen view gives an empty
        // visible rect; either case leaves the hint unset.
        if (target.getWidth() > 0 && target.getHeight() > 0) {
            Rect bounds = new Rect();
            target.getGlobalVisibleRect(bounds);
            if (!bounds.isEmpty()) { b.setSourceRectHint(bounds); }
        }
        // Auto-enter can only be set on API 31 and later; older versions get parameters without
        // it.
        if( Build.VERSION.SDK_INT >= 31 ) { if(autoEnter) { PipParamsHelper.enableAutoEnter(b); } else { PipParamsHelper.disableAutoEnter(b); } }
        return b.build();
    }

    public final String getHomeUrl() { return (String) homeUrlSource.getValue(); }

    /**
     * True if any playback configuration is active or the legacy music-active check reports audio,
     * so audio from other apps counts too.
     */
    private boolean isDevicePlayingMedia() {
        Collection activeConfigs = ((AudioManager) audioService.getValue())
            .getActivePlaybackConfigurations();
        return !activeConfigs.isEmpty() || ((AudioManager) audioService.getValue())
            .isMusicActive();
    }

    public final void showWebView() {
        // Does nothing unless the offline view is showing, so calling it on every load is
        // harmless.
        if (offline.getVisibility() != View.VISIBLE) {
            return;
        }
        offline.setVisibility(View.GONE);
        web.setVisibility(View.VISIBLE);
        web.requestFocus();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The first key press counts as a user gesture and lifts the autoplay restriction set in
        // onCreate; the flag keeps later presses from touching the settings again.
        if (event.getAction() == KeyEvent.ACTION_DOWN && !mediaGestureSeen) {
            mediaGestureSeen = true;
            web.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !mediaGestureSeen) {
            mediaGestureSeen = true;
            web.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Order matters: leaving fullscreen video comes before history navigation, and the activity
     * closes only when there is no history left.
     */
    public final void exitFullscreenOrBack() {
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        if (web.canGoBack()) {
            web.goBack();
            return;
        }
        finish();
    }

    public final void loadOrReload() {
        // A URL remembered by the offline page takes priority over reloading the current page.
        // Null capabilities, as when there is no active network, count as offline.
        if (pendingUrl != null) {
            ConnectivityManager cm = (ConnectivityManager) connectivityService.getValue();
            Network active = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            boolean online = (caps != null) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            if (!online) {
                showOfflinePage(pendingUrl);
                return;
            }
            showWebView();
            web.loadUrl(pendingUrl);
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) connectivityService.getValue();
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(active);
        boolean online = (caps != null) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // With no pending URL and no connection, nothing changes and the current view stays as it
        // is.
        if (!online) {
            return;
        }
        showWebView();
        web.reload();
    }

    public final void showOfflinePage(String url) {
        // The page's media no longer shows, so clearing mediaPlaying and rebuilding the parameters
        // removes it from picture-in-picture eligibility.
        pendingUrl = url;
        mediaPlaying = false;
        updatePipParams();
        // INVISIBLE keeps the WebView's layout size, while the offline view takes over and focus
        // moves to retry for key navigation.
        web.setVisibility(View.INVISIBLE);
        offline.setVisibility(View.VISIBLE);
        findViewById(R.id.retry).requestFocus();
    }

    public final void pauseMedia() {
        if (webViewReleased) {
            return;
        }
        // Pauses every video and audio element on the page; the result is ignored.
        String script = "document.querySelectorAll('video, audio').forEach((m) => m.pause())";
        web.evaluateJavascript(script, null);
    }

    public final void updatePipParams() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            return;
        }
        // Parameters are only pushed on API 31 and later; older versions build them only when
        // onUserLeaveHint enters picture-in-picture directly.
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        boolean eligible = isPipEligible();
        setPictureInPictureParams(buildPipParams(eligible));
    }

    @Override
    public final void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        frame = findViewById(android.R.id.content);
        web = findViewById(R.id.web);
        offline = findViewById(R.id.offline);
        View retry = findViewById(R.id.retry);
        retry.setOnClickListener(new RetryClickListener(this));
        // API 30 to 34 lays content out edge to edge through the helper, and older versions use
        // the legacy system UI flags. API 35 and later does neither here.
        if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT < 35) {
            WindowHelper.disableFitsSystemWindows(getWindow());
        } else if (Build.VERSION.SDK_INT < 30) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT < 35) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                WindowHelper.clearSystemBarsAppearance(controller);
            }
        }
        frame.setOnApplyWindowInsetsListener(new InsetsListener(this));
        // The page gets JavaScript and DOM storage but no file, content, geolocation, popup or
        // zoom access. Mixed content is always blocked, and autoplay needs a gesture until
        // dispatchKeyEvent or dispatchTouchEvent lifts it.
        WebView.setWebContentsDebuggingEnabled(false);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setGeolocationEnabled(false);
        s.setSupportMultipleWindows(false);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setSupportZoom(false);
        s.setSafeBrowsingEnabled(true);
        web.setBackgroundColor(getColor(R.color.background));
        web.addJavascriptInterface(new WebBridge(this), "InvAndroidApp");
        web.setWebViewClient(new WebClient(this));
        web.setWebChromeClient(new ChromeClient(this));
        if (Build.VERSION.SDK_INT >= 33) {
            if (backCallback != null) {
                BackCallbackHelper.registerBackCallback(getOnBackInvokedDispatcher(), backCallback);
            }
        }
        // A non-null result means history was restored, so the initial load is skipped.
        if (savedInstanceState != null && web.restoreState(savedInstanceState) != null) {
            return;
        }
        String launch = (String) launchUrlSource.getValue();
        ConnectivityManager cm = (ConnectivityManager) connectivityService.getValue();
        Network active = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(active);
        boolean online = (caps != null) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The same connectivity test as loadOrReload. When offline, the launch URL is kept as
        // pendingUrl so retry can load it.
        if (online) {
            showWebView();
            web.loadUrl(launch);
        } else {
            showOfflinePage(launch);
        }
    }

    @Override
    public final void onDestroy() {
        // Drops any pending back-press fallback so it cannot run against a destroyed WebView.
        mainHandler.removeCallbacksAndMessages(null);
        // Denying answers the page's outstanding request instead of leaving it waiting.
        if (pendingPermissionRequest != null) { pendingPermissionRequest.deny(); }
        pendingPermissionRequest = null;
        if (Build.VERSION.SDK_INT >= 33 && backCallback != null) { getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback); }
        // The WebView is detached from its parent before destroy, and only if it has not already
        // been released.
        if (!webViewReleased) { frame.removeView(web); web.destroy(); }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // In picture-in-picture the page keeps playing, so media and the WebView are paused only
        // outside it.
        if (!isInPictureInPictureMode()) {
            pauseMedia();
            web.onPause();
        }
        super.onPause();
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean inPip, Configuration config) {
        super.onPictureInPictureModeChanged(inPip, config);
        // Picture-in-picture changes the window, so the insets listener is run again to redo
        // padding.
        frame.requestApplyInsets();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 belongs to the page's permission flow.
        if (requestCode != 1001) {
            return;
        }
        PermissionRequest pending = pendingPermissionRequest;
        if (pending == null) {
            return;
        }
        List resources = pendingResources;
        // Pending state is cleared before the answer, so a repeated result for the same code finds
        // nothing and returns.
        pendingPermissionRequest = null;
        pendingResources = EmptyLists.EMPTY;
        Uri originUri = pending.getOrigin();
        String origin = originUri != null ? originUri.toString() : null;
        // The page's origin is checked against the home URL; a null origin goes to the checker as
        // null.
        boolean trusted = OriginChecker.isTrustedOrigin(origin, getHomeUrl());
        if (!trusted) {
            pending.deny();
            return;
        }
        String[] granted = PermissionMapper.filterGrantedPermissions(
            resources,
            new ResourceProvider(this, (byte) 0)
        );
        // An empty granted list means deny; a grant is never made with no resources.
        if (granted.length == 0) {
            pending.deny();
            return;
        }
        pending.grant(granted);
    }

    @Override
    public final void onResume() {
        super.onResume();
        web.onResume();
        web.resumeTimers();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webViewReleased) {
            return;
        }
        web.saveState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter noisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered as not exported; it is unregistered in
            // onStop, keeping registration balanced with onStart.
            registerReceiver(noisyReceiver, noisy, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noisyReceiver, noisy);
        }
        ConnectivityManager cm = (ConnectivityManager) connectivityService.getValue();
        cm.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    public final void onStop() {
        // Timers are paused for all WebViews only when the activity stops outside
        // picture-in-picture; onResume resumes them.
        if (!isInPictureInPictureMode()) {
            pauseMedia();
            web.pauseTimers();
        }
        unregisterReceiver(noisyReceiver);
        ConnectivityManager cm = (ConnectivityManager) connectivityService.getValue();
        cm.unregisterNetworkCallback(networkCallback);
        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Enters picture-in-picture directly when the user leaves. Auto-enter is cleared in the
        // flag and turned off in the parameters, so it is not requested again.
        if (!isInPictureInPictureMode() && isPipEligible()) {
            autoEnterPipPending = false;
            enterPictureInPictureMode(buildPipParams(false));
        }
    }
}
