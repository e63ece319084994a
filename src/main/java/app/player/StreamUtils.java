package app.player;

import android.media.AudioManager;

/**
 * Holds playback while another app has the audio focus and goes on when it comes back (PcmPlayer
 * names the two the other way round: resume() holds, pause() goes on).
 */
class StreamUtils implements AudioManager.OnAudioFocusChangeListener {

    private final PcmPlayer player;

    StreamUtils(PcmPlayer player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            player.resume();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            player.pause();
        }
    }
}
