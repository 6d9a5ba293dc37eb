/*
 * Pauses the activity's media when audio output is about to become noisy, as when headphones are
 * unplugged.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public final class NoisyAudioReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public NoisyAudioReceiver(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A null context or intent throws NullPointerException here.
        context.getClass();
        intent.getClass();
        // Sticky broadcasts replayed at registration are skipped, so only a live
        // AUDIO_BECOMING_NOISY intent calls pauseMedia; any other action is ignored.
        if (!isInitialStickyBroadcast() && ObjectUtils.areEqual(
                intent.getAction(),
                AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            MainActivity mainActivity = this.activity;
            mainActivity.pauseMedia();
        }
    }
}
