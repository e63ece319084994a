/*
 * Shows a popup that runs a record, pause, finish, play back and submit flow through one integer
 * state field. That value picks both the labels that updateView shows and what each button does in
 * onClick. Audio is recorded in segments by AudioRecorder, and several results come back as
 * numbered messages through ChunkFileManager and land in handleMessage: recorder progress, the
 * background segment merge and the playback position poll. configure sets the path, rate and
 * channels the recorder is built with, so it belongs before the first start. The popup ends in
 * cancelRecording or finishRecording, which report to the listener or post message 91246,
 * unregister, and free the player and recorder.
 */
package record;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

import app.files.ToastUtils;
import app.audio.AudioRecorder;

import task.BackgroundExecutor;

import webbridge.DrawableIds;
import webbridge.ViewIds;
import webbridge.LayoutIds;

import java.io.File;

/**
 * Serves as its own click, playback-completion, message and recorder listener, so every callback
 * reads and writes the same state and views.
 */
public class RecordPopupWindow extends PopupWindow implements View.OnClickListener, MediaPlayer.OnCompletionListener, ChunkFileManager.MessageListener, AudioRecorder.RecordListener {

    // 存储录音文件的路径。
    private String filePath;
    // 回调消息所带的请求码。
    private int requestCode = -100;
    /**
     * When true, configure starts recording at once, and a successful merge submits the result
     * without waiting for the submit button.
     */
    private boolean autoStart;
    private Context context;
    /**
     * 0 idle, 1 recording, 2 recording paused, 3 recorded, 4 playing back, 5 playback paused; each
     * change is followed by updateView to keep the labels in step.
     */
    private int state = 0;

    private View cancelButton;
    private View playButton;
    private View submitButton;

    private TextView cancelText;
    private TextView playText;
    private TextView submitText;
    private TextView hintText;
    private TextView timeText;
    private TextView progressText;

    private ImageView statusIcon;
    private ImageView playIcon;
    private ImageView submitIcon;
    private ImageView pulseIcon;
    private ImageView micIcon;

    private View anchorView;
    private MediaPlayer player;

    /**
     * Defaults to 60000 ms and is replaced by configure; startRecording copies it into the
     * recorder only when it builds a new one.
     */
    private int maxDurationMs = 1 * 60 * 1000;
    private int channels;
    private int sampleRate;

    /**
     * Sent as the first string of message 91246 when no listener is set.
     */
    private String callbackId;
    private AudioRecorder recorder;

    private Animation spinAnimation;

    /**
     * When non-null, it receives the outcome directly and message 91246 is not sent.
     */
    private RecordListener listener;

    public interface RecordListener {
        void onRecordSaved(JSONObject result);

        void onCancelled();
    }

    /**
     * Sizes the popup to the anchor's current width and height, so an anchor that is not yet laid
     * out gives a 0 by 0 popup.
     */
    public RecordPopupWindow(Context context, View anchor) {
        this.context = context;
        this.anchorView = anchor;
        setWidth(anchor.getWidth());
        setHeight(anchor.getHeight());
        View view = LayoutInflater.from(context).inflate(LayoutIds.recordPopupLayout, null);
        hintText = (TextView) view.findViewById(ViewIds.recordHintText);
        timeText = (TextView) view.findViewById(ViewIds.recordStatusText);
        progressText = (TextView) view.findViewById(ViewIds.recordProgressText);
        cancelButton = view.findViewById(ViewIds.recordCancelButton);
        statusIcon = (ImageView) view.findViewById(ViewIds.recordCancelIcon);
        cancelText = (TextView) view.findViewById(ViewIds.recordCancelText);
        cancelButton.setOnClickListener(this);
        playButton = view.findViewById(ViewIds.recordPlayButton);
        playIcon = (ImageView) view.findViewById(ViewIds.recordPlayIcon);
        playText = (TextView) view.findViewById(ViewIds.recordPlayText);
        playButton.setOnClickListener(this);
        submitButton = view.findViewById(ViewIds.recordSubmitButton);
        submitIcon = (ImageView) view.findViewById(ViewIds.recordSubmitIcon);
        submitText = (TextView) view.findViewById(ViewIds.recordSubmitText);
        submitButton.setOnClickListener(this);
        pulseIcon = (ImageView) view.findViewById(ViewIds.recordLoadingIcon);
        micIcon = (ImageView) view.findViewById(ViewIds.recordIcon);
        // Starts in state 0, so the first screen offers only cancel and start.
        state = 0;
        updateView();

        setContentView(view);
        setFocusable(true);
        setTouchable(true);
        timeText.setText("00:00:00");

        // Stays empty until configure supplies the path used for recording, playback and the
        // reported result.
        filePath = "";

        // Registers for the 91249 progress, 91250 playback tick and 91251 merge result messages
        // handled in handleMessage.
        ChunkFileManager.getInstance().addListener(this);

        // Turns about its own centre once every 2000 ms and repeats Integer.MAX_VALUE times, so it
        // keeps spinning until clearAnimation is called.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置动画结束后保留结束状态
        spinAnimation.setFillAfter(true);
        // 设置动画执行时间
        spinAnimation.setDuration(2000);
        // 匀速旋转
        spinAnimation.setInterpolator(new LinearInterpolator());
        // 重复播放
        spinAnimation.setRepeatMode(Animation.RESTART);
        // 设置重复次数
        spinAnimation.setRepeatCount(Integer.MAX_VALUE);
    }

    /**
     * Rewrites the hint, time, icons and button labels from state alone; each branch sets only
     * what it needs, so anything it leaves out keeps the value an earlier state gave it.
     */
    private void updateView() {

        if (state == 0) {
            hintText.setText("请点击下方开始按钮进行录音");
            timeText.setText("00:00:00");
            progressText.setText("");
            statusIcon.setImageResource(DrawableIds.recordIconDrawable);
            cancelText.setText("取消");
            playButton.setVisibility(View.GONE);
            submitIcon.setImageResource(DrawableIds.startDrawable);
            submitText.setText("开始");
            pulseIcon.setVisibility(View.INVISIBLE);
            pulseIcon.clearAnimation();
            micIcon.setImageResource(DrawableIds.recordDrawable);
        } else if (state == 1) {
            hintText.setText("正在录音");
            progressText.setText("");
            statusIcon.setImageResource(DrawableIds.pauseDrawable);
            cancelText.setText("暂停");
            playButton.setVisibility(View.GONE);
            submitIcon.setImageResource(DrawableIds.completeDrawable);
            submitText.setText("完成");
            pulseIcon.setVisibility(View.VISIBLE);
            pulseIcon.setImageResource(DrawableIds.loadingDrawable);
            pulseIcon.startAnimation(spinAnimation);
            micIcon.setImageResource(DrawableIds.recordingDrawable);
        } else if (state == 2) {
            // In a paused recording the cancel button reads as resume and the spinner stops, while
            // the time label keeps the last progress value.
            hintText.setText("正在录音");
            progressText.setText("");
            statusIcon.setImageResource(DrawableIds.pauseDrawable);
            cancelText.setText("继续");
            playButton.setVisibility(View.GONE);
            submitIcon.setImageResource(DrawableIds.completeDrawable);
            submitText.setText("完成");
            pulseIcon.clearAnimation();
            micIcon.setImageResource(DrawableIds.recordingDrawable);
        } else if (state == 3) {
            hintText.setText("录音完成");
            progressText.setText("");
            statusIcon.setImageResource(DrawableIds.recordIconDrawable);
            cancelText.setText("取消");
            playButton.setVisibility(View.VISIBLE);
            playIcon.setImageResource(DrawableIds.startDrawable);
            playText.setText("回放");
            submitIcon.setImageResource(DrawableIds.completeDrawable);
            submitText.setText("提交");
            pulseIcon.clearAnimation();
            pulseIcon.setImageResource(DrawableIds.pulseDrawable);
        } else if (state == 4) {
            // Playback starts its progress label at zero, and each 91250 tick then overwrites it.
            hintText.setText("录音回放");
            progressText.setText("00:00:00");
            statusIcon.setImageResource(DrawableIds.recordIconDrawable);
            cancelText.setText("取消");
            playButton.setVisibility(View.VISIBLE);
            playIcon.setImageResource(DrawableIds.pauseDrawable);
            playText.setText("暂停");
            submitIcon.setImageResource(DrawableIds.completeDrawable);
            submitText.setText("提交");
            pulseIcon.setImageResource(DrawableIds.loadingDrawable);
            pulseIcon.startAnimation(spinAnimation);
        } else if (state == 5) {
            // progressText is left as it is, so it still shows where playback paused.
            hintText.setText("录音回放");
            statusIcon.setImageResource(DrawableIds.recordIconDrawable);
            cancelText.setText("取消");
            playButton.setVisibility(View.VISIBLE);
            playIcon.setImageResource(DrawableIds.startDrawable);
            playText.setText("继续");
            submitIcon.setImageResource(DrawableIds.completeDrawable);
            submitText.setText("提交");
            pulseIcon.clearAnimation();
        }
    }

    // 配置参数，需要时直接开始录音
    public void configure(String sPath, String callbackId, int requestCode, int maxDurationMs, int sampleRate, int channels, boolean autoStart) {

        // Stores every value before the optional start, because startRecording reads filePath,
        // sampleRate, channels and the limit when it builds the recorder.
        this.autoStart = autoStart;
        this.filePath = sPath;
        this.requestCode = requestCode;
        this.maxDurationMs = maxDurationMs;
        this.callbackId = callbackId;
        this.sampleRate = sampleRate;
        this.channels = channels;

        if (autoStart) {
            startRecording();
        }
    }

    public void show() {
        // Places the popup at the top of the anchor's window with no offset.
        showAtLocation(anchorView, Gravity.TOP, 0, 0);
    }

    /**
     * Calls to dismiss() leave the popup open; it closes only through super.dismiss() in
     * cancelRecording and finishRecording.
     */
    @Override
    public void dismiss() {
    }

    @Override
    public void onClick(View v) {

        // Checks the state first and then the button, so the same button acts differently per
        // state; a click that matches no branch is ignored.
        int id = v.getId();

        if (state == 0) {

            if (id == ViewIds.recordCancelButton) {
                cancelRecording();
            } else if (id == ViewIds.recordSubmitButton) {
                startRecording();
            }
        } else if (state == 1) {

            if (id == ViewIds.recordCancelButton) {
                // In state 1, cancel acts as pause: the view switches first and then the current
                // segment is stopped.
                state = 2;
                updateView();
                recorder.stop();
            } else if (id == ViewIds.recordSubmitButton) {
                processRecording();
            }
        } else if (state == 2) {

            if (id == ViewIds.recordCancelButton) {
                state = 1;
                updateView();
                // Resume starts a new segment, and mergeSegments joins all segments later.
                recorder.startSegment();
            } else if (id == ViewIds.recordSubmitButton) {
                processRecording();
            }
        } else if (state == 3) {

            if (id == ViewIds.recordCancelButton) {
                cancelRecording();
            } else if (id == ViewIds.recordPlayButton) {
                // Leaving state 3 for playback builds or resets the player every time before
                // starting it.
                state = 4;
                updateView();
                prepareMediaPlayer();
                startPlayback();
            } else if (id == ViewIds.recordSubmitButton) {
                finishRecording();
            }
        } else if (state == 4) {

            if (id == ViewIds.recordCancelButton) {
                cancelRecording();
            } else if (id == ViewIds.recordPlayButton) {
                pausePlayback();
                state = 5;
                updateView();
            } else if (id == ViewIds.recordSubmitButton) {
                finishRecording();
            }
        } else if (state == 5) {

            if (id == ViewIds.recordCancelButton) {
                cancelRecording();
            } else if (id == ViewIds.recordPlayButton) {
                startPlayback();
                state = 4;
                updateView();
            } else if (id == ViewIds.recordSubmitButton) {
                finishRecording();
            }
        }
    }

    /**
     * Reports a cancel (flag "0", empty payload) to the listener or as message 91246, closes the
     * popup and frees the player and recorder; it can be reached from states 0, 3, 4 and 5.
     */
    private void cancelRecording() {

        JSONObject result = new JSONObject();
        result.put("success", false);
        result.put("result", "");

        if (listener != null) {
            listener.onCancelled();
        } else {
            ChunkFileManager.getInstance().sendDataMessage(true, 0, 91246, this.requestCode, this.requestCode, new String[]{this.callbackId, "0", "", ""});
        }

        // Drops any pending playback tick before unregistering, so no tick runs after the popup
        // closes.
        ChunkFileManager.getInstance().removeMessages(true, 91250);
        ChunkFileManager.getInstance().removeListener(this);
        super.dismiss();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        if (recorder != null) {
            recorder.run();
            recorder.release();
        }
    }

    /**
     * Builds the result from filePath as name, path and duration, where duration is
     * recorder.getDuration() divided by 1000 in integer arithmetic, so 12345 gives 12. It is
     * reached only from states 3 to 5 or after a successful merge, and all of these follow
     * startRecording, so recorder is set.
     */
    private void finishRecording() {

        JSONObject json = new JSONObject();
        File file = new File(filePath);
        json.put("name", file.getName());
        json.put("path", file.getAbsolutePath());
        json.put("duration", recorder.getDuration() / 1000);

        if (listener != null) {
            listener.onRecordSaved(json);
        } else {
            // With no listener, the JSON text goes into the string array twice, after the callback
            // id and the success flag "1".
            ChunkFileManager.getInstance().sendDataMessage(true, 0, 91246, this.requestCode, this.requestCode, new String[]{this.callbackId, "1", json.toString(), json.toString()});
        }

        ChunkFileManager.getInstance().removeMessages(true, 91250);
        ChunkFileManager.getInstance().removeListener(this);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        if (recorder != null) {
            recorder.run();
            recorder.release();
        }
        super.dismiss();
    }

    /**
     * Releases the recorder and then merges its segments on a BackgroundExecutor thread, posting
     * message 91251 with arg1 1 on success or 0 on failure for handleMessage to act on; the worker
     * itself touches no view. It does nothing if recording never started.
     */
    private void processRecording() {
        if (recorder == null)
            return;

        recorder.release();
        ToastUtils.show(context, "正在处理录音文件");

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (recorder.mergeSegments()) {
                    ChunkFileManager.getInstance().sendMessage(true, 0, 91251, 1, 1);
                } else {
                    ChunkFileManager.getInstance().sendMessage(true, 0, 91251, 0, 0);
                }
            }
        });
    }

    /**
     * When playback ends, stopPlayback frees and nulls the player, so the next play press builds a
     * fresh one in prepareMediaPlayer; the view then returns to state 3.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        stopPlayback();
        state = 3;
        updateView();
        ChunkFileManager.getInstance().removeMessages(true, 91250);
        pulseIcon.clearAnimation();
        pulseIcon.setImageResource(DrawableIds.pulseDrawable);
    }

    @Override
    public void handleMessage(Message msg, boolean flag) {

        int what = msg.what;

        // On a playback tick, the position is shown and the next tick is set for 500 ms later only
        // while the player is playing, so the poll stops by itself after a pause or stop.
        if (what == 91250) {
            if (player != null && player.isPlaying()) {
                int position = player.getCurrentPosition();
                progressText.setText(formatTime(position));
                ChunkFileManager.getInstance().sendEmptyMessageDelayed(true, 500, 91250);
            }
        } else if (what == 91251) {
            // A failed merge shows a toast and returns the view to recording state 1.
            if (msg.arg1 != 1) {
                ToastUtils.show(context, "处理录音文件失败");
                state = 1;
                updateView();
                return;
            }
            this.state = 3;
            updateView();
            // With autoStart, the result is submitted straight after a successful merge.
            if (autoStart) {
                finishRecording();
            }
        } else if (what == 91249) {
            // Shows the recording progress that onProgress forwarded as arg1.
            timeText.setText(formatTime(msg.arg1));
        }
    }

    /**
     * Pauses without releasing the player, so startPlayback can resume from the same position, and
     * cancels the pending tick.
     */
    private void pausePlayback() {
        if (player != null) {
            player.pause();
            ChunkFileManager.getInstance().removeMessages(true, 91250);
        }
    }

    /**
     * Removes the tick before stopping and nulls the player, so later pause and start calls do
     * nothing until prepareMediaPlayer makes a new player.
     */
    private synchronized void stopPlayback() {
        if (player != null) {
            ChunkFileManager.getInstance().removeMessages(true, 91250);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Starts or resumes playback and sets the first progress tick 500 ms later; with a null
     * player, as after a failed prepare, nothing happens.
     */
    private void startPlayback() {
        if (player != null) {
            player.start();
            ChunkFileManager.getInstance().sendEmptyMessageDelayed(true, 500, 91250);
        }
    }

    /**
     * Reuses an existing player after reset or creates a new one, then loads filePath
     * synchronously with prepare; any exception leaves player null.
     */
    private void prepareMediaPlayer() {
        if (this.player == null) {
            this.player = new MediaPlayer();
        }

        try {
            this.player.reset();
            player.setDataSource(this.filePath);
            player.setOnCompletionListener(this);
            player.prepare();
            player.getDuration();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.player = null;
        }
    }

    /**
     * Formats milliseconds as HH:MM:SS with two-digit zero padding; for 3725000, 3725 s gives
     * hours 1, minutes 125 / 60 = 2 and seconds 5, so "01:02:05". Negative input gives "00:00:00",
     * and hours above 99 print more digits.
     */
    private String formatTime(int ms) {
        if (ms < 0)
            return "00:00:00";

        String time = "";
        int seconds = ms / 1000 % 60;
        int hours = ms / 1000 / 3600;
        int minutes = ms / 1000 % 3600 / 60;
        time = (hours > 9 ? (time + hours) : (time + "0" + hours)) + ":";
        time = (minutes > 9 ? (time + minutes) : (time + "0" + minutes)) + ":";
        return (seconds > 9 ? (time + seconds) : (time + "0" + seconds));
    }

    /**
     * Shows state 1 first, builds the recorder only once from the configured values, then starts a
     * new segment; later calls reuse the same recorder.
     */
    private void startRecording() {
        state = 1;
        updateView();

        if (recorder == null) {
            recorder = new AudioRecorder(context, this.filePath, sampleRate, channels);
            recorder.setMaxDuration(maxDurationMs);
        }
        // Sets the listener on every call, so onProgress and onMaxDurationReached reach this
        // popup.
        recorder.setListener(this);
        recorder.startSegment();
    }

    @Override
    public void onProgress(long duration) {
        // Passes the elapsed duration on as message 91249; the long is cast to int, so values
        // beyond the int range wrap.
        ChunkFileManager.getInstance().sendMessage(true, 0, 91249, (int) duration, (int) duration);
    }

    @Override
    public void onMaxDurationReached() {
        // At the limit, the spinner stops and the segments are merged, the same path as pressing
        // done.
        pulseIcon.clearAnimation();
        pulseIcon.setImageResource(DrawableIds.pulseDrawable);
        processRecording();
    }
}
