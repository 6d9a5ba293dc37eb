/*
 * Maps WebView media capture resources to the Android runtime permissions they need, and filters a
 * requested resource list down to those whose permission the activity already holds. The map is
 * built once at class load and is only read afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class PermissionMapper {
    public static final LinkedHashMap permissionMap;

    static {
        ResourcePermissionPair[] pairs = {new ResourcePermissionPair(
                "android.webkit.resource.AUDIO_CAPTURE", "android.permission.RECORD_AUDIO"),
                new ResourcePermissionPair("android.webkit.resource.VIDEO_CAPTURE",
                        "android.permission.CAMERA")};
        // Only the audio and video capture resources are mapped; any other resource has no entry.
        LinkedHashMap map = new LinkedHashMap(3);
        for (int index = 0; index < pairs.length; index++) {
            ResourcePermissionPair pair = pairs[index];
            map.put(pair.resource, pair.permission);
        }
        permissionMap = map;
    }

    /**
     * Returns resource names, not permission names, and keeps the input order and any duplicates.
     * Example: [VIDEO_CAPTURE, AUDIO_CAPTURE] with only CAMERA granted yields [VIDEO_CAPTURE].
     * Resources with no map entry are always dropped.
     */
    public static String[] filterGrantedPermissions(List list,
            ResourceProvider resourceProvider) {
        // A null list throws NullPointerException here, and every element must be a String or the
        // cast below throws.
        list.getClass();
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            String permission = (String) permissionMap.get(next);
            if (permission != null) {
                boolean granted = false;
                // Both branches check the same permission against resourceProvider.activity, so
                // the result does not depend on the provider's action code.
                switch (resourceProvider.action) {
                    case 0:
                        Context context = resourceProvider.activity;
                        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                            granted = true;
                        }
                        if (granted) {
                            arrayList.add(next);
                            break;
                        } else
                            break;
                    default:
                        Context context2 = resourceProvider.activity;
                        if (context2.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                            granted = true;
                        }
                        if (granted) {
                            arrayList.add(next);
                            break;
                        } else
                            break;
                }
            }
        }
        return (String[]) arrayList.toArray(new String[0]);
    }
}
