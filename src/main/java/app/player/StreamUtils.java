package app.player;

import android.media.AudioManager;

/**
 * Holds playback while another app has the audio focus and goes on when it comes back.
 */
class StreamUtils implements AudioManager.OnAudioFocusChangeListener {

    private final PcmPlayer player;

    StreamUtils(PcmPlayer player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            player.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            player.resume();
        }
    }
}
