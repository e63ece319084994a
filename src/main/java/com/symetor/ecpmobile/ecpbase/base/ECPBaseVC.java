/*
 * Base activity that runs a fixed setup in onCreate: secure flag, status bar color, orientation,
 * layout, intent check, the findViews and setListeners hooks, a permission request, and then init.
 * Every resource lookup forces a font scale of 1 and the app locale. Lifecycle callbacks and click
 * handlers are wrapped so that exceptions are logged or reported instead of crashing. It also
 * provides fragment helpers, all committing with state loss allowed. Every activity start passes
 * its intent through IntentUtils.prepareIntent. init runs only once requested permissions are
 * granted, or after the user dismisses the denial dialog without opening settings.
 */
package com.symetor.ecpmobile.ecpbase.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.config.AppContext;

import dialog.AlertDialogHelper;

import app.files.AppUtil;
import app.files.IntentUtils;
import app.files.PermissionHelper;
import app.files.ReflectUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.logging.CrashReporter;
import app.logging.Logger;

public abstract class ECPBaseVC extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, PermissionHelper.PermissionCancelListener {

    /**
     * 添加fragment到中间
     *
     * @param container_id
     * @param fragment
     */
    public void addFragment(int container_id, Fragment fragment, String tag, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Animations are applied only when both ids are non-zero; a tag of null adds the fragment
        // untagged.
        if (enterAnim != 0 && exitAnim != 0) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        if (tag == null) {
            transaction.add(container_id, fragment);
        } else {
            transaction.add(container_id, fragment, tag);
        }
        // Committing with state loss allowed avoids an exception after the state is saved, but the
        // change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
    public void ecpFinishActivity() {
        try {
            Logger.info("finish start.....");
            // The finish overload is chosen by SDK level: an int argument above 24, a boolean
            // above 19, otherwise plain finish(). A lookup or invocation failure falls back to
            // finish() in the catch.
            if (Build.VERSION.SDK_INT > 24) {
                Method method = ReflectUtil.findMethod(getClass(), "finish", int.class);
                ReflectUtil.invokeMethod(this, method, 1);
            } else if (Build.VERSION.SDK_INT > 19) {
                Method _method = ReflectUtil.findMethod(getClass(), "finish", boolean.class);
                ReflectUtil.invokeMethod(this, _method, true);
            } else {
                finish();
            }
            Logger.info("finish OK.....");
        } catch (Exception e) {
            Logger.error("finish fail", e);
            finish();
        }
    }


    public Fragment findFaragment(int id) {
        // Returns the fragment currently held in that container id, or null.
        return getSupportFragmentManager().findFragmentById(id);
    }


    @Override
    public Resources getResources() {
        try {
            // The configuration is changed in place and reapplied on every call, so the app locale
            // and a font scale of 1 hold for all resources this activity loads. Any failure
            // returns the unchanged super result.
            Resources res = super.getResources();
            Configuration config = res.getConfiguration();
            // Example: a system font size setting that gives fontScale 1.3 is reset to 1, so text
            // sizes ignore it.
            if (config.fontScale != 1) { //非默认值
                config.fontScale = 1;
            }
            Locale locale = AppContext.getInstance().getLocale();
            // LocaleList exists only from API 24 (N); older versions take a single locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocales(new LocaleList(locale));
            } else {
                config.setLocale(locale);
            }
            res.updateConfiguration(config, res.getDisplayMetrics());
            return res;
        } catch (Throwable e) {
            Logger.error("getResources", e);
            return super.getResources();
        }
    }

    protected <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    /**
     * 隐藏当前标题栏并系统设置去除顶部状态栏的背景颜色
     **/
    protected void hideActionBarAndShowStatusBar() {
        try {
            // The light status bar flag needs API 23 (M); with it, content is drawn under the
            // status bar and its icons are dark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Does nothing when the fragment is null or the activity is finishing.
        if (fragment != null && !isFinishing()) {
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            onViewClick(v, v.getId());
        } catch (Throwable e) {
            // Unlike the fragment's click handler, there is no debounce here, and a throwing
            // handler is reported only when external storage write permission is granted;
            // otherwise the exception is dropped.
            if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.error("click ", e);
                new CrashReporter(true,
                        AppContext.getInstance().getCrashDir().getAbsolutePath(),
                        AppContext.getInstance().getCrashReportExtra(),
                        "click error").uncaughtException(Thread.currentThread(), e);
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            AppContext device = AppContext.getInstance();
            // The secure flag is set before super.onCreate, so the window is flagged before any
            // content is shown.
            if (!device.isScreenCaptureAllowed()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            super.onCreate(savedInstanceState);
            if (useDefaultStatusBarTextColor()) {
                int color = device.getStatusBarColor();
                // The configured value is a color resource id, resolved through getResources.
                AppUtil.setStatusBarColor(this, getResources().getColor(color));
            }
            if(device.getScreenOrientation() != null) {
                setRequestedOrientation(device.getScreenOrientation());
            }
            setContentView(getLayoutId());
            // A failed intent check finishes the activity before any of the view, listener or init
            // hooks run.
            if (!IntentUtils.checkIntentParams(getIntent(), this, isCheckIntentParam())) {
                finish();
                return;
            }

            findViews();
            setListeners();
            String[] permissions = getRequestPermisions();
            // Only the denied subset is requested, and init is deferred to
            // onRequestPermissionsResult; with nothing to request, or nothing denied, init runs at
            // once.
            if (permissions != null && permissions.length > 0) {
                List<String> l = PermissionHelper.getDeniedPermissions(this, permissions);
                if (l != null && l.size() != 0) {
                    PermissionHelper.requestPermissions(this, l);
                } else {
                    init();
                }
            } else {
                init();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("activity", e);
            new CrashReporter(true,
                    AppContext.getInstance().getCrashDir().getAbsolutePath(),
                    AppContext.getInstance().getCrashReportExtra(),
                    "inner error").uncaughtException(Thread.currentThread(), e);
            // Calls super.finish() directly, so a subclass override of finish is bypassed after a
            // setup failure.
            super.finish();
        }
    }

    /**
     * Passed to IntentUtils.checkIntentParams in onCreate; subclasses can override the default of
     * true.
     */
    protected boolean isCheckIntentParam() {
        return true;
    }

    protected void findViews() {

    }

    /**
     * A null or empty array skips the permission step and runs init directly.
     */
    protected String[] getRequestPermisions(){
        return null;
    }

    /**
     * Can run from onCreate, from the permission result, or from the denial dialog, so it may run
     * after onResume.
     */
    protected void init(){}

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("onDestroy ", e);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            return onViewLongClick(v, v.getId());
        } catch (Throwable e) {
            Logger.error("long click ", e);
            new CrashReporter(true,
                    AppContext.getInstance().getCrashDir().getAbsolutePath(),
                    AppContext.getInstance().getCrashReportExtra(),
                    "long click error").uncaughtException(Thread.currentThread(), e);
            return false;
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("onPause ", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; results for other codes do nothing here.
        switch (requestCode) {
            case 1: {
                // Empty result arrays are treated like a full grant and run init.
                if (permissions.length == 0 || grantResults.length == 0) {
                    init();
                } else {
                    String denyPermisson = null;
                    // Stops at the first denial; example: [CAMERA, STORAGE] with results [GRANTED,
                    // DENIED] picks STORAGE for the tip.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            denyPermisson = permissions[i];
                            break;
                        }
                    }
                    if (denyPermisson == null) {
                        init();
                    } else {
                        String permissionTip = PermissionHelper.getPermissionTip(denyPermisson);
                        // The message uses the permission's tip as a prefix when one exists,
                        // otherwise a generic text.
                        AlertDialogHelper.showDialog(this, "提示",
                                TextUtils.isEmpty(permissionTip) ? "部分权限未授权，会影响功能正常使用" : permissionTip + "权限未授权，会影响功能正常使用",
                                "忽略", "设置权限", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The positive button is the "设置权限" choice: it opens app
                                        // settings and closes this screen; any other button
                                        // ignores the denial and continues with init.
                                        if (which == DialogInterface.BUTTON_POSITIVE) { //前往授权
                                            PermissionHelper.openAppDetailSettings(getApplication());
                                            finish();
                                        } else {
                                            init();
                                        }
                                    }
                                });
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onRestart() {
        try {
            super.onRestart();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("onRestart ", e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("onResume ", e);
        }
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("onStart ", e);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("onStop ", e);
        }
    }

    /**
     * 替换布局容器中的fragment
     *
     * @param container_id       //布局容器id
     * @param removefragment  //替换进容器的fragment
     */
    public void removeFragment(int container_id, Fragment removefragment) {
        // Replaces the container's content with the given fragment, so that fragment ends up
        // added, not removed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container_id, removefragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 把中间的fragment替换为fragment
     *
     * @param container_id
     * @param fragment
     */
    public void replaceContentFragment(int container_id, Fragment fragment) {
        // A null fragment is ignored and no transaction is started.
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container_id, fragment);
        transaction.commitAllowingStateLoss();
    }

    public void setViewOnClickListener(View view) {
        // A null view is skipped; a non-null view sends its clicks to onViewClick through onClick.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setViewOnLongClickListener(View view) {
        if (view != null) {
            view.setOnLongClickListener(this);
        }
    }

    protected void setListeners() {

    }

    /**
     * 是否按配置设置默认的状态栏颜色
     */
    protected boolean useDefaultStatusBarTextColor() {
        return true;
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示当前容器中唯一的fragment,其余fragment隐藏
     */
    public void showOnlyOneFragment(String tag) {
        // Covers every fragment the manager holds, not only one container; all fragments whose tag
        // matches are shown and all others are hidden. tag must be non-null.
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment;
        for (Iterator<Fragment> it = fragments.iterator(); it.hasNext(); ) {
            fragment = it.next();
            if (tag.equals(fragment.getTag())) {
                transaction.show(fragment);
                continue;
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        // Each intent is prepared before the batch is started.
        for (Intent intent : intents) {
            IntentUtils.prepareIntent(intent, this);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        IntentUtils.prepareIntent(intent, this);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(@NonNull Activity child, Intent intent, int requestCode, @Nullable Bundle options) {
        // Prepared with the child activity as context, unlike the other overrides, which pass this
        // activity.
        IntentUtils.prepareIntent(intent, child);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        IntentUtils.prepareIntent(intent, this);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        IntentUtils.prepareIntent(intent, this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }


    @Override
    public void onPermissionCancleClick() {

    }

    public abstract int getLayoutId();

    protected void onViewClick(View view, int id){

    }

    protected boolean onViewLongClick(View view, int id){
        return false;
    }

    public void setViewOnClickListener(int viewId) {
        // A missing view id gives null, which the overload ignores.
        setViewOnClickListener(getViewById(viewId));
    }

    public void setViewOnLongClickListener(int viewId) {
        View view = getViewById(viewId);
        if (view != null) {
            view.setOnLongClickListener(this);
        }
    }

    public void removeFragment(int container_id, Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(container_id, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 根据tag值显示相对应的fragment
     *
     * @param tag
     */
    public void showFragment(String tag) {
        // Shows only the first fragment with a matching tag and leaves all others untouched; an
        // empty transaction is committed when none matches.
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment;
        for (Iterator<Fragment> it = fragments.iterator(); it.hasNext(); ) {
            fragment = it.next();
            if (tag.equals(fragment.getTag())) {
                transaction.show(fragment);
                break;
            }
        }
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        // Hides only the first fragment with a matching tag; an empty transaction is committed
        // when none matches.
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment;
        for (Iterator<Fragment> it = fragments.iterator(); it.hasNext(); ) {
            fragment = it.next();
            if (tag.equals(fragment.getTag())) {
                transaction.hide(fragment);
                break;
            }
        }
        transaction.commitAllowingStateLoss();
    }

    public void addFragment(int container_id, int enterAnim, int exitAnim, ECPBaseFragment... fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enterAnim != 0 && exitAnim != 0) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        // Uses each fragment's current getTag(); a null or empty tag adds it untagged. All
        // fragments go in one transaction with one commit.
        String tag = null;
        for(Fragment fragment: fragments){
            tag = fragment.getTag();
            if (TextUtils.isEmpty(tag)) {
                transaction.add(container_id, fragment);
            } else {
                transaction.add(container_id, fragment, tag);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示当前容器中唯一的fragment,其余fragment隐藏
     */
    public void showOnlyOneFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragmentTmp;
        for (Iterator<Fragment> it = fragments.iterator(); it.hasNext(); ) {
            fragmentTmp = it.next();
            // Matches by identity, so only this exact instance is shown and every other fragment
            // in the manager is hidden.
            if (fragment == fragmentTmp) {
                transaction.show(fragmentTmp);
                continue;
            } else {
                transaction.hide(fragmentTmp);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
