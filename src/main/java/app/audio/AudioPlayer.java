package app.audio;

import android.media.MediaPlayer;

import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

/**
 * Plays one local audio file at a time (MediaPlayer) for the playAudio, controlAudio and
 * audioStatus commands.
 */
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;
    private String path;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    /** Stops what is playing and plays the file from the start. */
    public synchronized boolean play(String path, String eventId, int webId) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ChunkFileManager.getInstance().sendMessageDelayed(true, 0, 91246, webId, webId, new String[]{eventId, "1", "", ""});
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.release();
            return false;
        }
        this.player = mediaPlayer;
        this.path = path;
        return true;
    }

    public synchronized void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void replay() {
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Position in ms, -1 when nothing is loaded. */
    public synchronized int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }

    public String getPath() {
        return path;
    }
}
