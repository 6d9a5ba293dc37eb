/*
 * Carries one boolean from a bridge call to the main thread. There, run writes it into the
 * activity's mediaPlaying field and then asks the activity to update its picture-in-picture
 * parameters.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

public final class MediaStateRunnable implements Runnable {
    public final MainActivity activity;

    public MediaStateRunnable(MainActivity activity, boolean playing) {
        this.playing = playing;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.mediaPlaying = playing;
        activity.updatePipParams();
    }

    public final boolean playing;
}
