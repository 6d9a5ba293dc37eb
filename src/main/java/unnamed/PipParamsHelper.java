/*
 * Turns automatic picture-in-picture entry on or off on a PictureInPictureParams builder, which
 * the caller then builds.
 */
package unnamed;

import android.app.PictureInPictureParams;

public abstract class PipParamsHelper {
    public static void enableAutoEnter(PictureInPictureParams.Builder builder) {
        builder.setAutoEnterEnabled(true);
    }

    public static void disableAutoEnter(PictureInPictureParams.Builder builder) {
        builder.setAutoEnterEnabled(false);
    }
}
