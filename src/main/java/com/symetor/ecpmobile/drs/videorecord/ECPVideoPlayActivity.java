/*
 * Plays a recorded video with an optional list of timed segments from the JSON intent extra
 * "data", plus optional time and address captions. init parses the segments and builds a popup;
 * tapping an entry either seeks within the loaded source or, when its path differs from lastPath,
 * loads that source and starts at the segment's start time. initVideoPlayer picks the first source
 * from the "url" extra or else the first segment's path, then starts playback, asking for
 * confirmation first when a network URL is played off Wi-Fi. While playing, onProgress highlights
 * the segment two seconds ahead and advances the timestamp label by the elapsed seconds. lastPath,
 * lastPosition and isShow are shared by the popup callback, the progress callback and the click
 * handler.
 */
package com.symetor.ecpmobile.drs.videorecord;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.bean.ECPVideoPosition;
import com.symetor.ecpmobile.drs.views.VideoPositionPopup;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import app.files.AppUtil;
import app.files.DeviceEnvironment;
import app.files.IntentUtils;
import utils.NetworkUtils;
import app.files.RandomUtil;
import app.files.ToastUtils;

import app.secure.CryptoUtils;

import dialog.AlertDialogHelper;

import app.config.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

/**
 * Registered as the player's progress listener in initVideoPlayer, so onProgress receives position
 * updates in milliseconds.
 */
public class ECPVideoPlayActivity extends ECPBaseVC implements GSYVideoProgressListener {

    LinearLayout mButtonShowContent;
    ImageButton mButtonContentClose;
    ImageButton mButtonClose;
    TextView mTextViewTime;
    TextView mTextViewContent;
    TextView mTvAddress;
    RelativeLayout mLayout;
    RelativeLayout mLayoutContainer;

    VideoPositionPopup mTextItemWindow;
    /**
     * Last whole second passed to setShowTime, so the timestamp label is rewritten once per second
     * rather than on every progress tick.
     */
    private int lastPlayPosition;
    StandardGSYVideoPlayer player;
    String data;
    String time;
    String address;
    String path;
    /**
     * Source currently loaded into the player, set in initVideoPlayer; a tapped segment is
     * compared with it to choose between a seek and a full reload.
     */
    String lastPath;
    /**
     * Gates showTextContent: set only when the user taps a segment and cleared by the content
     * close button, so segments matched during playback show their text only after the user has
     * opened one.
     */
    boolean isShow = false;
    /**
     * Index of the segment last matched by checkPosition; it starts at 0, so a match on the first
     * segment triggers no selection until another index has been matched.
     */
    int lastPosition;

    /**
     * 40dp converted to pixels in init, used as the notch padding and the toggle button's bottom
     * margin.
     */
    int dip2px;

    @Override
    protected boolean useDefaultStatusBarTextColor() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void findViews() {
        player = (StandardGSYVideoPlayer) findViewById(R.id.video);
        mButtonClose = (ImageButton) findViewById(R.id.ib_close);
        mButtonShowContent = (LinearLayout) findViewById(R.id.ib_show_text_item);
        mButtonContentClose = (ImageButton) findViewById(R.id.ib_content_close);
        mTextViewTime = (TextView) findViewById(R.id.tv_explain);
        mLayout = (RelativeLayout) findViewById(R.id.layout);

        mLayoutContainer = (RelativeLayout) findViewById(R.id.tv_container);
        mTextViewContent = (TextView) findViewById(R.id.tv_content);
        mTvAddress = (TextView) findViewById(R.id.tv_address);


        // On devices with a notch the time label is shifted 40dp to the right; otherwise it keeps
        // zero margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (DeviceEnvironment.hasNotch(this))
            layoutParams.setMargins(DeviceEnvironment.dpToPx(this, 40), 0, 0, 0);
        else
            layoutParams.setMargins(0, 0, 0, 0);
        mTextViewTime.setLayoutParams(layoutParams);
    }

    @Override
    protected void init() {

        dip2px = DeviceEnvironment.dpToPx(this, 40);
        // Each extra defaults to an empty string, so these fields are non-null and the isEmpty
        // checks below decide what is shown.
        data = IntentUtils.getStringExtra(getIntent(), "data", "");
        time = IntentUtils.getStringExtra(getIntent(), "time", "");
        address = IntentUtils.getStringExtra(getIntent(), "address", "");

        //关闭显示内容
        mLayoutContainer.setVisibility(View.GONE);
        //显示位置
        if (!TextUtils.isEmpty(address)) {
            mTvAddress.setText(address);
            mTvAddress.setVisibility(View.VISIBLE);
        } else {
            mTvAddress.setVisibility(View.GONE);
        }

        //显示时间
        if (TextUtils.isEmpty(time)) {
            mTextViewTime.setVisibility(View.GONE);
        } else {
            mTextViewTime.setVisibility(View.VISIBLE);
            mTextViewTime.setText(time);
        }

        // Any exception escaping this block shows the load-failure toast and closes the activity.
        // The inner try only logs, leaving mTextItemWindow null, which onPrepared checks for.
        try {
            // An empty string or an empty array hides the segment-list button; the list is parsed
            // again for the popup.
            if (TextUtils.isEmpty(data) || JSON.parseArray(data, ECPVideoPosition.class).size() == 0) {
                mButtonShowContent.setVisibility(View.GONE);
            } else {
                try {
                    mTextItemWindow = new VideoPositionPopup(this, mLayout, JSON.parseArray(data, ECPVideoPosition.class));
                    mTextItemWindow.setPositionListener(new VideoPositionPopup.VideoPositionListener() {
                        @Override
                        public void onClick(int position, final ECPVideoPosition text) {
                            Log.e("VideoPlay", "index=" + position);

                            // On an invalid path, checkUrl has already shown a toast and scheduled
                            // finish, so nothing is played.
                            if (checkUrl(text.getPath())) {

                                isShow = true;
                                showTextContent(text.getContent());
                                // For the same source, a start time of 0 resets and restarts from
                                // the beginning, and any other value seeks within the loaded
                                // video. For a new source, the player is reset and set up again,
                                // and setSeekOnStart makes playback begin at the segment start.
                                if (lastPath.equals(text.getPath())) {
                                    if (text.getStarttime() == 0) {
                                        player.onVideoReset();
                                        player.startPlayLogic();
                                    } else {
                                        Log.e("VideoPlay", "text.getStarttime()=" + text.getStarttime());
                                        if (player != null)
                                            player.seekTo(text.getStarttime());
                                    }
                                } else {
                                    lastPath = text.getPath();
                                    player.onVideoReset();
                                    File file = getVideoCachePath(lastPath);
                                    if (file != null) {
                                        player.setUp(lastPath, true, file, null);
                                    } else {
                                        player.setUp(lastPath, true, null);
                                    }
                                    player.setSeekOnStart(text.getStarttime());
                                    player.startPlayLogic();
                                }
                            }
                        }

                        @Override
                        public void onDismiss() {
                            mButtonShowContent.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (DeviceEnvironment.hasNotch(this)) {
                mLayout.setPadding(dip2px, 0, 0, 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = dip2px;
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mButtonShowContent.setLayoutParams(layoutParams);
            }

            initVideoPlayer();
        } catch (Exception e) {
            ToastUtils.showToast(this, "视频加载失败");
            finish();
        }
    }

    /**
     * Any http or https URL passes without a reachability check; every other path is treated as a
     * local file, which must exist and be non-empty. For example, a missing file path returns
     * false, shows a toast and finishes the activity 2000 ms later through the container view's
     * handler.
     */
    private boolean checkUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(this, "未找到可播放视频");
            mLayoutContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
            return false;
        }
        Uri uri = Uri.parse(path);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            File file = new File(path);
            if (!file.exists() || file.length() == 0) {
                ToastUtils.showToast(this, "未找到可播放视频");
                mLayoutContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

                return false;
            }
        }
        return true;
    }

    /**
     * Parses the "time" extra with the shared date format and adds the elapsed seconds. For
     * example, progress 75 adds 75000 ms to the parsed instant. A parse failure only prints a
     * stack trace, so the label keeps its previous text.
     */
    private void setShowTime(int progress) {

        try {
            SimpleDateFormat date = RandomUtil.dateFormat;
            long dateText = date.parse(time).getTime();
            long millisecond = 1000 * progress;
            dateText = dateText + millisecond;
            mTextViewTime.setText(date.format(new Date(dateText)));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void setListeners() {
        mButtonContentClose.setOnClickListener(this);
        mButtonShowContent.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
    }

    /**
     * The show-items button hides itself while the popup is open; onDismiss makes it visible
     * again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_close:
                finish();
                break;
            case R.id.ib_content_close:
                isShow = false;
                mLayoutContainer.setVisibility(View.GONE);
                mButtonContentClose.setVisibility(View.GONE);
                break;
            case R.id.ib_show_text_item:
                mButtonShowContent.setVisibility(View.GONE);
                mTextItemWindow.show();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the player callbacks before finishing, so the error and completion handlers, which
     * call finish or reset, no longer run during teardown.
     */
    @Override
    public void onBackPressed() {
        player.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    /**
     * Re-parses the segment list on each progress tick and takes the first segment whose range
     * [starttime, endtime) contains progress + 2000. For example, a segment from 10000 to 20000 is
     * chosen once progress reaches 8000.
     */
    private void checkPosition(int progress) {
        List<ECPVideoPosition> texts = JSON.parseArray(data, ECPVideoPosition.class);
        if (texts != null) {
            for (int i = 0; i < texts.size(); i++) {
                ECPVideoPosition text = texts.get(i);
                //提前2秒匹配当前片段
                if (text.getStarttime() <= progress + 2000 && text.getEndtime() > progress + 2000) {
                    // Only a change of index updates the popup selection and the text, so nothing
                    // is re-set on every tick.
                    if (lastPosition != i) {
                        mTextItemWindow.selectPosition(i);
                        lastPosition = i;
                        showTextContent(text.getContent());
                    }
                    break;
                }
            }
        }

    }

    /**
     * Uses the longer screen side as the width so the sizing is the same in either orientation.
     * For example, a 1080x1920 screen gives width 1920 and a centred panel 920 px wide.
     */
    public void showTextContent(String text) {
        if (isShow) {
            int width = DeviceEnvironment.getScreenWidth(this);
            int height = DeviceEnvironment.getScreenHeight(this);
            if (width < height) {
                width = height;
                height = DeviceEnvironment.getScreenWidth(this);
            }

            int showWidth = width / 2 - 40;
            int showHeight = height * 7 / 11;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(showWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mLayoutContainer.setLayoutParams(layoutParams);

            mLayoutContainer.setVisibility(View.VISIBLE);
            mButtonContentClose.setVisibility(View.VISIBLE);
            mTextViewContent.setText(text);

        }
    }

    /**
     * checkPosition takes milliseconds; the value is then cut to whole seconds for the label. For
     * example, 12345 ms becomes 12, and the label changes only when that second changes.
     */
    @Override
    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
        Log.e("onProgress", "onProgress: " + progress + "--" + currentPosition + "--" + secProgress + "---" + duration);
        checkPosition(currentPosition);
        currentPosition = currentPosition / 1000;
        if (lastPlayPosition != currentPosition) {
            lastPlayPosition = currentPosition;
            setShowTime(currentPosition);
        }
    }

    /**
     * Sets the library's global render type, the system player manager and the proxy cache manager
     * before any setUp call.
     */
    private void initVideoPlayer() {
        com.shuyu.gsyvideoplayer.utils.GSYVideoType.setRenderType(1);
        com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(SystemPlayerManager.class);
        com.shuyu.gsyvideoplayer.cache.CacheFactory.setCacheManager(com.shuyu.gsyvideoplayer.cache.ProxyCacheManager.class);

        // A non-empty "url" extra takes precedence over the first segment's path. With no url
        // extra and empty data, this branch throws, and init's catch shows the failure toast and
        // closes.
        String urlpath = IntentUtils.getStringExtra(getIntent(), "url", "");
        if (TextUtils.isEmpty(urlpath)) {
            JSONArray jsonArray = JSON.parseArray(data);
            JSONObject json = jsonArray.getJSONObject(0);
            if (json != null) {
                if (checkUrl(json.getString("path")))
                    lastPath = json.getString("path");
            }
        } else {
            lastPath = urlpath;
        }

        // A cache directory is passed only for network URLs; local files are set up without one.
        File file = getVideoCachePath(lastPath);
        if (file != null) {
            player.setUp(lastPath, true, file, null);
        } else {
            player.setUp(lastPath, true, null);
        }
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
        player.getFullscreenButton().setVisibility(View.GONE);

        player.setIsTouchWiget(true);
        //关闭按键
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        player.setGSYVideoProgressListener(this);

        // onPrepared opens the segment popup once the video is ready. Start and play errors show a
        // toast and finish, and completion resets the player to its initial state.
        player.setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                if (mTextItemWindow != null)
                    mTextItemWindow.show();
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
                ToastUtils.showToast(ECPVideoPlayActivity.this, "视频加载失败");
                finish();
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                ToastUtils.showToast(ECPVideoPlayActivity.this, "视频加载失败");
                finish();
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);

                player.onVideoReset();
            }

        });

        // A network source off Wi-Fi starts only after the user confirms the data-usage dialog;
        // local files start at once.
        if (AppUtil.isNetworkUrl(lastPath)) {
            if (NetworkUtils.isWifi(this)) {
                player.startPlayLogic();
            } else {
                AlertDialogHelper.showConfirmDialog(this, "提示", "当前未连接wifi,播放可能会消耗流量，是否继续？", "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        player.startPlayLogic();
                    }
                });
            }
        } else {//播放本地文件
            player.startPlayLogic();
        }
    }

    /**
     * For a network URL, returns a directory under the app cache's "video" folder named by the MD5
     * of the URL, creating it if absent, so the same URL reuses the same cache. Returns null for
     * local paths.
     */
    private File getVideoCachePath(String urlpath) {
        if (!AppUtil.isNetworkUrl(urlpath)) return null;
        File file = new File(AppContext.getInstance().getCacheDirectory().getAbsolutePath() + "/video/" + CryptoUtils.md5(urlpath));
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Rounds down to whole thousands by replacing the last three digits: 12345 becomes 12000, 500
     * becomes 0, and 0 returns 0 directly.
     */
    private long formatTime(final Integer timeStr) {
        if (timeStr == 0) return 0;
        String str = String.valueOf(timeStr);
        return Long.valueOf(str.substring(0, str.length() - 3) + "000");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video held by the library's global manager, not only this player.
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback and closes the popup while the activity is in the background; onResume
        // resumes playback.
        player.onVideoPause();
        if (mTextItemWindow != null) {
            mTextItemWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onVideoResume();
    }
}
