/*
 * Connects WebView chrome events to MainActivity: it moves video into and out of a fullscreen
 * custom view and decides page permission requests. Fullscreen state lives in the activity's
 * fullscreenView and customViewCallback fields, which InsetsListener reads, so every show or hide
 * re-requests insets and refreshes the picture-in-picture parameters. A permission request must
 * come from an origin trusted relative to the home URL. Its resources are then mapped through
 * PermissionMapper to Android permissions and the request is either answered at once or parked in
 * pendingPermissionRequest and pendingResources while the activity asks the user.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class ChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A 1x1 bitmap is fully transparent, so videos without a poster show nothing instead of
        // WebView's default placeholder image.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void onHideCustomView() {
        MainActivity mainActivity = this.activity;
        View view = mainActivity.fullscreenView;
        // The fields below are reset even when no fullscreen view is attached, so repeated hide
        // calls are harmless.
        if (view != null) {
            ViewGroup viewGroup = mainActivity.frame;
            if (viewGroup == null) {
                ObjectUtils.throwUninitialized("frame");
                throw null;
            }
            viewGroup.removeView(view);
        }
        mainActivity.fullscreenView = null;
        mainActivity.customViewCallback = null;
        View view2 = mainActivity.web;
        if (view2 == null) {
            ObjectUtils.throwUninitialized("web");
            throw null;
        }
        // This undoes the INVISIBLE set in onShowCustomView.
        view2.setVisibility(View.VISIBLE);
        ViewGroup viewGroup2 = mainActivity.frame;
        if (viewGroup2 == null) {
            ObjectUtils.throwUninitialized("frame");
            throw null;
        }
        // With fullscreenView now null, InsetsListener restores the system-bar padding on the next
        // insets pass.
        viewGroup2.requestApplyInsets();
        mainActivity.updatePipParams();
        View view3 = mainActivity.web;
        if (view3 != null) {
            view3.requestFocus();
        } else {
            ObjectUtils.throwUninitialized("web");
            throw null;
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        PermissionEvaluation permissionEvaluation = null;
        Uri origin = request.getOrigin();
        // A request without an origin passes null, which the origin check receives as-is.
        String uri = origin != null ? origin.toString() : null;
        String[] resources = request.getResources();
        MainActivity mainActivity = this.activity;
        String homeUrl = mainActivity.getHomeUrl();
        LinkedHashMap permissionMap = PermissionMapper.permissionMap;
        // An untrusted origin leaves permissionEvaluation null, and the request is denied below.
        if (OriginChecker.isTrustedOrigin(uri, homeUrl)) {
            ArrayList arrayList = new ArrayList();
            // Keeps only resources the map knows, then removes duplicates. For example, requested
            // resources [a, a, x], where x has no entry, become [a].
            for (String str : resources) {
                if (permissionMap.containsKey(str)) {
                    arrayList.add(str);
                }
            }
            List distinctOf = CollectionUtils.distinctOf(arrayList);
            if (!distinctOf.isEmpty()) {
                // Maps each resource to its Android permission and removes duplicates again, since
                // two resources may need the same permission.
                ArrayList permissions = new ArrayList();
                Iterator it = distinctOf.iterator();
                while (it.hasNext()) {
                    String permission = (String) permissionMap.get(it.next());
                    if (permission != null) {
                        permissions.add(permission);
                    }
                }
                permissionEvaluation = new PermissionEvaluation(distinctOf, CollectionUtils.distinctOf(permissions));
            }
        }
        if (permissionEvaluation == null) {
            request.deny();
            return;
        }
        List list = permissionEvaluation.supportedResources;
        Iterable iterable = permissionEvaluation.requiredAndroidPermissions;
        ArrayList missingPermissions = new ArrayList();
        for (Object next : iterable) {
            String permission = (String) next;
            // Collects only the permissions the app still lacks.
            if (mainActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(next);
            }
        }
        // When everything is already granted, the request is answered without a prompt. An empty
        // filtered list is denied rather than granted with nothing.
        if (missingPermissions.isEmpty()) {
            String[] filterGrantedPermissions = PermissionMapper.filterGrantedPermissions(list, new ResourceProvider(mainActivity, (byte) 5));
            if (filterGrantedPermissions.length == 0) {
                request.deny();
                return;
            } else {
                request.grant(filterGrantedPermissions);
                return;
            }
        }
        PermissionRequest permissionRequest = mainActivity.pendingPermissionRequest;
        // Only one request is kept pending; an older one is denied so the page is not left waiting
        // forever.
        if (permissionRequest != null) {
            permissionRequest.deny();
        }
        mainActivity.pendingPermissionRequest = request;
        mainActivity.pendingResources = list;
        // The user's answer reaches the activity's permission-result callback under request code
        // 1001, where the parked request and resources are used to respond.
        mainActivity.requestPermissions((String[]) missingPermissions.toArray(new String[0]), 1001);
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        MainActivity mainActivity = this.activity;
        // A second fullscreen request while one is active is refused by hiding the new view at
        // once.
        if (mainActivity.fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mainActivity.fullscreenView = view;
        mainActivity.customViewCallback = callback;
        ViewGroup viewGroup = mainActivity.frame;
        if (viewGroup == null) {
            ObjectUtils.throwUninitialized("frame");
            throw null;
        }
        // The custom view covers the whole frame.
        viewGroup.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View view2 = mainActivity.web;
        if (view2 == null) {
            ObjectUtils.throwUninitialized("web");
            throw null;
        }
        // The WebView keeps its layout and state but is not drawn under the custom view.
        view2.setVisibility(View.INVISIBLE);
        ViewGroup viewGroup2 = mainActivity.frame;
        if (viewGroup2 == null) {
            ObjectUtils.throwUninitialized("frame");
            throw null;
        }
        viewGroup2.requestApplyInsets();
        mainActivity.updatePipParams();
        view.requestFocus();
    }
}
