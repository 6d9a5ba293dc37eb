/*
 * Carries one boolean from a bridge call to the main thread. There, run writes it into the
 * activity's mediaPlaying field and then asks the activity to update its picture-in-picture
 * parameters.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

public final class MediaStateRunnable implements Runnable {
    public final MainActivity activity;

    public MediaStateRunnable(MainActivity returnTo, boolean isFullscreen) {
        this.playing = isFullscreen;
        this.activity = returnTo;
    }

    @Override
    public final void run() {
        boolean isMediaPlaying = this.playing;
        MainActivity mainActivity = this.activity;
        mainActivity.mediaPlaying = isMediaPlaying;
        mainActivity.updatePipParams();
    }

    public final boolean playing;
}
