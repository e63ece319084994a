/*
 * Exercises the media bridge calls: recording with a script, and two ways of playing a video. Each
 * test opens a fresh web page through WebPage, calls a prompt, builds the activity the prompt
 * started and drives it. Results return to the page as PJF.shellNotify scripts, which notified()
 * reads. The recording test counts bytes written to AudioTrack to show the script is spoken. It
 * steps through two texts with pauses, saves, hands the activity result back to the web activity
 * and checks the returned path, address and per-text times. The playback tests check the video
 * path, and that choosing a text in the list seeks to its start.
 */
package com.symetor.ecpmobile.drs.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpweb.WebPage;
import com.symetor.ecpmobile.ecpweb.vc.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebPage page;
    /**
     * Folder under the app's external files dir, passed to the recorder and used for test videos;
     * mkdirs leaves an existing folder as it is.
     */
    private File dir;

    @Before
    public void open() {
        Devices.install();
        page = WebPage.open();
        dir = new File(app.getExternalFilesDir(null), "drs");
        dir.mkdirs();
    }

    /**
     * Advances the main looper by the given seconds of looper time, then waits for worker threads
     * and new scripts through settle().
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        WebPage.settle();
    }

    /**
     * Expects exactly one new shellNotify script and returns its JSON argument. For
     * PJF.shellNotify('drs',{...}) it takes from the { after the first ",{" up to the last ')'. It
     * fails, listing the scripts, when there are none or several.
     */
    private JSONObject notified() {
        List<String> js = page.notifications();
        assertEquals(js.toString(), 1, js.size());
        return JSON.parseObject(js.get(0).substring(js.get(0).indexOf(",{") + 1, js.get(0).lastIndexOf(')')));
    }

    @Test
    public void drsRecordingStepsThroughTheScriptSpeaksItAndReturnsTheVideo() throws Exception {
        // Total PCM bytes written to any AudioTrack; a growing count shows that text was spoken.
        final AtomicInteger pcm = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
                pcm.addAndGet(audioData.length);
            }
        });
        page.prompt("drsVideoRecordLandspace", "{\"autoVoice\":\"1\",\"speed\":\"2\",\"speaker\":\"0\",\"Folder\":\"" + dir
                + "\",\"eventId\":\"drs\",\"TimeLimitSec\":60,\"text\":\"[{\\\"title\\\":\\\"一\\\",\\\"content\\\":\\\"请出示证件\\\"},{\\\"title\\\":\\\"二\\\",\\\"content\\\":\\\"请签字\\\"}]\"}");
        // Discards the scripts this prompt produced, so notified() later sees only the recording
        // result.
        page.notifications();
        ShadowActivity.IntentForResult started = shadowOf(page.activity()).getNextStartedActivityForResult();
        // The recorder is started for a result with request code 6; the same intent is used to
        // hand the result back.
        assertEquals(6, started.requestCode);
        Activity screen = Robolectric.buildActivity(DRSVideoRecordLandActivity.class, started.intent).setup().get();
        Devices.surfaces(screen);
        Devices.fix();
        idle(1);
        assertEquals("北京市海淀区中关村大街1号", ((TextView) screen.findViewById(R.id.tv_location)).getText().toString());
        JSONArray stored = JSON.parseArray(JSON.parseObject(page.prompt("getLocationRecord", "{\"day\":1}")).getString("result"));
        assertEquals("北京市 海淀区", stored.getJSONObject(stored.size() - 1).getString("address"));   // the fix is kept as LocationInfo

        View capture = screen.findViewById(R.id.button_capture);
        capture.performClick();                                   // start: first text shown and spoken
        idle(4);
        assertEquals("请出示证件", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
        int spoken = pcm.get();
        assertTrue(spoken > 0);
        // Real sleep, because the press guard measures wall-clock time, not looper time.
        Thread.sleep(3000);                                       // presses within 3 s (wall clock) are ignored
        capture.performClick();                                   // next text
        idle(4);
        assertEquals("请签字", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(pcm.get() > spoken);
        Thread.sleep(3000);
        capture.performClick();                                   // past the last text: stop and save?
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle(1);
        screen.findViewById(R.id.ll_back).performClick();
        assertTrue(screen.isFinishing());
        // The recorder's result code and intent are delivered to the web activity by hand; the web
        // activity then notifies the page.
        shadowOf(page.activity()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        JSONObject data = JSON.parseObject(notified().getString("result"));
        assertEquals(true, data.getBooleanValue("success"));
        assertTrue(new File(data.getString("path")).length() > 0);
        assertEquals("北京市海淀区中关村大街1号", data.getString("address"));
        assertEquals("39.98", data.getString("latitude"));
        JSONArray texts = data.getJSONArray("text");
        assertEquals(2, texts.size());
        assertEquals(0, texts.getJSONObject(0).getIntValue("starttime"));
        // The texts are contiguous: the first ends where the second starts, and each lasts at
        // least the 3 s slept between presses.
        assertEquals(texts.getJSONObject(0).getLongValue("endtime"), texts.getJSONObject(1).getLongValue("starttime"));
        assertTrue(texts.getJSONObject(0).getLongValue("endtime") >= 3000);
        assertTrue(texts.getJSONObject(1).getLongValue("endtime") >= texts.getJSONObject(0).getLongValue("endtime") + 3000);
    }

    @Test
    public void drsOpenVideoPlaysTheFileAndItsPositionListSeeks() throws Exception {
        File video = new File(dir, "v.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        String text = "[{\"title\":\"一\",\"content\":\"请出示证件\",\"starttime\":0,\"endtime\":5000,\"path\":\"" + video
                + "\"},{\"title\":\"二\",\"content\":\"请签字\",\"starttime\":5000,\"endtime\":9000,\"path\":\"" + video + "\"}]";
        JSONObject params = new JSONObject();
        params.put("playAddr", video.getPath());
        params.put("time", "2026-01-02 10:00:00");
        params.put("address", "北京市海淀区");
        params.put("text", text);
        page.prompt("drsOpenVideo", params.toJSONString());
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(ECPVideoPlayActivity.class, intent).setup().get();
        VideoView video0 = find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(video.getPath(), shadowOf(video0).getVideoPath());
        assertEquals("北京市海淀区", ((TextView) player.findViewById(R.id.tv_address)).getText().toString());
        Devices.surfaces(player);                                  // the player has the video: the list pops up
        PopupWindow list = shadowOf(app).getLatestPopupWindow();
        assertTrue(list.isShowing());
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) list.getContentView().findViewById(R.id.lv);
        // Without a measure and layout the RecyclerView has created no child rows, so
        // getChildAt(1) would find nothing.
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 800);
        rows.getChildAt(1).performClick();
        // The second row's text starts at 5000 ms, so clicking it seeks there and shows that row's
        // content.
        assertEquals(5000, video0.getCurrentPosition());
        assertEquals("请签字", ((TextView) player.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void rhimVideoPlayPlaysTheUrl() {
        page.prompt("rhim_videoPlay", "{\"url\":\"" + dir + "/m.mp4\"}");
        Activity player = Robolectric.buildActivity(ECPVideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(dir + "/m.mp4", shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getVideoPath());
    }

    /**
     * Depth-first search of the view tree; returns the first view of the class, v itself included,
     * or null when none matches.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
