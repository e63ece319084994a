// Stand-in for GSYVideoPlayer, which is not served: a FrameLayout over Android's VideoView (MediaPlayer) with the
// members the app calls: setUp, startPlayLogic, seek, pause/resume/reset, the title/back/fullscreen views and callbacks.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import java.io.File;

public class StandardGSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private String url;
    private long seekOnStart;
    private boolean touchWidget;
    private GSYVideoProgressListener progressListener;
    private GSYSampleCallBack callBack;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null && videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                progressListener.onProgress(duration > 0 ? position * 100 / duration : 0, videoView.getBufferPercentage(), position, duration);
            }
            postDelayed(this, 500);
        }
    };

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleTextView = new TextView(context);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        fullscreenButton = new ImageView(context);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (seekOnStart > 0) {
                    videoView.seekTo((int) seekOnStart);
                    seekOnStart = 0;
                }
                if (callBack != null) {
                    callBack.onPrepared(url);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callBack != null) {
                    callBack.onAutoComplete(url);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callBack != null) {
                    callBack.onPlayError(url);
                }
                return true;
            }
        });
        GSYVideoManager.add(this);
    }

    /**
     * cacheWithPlay and cachePath are ignored, so nothing is cached while playing, unlike
     * GSYVideoPlayer, which caches the stream when cacheWithPlay is true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        this.url = url;
        titleTextView.setText(title);
        return true;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setIsTouchWiget(boolean touchWidget) {
        // Stored but never read, so touches do nothing to the video, unlike GSYVideoPlayer, where
        // this turns on slide gestures for progress, volume and brightness.
        this.touchWidget = touchWidget;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        this.progressListener = listener;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        if (url == null || url.length() == 0) {
            if (callBack != null) {
                callBack.onClickStartError(url);
            }
            return;
        }
        videoView.setVideoPath(url);
        videoView.start();
        removeCallbacks(progressTicker);
        post(progressTicker);
    }

    public void seekTo(long position) {
        videoView.seekTo((int) position);
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void onVideoReset() {
        removeCallbacks(progressTicker);
        videoView.stopPlayback();
    }

    public void onVideoPause() {
        videoView.pause();
    }

    public void onVideoResume() {
        if (url != null) {
            videoView.start();
        }
    }

    /** Stops and frees the player (GSYVideoManager.releaseAllVideos). */
    public void release() {
        removeCallbacks(progressTicker);
        videoView.stopPlayback();
    }
}
