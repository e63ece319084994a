/*
 * Base fragment that inflates the layout supplied by a subclass and then runs three init hooks in
 * order. It routes clicks and long clicks to overridable handlers, debouncing clicks. Any
 * exception from view creation or from these handlers is logged and written to a crash report
 * instead of propagating. When the fragment is detached, it falls back to the application's
 * current activity or context.
 */
package com.symetor.ecpmobile.ecpbase.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

import app.config.AppContext;

import app.files.ReflectUtil;

import app.logging.CrashReporter;
import app.logging.Logger;

public abstract class ECPBaseFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener {
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Inflated with a null parent, so the root view is not attached here and its layout
            // params from the XML are not applied.
            rootView = inflater.inflate(getLayoutId(), null);
            initParams();
            initViews();
            initData();
            // When a tag is given, it is written by reflection into the fragment's mTag field, so
            // getTag() then returns this value.
            String tag = getFragmentTag();
            if (!TextUtils.isEmpty(tag)) {
                ReflectUtil.setFieldValue(this, "mTag", tag);
            }
        }  catch (Exception e) {
            // On failure, rootView may be null or only partly set up and is still returned as the
            // fragment's view.
            Logger.error("fragment", e);
            new CrashReporter(true,
                    AppContext.getInstance().getCrashDir().getAbsolutePath(),
                    AppContext.getInstance().getCrashReportExtra(),
                    "inner error").uncaughtException(Thread.currentThread(), e);
        }
        return rootView;
    }

    public abstract String getFragmentTag();

    /**
     * 必须返回R.layout.xxx
     */
    public abstract int getLayoutId();

    protected void initParams(){}

    protected void initViews(){}

    protected void initData(){}

    @Override
    @Nullable
    public Context getContext() {
        // Tries the fragment's own context, then its activity, and finally the application's
        // current context, which itself falls back to the application.
        Context context = super.getContext();
        if (context != null) {
            return context;
        }
        context = getActivity();
        if (context != null) {
            return context;
        }

        return ECPBaseApplication.getInstance().getCurrentContext();
    }

    public Activity getHostActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity;
        }
        // May be null when no activity has been started or the soft reference has been cleared.
        return ECPBaseApplication.getInstance().getCurrentActivity();
    }

    protected <T extends View> T findView(int id) {
        // Valid only after onCreateView has inflated rootView; before that, rootView is null.
        return rootView.findViewById(id);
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
            // Returning false reports the long click as not consumed.
            return false;
        }
    }

    protected boolean onViewLongClick(View view, int id) {
        return false;
    }

    /**
     * One timestamp is shared by every view that uses this fragment as its click listener.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        try {
            long currTime = System.currentTimeMillis();
            // Example: clicks at 1000 ms and 1300 ms differ by 300 ≤ 380, so the second is dropped
            // and lastClickTime stays 1000; a click at 1400 ms (400 > 380) is handled. The first
            // click always passes, because lastClickTime starts at 0.
            if (currTime - lastClickTime > 380) {
                lastClickTime = currTime;
                onViewClick(v, v.getId());
            }
        } catch (Throwable e) {
            Logger.error("click ", e);
            new CrashReporter(true,
                    AppContext.getInstance().getCrashDir().getAbsolutePath(),
                    AppContext.getInstance().getCrashReportExtra(),
                    "click error").uncaughtException(Thread.currentThread(), e);
        }
    }

    protected void onViewClick(View view, int id) {

    }
}
