/*
 * Launch screen that gates the app on a privacy agreement and storage permissions before it opens
 * the login web page. init runs startSplash, which starts an environment check and calls
 * proceedAfterPrivacy. That method re-runs APP.initSdk, registers for ChunkFileManager messages
 * and reads the isPrivact setting. Without agreement it shows the privacy popup, whose agree
 * button stores the flags and requests permissions; a result with code 1 re-enters
 * proceedAfterPrivacy, which then opens login. Declining shows a second popup that either reopens
 * the privacy popup or finishes.
 */
package com.symetor.ecpmobile.drs.vc;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.drs.app.APP;
import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;
import com.symetor.ecpmobile.ecpbase.base.ECPBaseVC;
import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

import app.files.DeviceEnvironment;
import app.files.IntentUtils;
import app.files.PermissionHelper;

import webbridge.WebLauncher;

import java.util.List;

import com.symetor.ecpmobile.ecpweb.cmd.BaseCommand;

import app.config.AppContext;

import app.storage.KeyValueStore;

import task.TaskScheduler;


public class SplashVC extends ECPBaseVC implements ChunkFileManager.MessageListener {
    /**
     * handleMessage displays this value and then decrements it, so starting at 5 the label runs
     * 5s, 4s … 0s across six 101 messages, and the sixth opens login.
     */
    int countdown = 5;
    private int requestCount = 0;

    private TextView closeView;
    private TextView timeView;

    /**
     * The environment check is asynchronous, so proceedAfterPrivacy runs without waiting for its
     * outcome.
     */
    private void startSplash() {
        DeviceEnvironment.checkEnvironmentAsync("com.symetor.ecpmobile.drs", false, R.string.app_ecp_a4);
        proceedAfterPrivacy();
    }

    /**
     * Opens login, then copies the stored web user id into BaseCommand, with the literal passed as
     * the default. finish takes the splash screen off the back stack.
     */
    private void openLoginPage() {
        WebLauncher.openWebWithFlags(this, "https://portal.example/index.html#/login", true, false, "", "返回", false, false, true);
        KeyValueStore sp = AppContext.getInstance().getKeyValueStore();
        if (sp != null) {
            String userId = sp.getStringFrom("web", "_userId_", "00000210");
            BaseCommand.getInstance().setUserId(userId);
        }
        finish();
    }

    /**
     * Re-entered after each permission result, so it must be repeatable; initSdk stays safe to
     * repeat only through its flag.
     */
    private void proceedAfterPrivacy() {
        ((APP) ECPBaseApplication.getInstance()).initSdk();
        ChunkFileManager.getInstance().addListener(this);
        closeView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        boolean isPrivact = AppContext.getInstance().getSettings().getJavaBoolean("isPrivact", false);
        // Only the agree button writes this flag, so every launch before agreement takes this
        // branch.
        if (!isPrivact) {
            // 尚未同意隐私政策，延迟弹出协议窗口
            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyDialog();
                }
            }, 500L);
        } else {
            openLoginPage();
        }
    }

    private void showPrivacyDialog() {
        View view = LayoutInflater.from(ECPBaseApplication.getInstance().getCurrentActivity()).inflate(R.layout.popup_agreement, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView text = view.findViewById(R.id.tv_notice);
        String content = "感谢您使用双录云APP，我们非常重视对您的个人信息保护，在您使用双录云APP提供服务之前，请您仔细阅读" + "《个人信息保护政策》" + "和" + "《用户服务协议》" + "。" +
                "请您务必充分阅读和理解政策内容，若您同意，请点击下方同意按钮开始接受我们的服务。";
        final ClickableSpan style1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String url = "https://portal.example/index.html#/privacyItem";
                WebLauncher.openSimpleWeb(ECPBaseApplication.getInstance().getCurrentActivity(), url, true, true, "个人信息保护政策", "", true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 去掉底线
                ds.bgColor = getColor(android.R.color.transparent); // 去掉背景色
                ds.setColor(Color.parseColor("#4A90E2")); // 设置字体颜色
            }
        };
        final ClickableSpan style2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String url = "https://portal.example/index.html#/userProtocol";
                WebLauncher.openSimpleWeb(ECPBaseApplication.getInstance().getCurrentActivity(), url, true, true, "用户服务协议", "", true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 去掉底线
                ds.bgColor = getColor(android.R.color.transparent);
                ds.setColor(Color.parseColor("#4A90E2")); // 设置字体颜色
            }
        };
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        // The span ends use fixed lengths: 《个人信息保护政策》 is 10 characters and 《用户服务协议》 is 8, so
        // editing either title in content needs matching numbers. If indexOf finds nothing it
        // returns -1, and setSpan rejects the range.
        int start = content.indexOf("《个人信息保护政策》");
        spannableString.setSpan(style1, start, start + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = content.indexOf("《用户服务协议》");
        spannableString.setSpan(style2, start, start + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles are colored
        // but inert.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Both flags are written before the permission request, so when the result calls
                // proceedAfterPrivacy it goes straight to openLoginPage.
                AppContext.getInstance().getSettings().putJavaBoolean("isPrivact", true);
                AppContext.getInstance().getKeyValueStore().putBoolean2("isShowPrivacy", true);
                requestStoragePermissions(SplashVC.this);
            }
        });
        view.findViewById(R.id.tv_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showDisagreeDialog();
            }
        });
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * The second popup is built inside a ChunkFileManager delayed post. Its agree button reopens
     * the privacy popup by the same route, and its decline button finishes this activity.
     */
    private void showDisagreeDialog() {
        ChunkFileManager.getInstance().postDelayed(true, 300, new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(ECPBaseApplication.getInstance().getCurrentActivity()).inflate(R.layout.popup_not_agree, null);
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        ChunkFileManager.getInstance().postDelayed(true, 300, new Runnable() {
                            @Override
                            public void run() {
                                showPrivacyDialog();
                            }
                        });
                    }
                });
                view.findViewById(R.id.tv_not_agree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    public void requestStoragePermissions(Activity activity) {
        // Below API 23, permissions are granted at install, so no runtime request is made.
        if (Build.VERSION.SDK_INT < 23) {
            proceedAfterPrivacy();
            return;
        }
        List<String> denied = PermissionHelper.getDeniedPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE});
        // A null list means nothing is denied. Any non-null list, even one the user then refuses,
        // leads back to proceedAfterPrivacy through onRequestPermissionsResult.
        if (denied != null) {
            PermissionHelper.requestPermissionsWithMessage(activity, denied, 1, PermissionHelper.buildPermissionMessage(denied));
        } else {
            proceedAfterPrivacy();
        }
    }

    @Override
    public void handleMessage(Message msg, boolean now) {
        // Only code 101 is handled; each one re-sends 101 with a 1000 delay until the count
        // reaches zero.
        if (101 == msg.what) {
            timeView.setText(countdown + "s");
            if (countdown == 0) {
                openLoginPage();
            } else {
                countdown--;
                ChunkFileManager.getInstance().sendMessage(true, 1000, 101);
            }
        }
    }

    @Override
    protected boolean useDefaultStatusBarTextColor() {
        return false;
    }

    @Override
    protected boolean isCheckIntentParam() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission;
    }

    @Override
    protected void findViews() {
        closeView = getViewById(R.id.splash_close);
        timeView = getViewById(R.id.splash_time);
        final ImageView iv = getViewById(R.id.iv);
    }

    @Override
    protected void init() {
        startSplash();
    }


    @Override
    public void onBackPressed() {
        // It skips super, so IntentUtils.handleBack replaces the default Back behaviour.
        IntentUtils.handleBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in proceedAfterPrivacy, so no more messages reach this
        // destroyed activity.
        ChunkFileManager.getInstance().removeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requestCount++;
        // grantResults is not inspected: a denial leads to login the same as a grant, because the
        // privacy flag is already set.
        if (requestCode == 1) {
            proceedAfterPrivacy();
        }
    }

    @Override
    public void onViewClick(View view, int id) {
        // The close control skips the countdown and opens login at once.
        if (id == R.id.splash_close) {
            openLoginPage();
        }
    }

    @Override
    protected void setListeners() {
        setViewOnClickListener(R.id.splash_close);
    }


}
