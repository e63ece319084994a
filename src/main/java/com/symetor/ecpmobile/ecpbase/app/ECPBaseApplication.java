/*
 * Tracks the app's activities through lifecycle callbacks that it registers on itself in onCreate.
 * It keeps the last started activity as a soft reference, and keeps every created activity in a
 * map keyed by hash code. A counter of started activities detects when the app as a whole goes
 * from no visible activity to one (foreground) or from one to none (background). Stops caused by
 * configuration changes are ignored. On each such change, when ChunkFileManager has a current
 * session, it sends an event and then calls the matching subclass hook.
 */
package com.symetor.ecpmobile.ecpbase.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.symetor.ecpmobile.ecpbase.base.ChunkFileManager;

import app.files.JsonUtils;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ECPBaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static ECPBaseApplication instance;
    private SoftReference<Activity> currentActivityRef;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; only the transitions
     * 0→1 and 1→0 matter.
     */
    private int startedActivityCount = 0;
    /**
     * Remembers whether the most recent stop came from a configuration change, so the restart that
     * follows is not reported as a return to the foreground.
     */
    private boolean configChanging = false;
    /**
     * Entries are added on create and removed on destroy; a value may still hold a cleared
     * reference if the activity was reclaimed first.
     */
    private Map<Integer, SoftReference<Activity>> activityRefs = new ConcurrentHashMap<>();

    public static ECPBaseApplication getInstance() {
        return instance;
    }

    public Collection<SoftReference<Activity>> getActivityRefs(){
        return activityRefs.values();
    }

    public Activity getCurrentActivity() {
        if (currentActivityRef == null) {
            return null;
        }
        return currentActivityRef.get();
    }

    /**
     * Falls back to the application itself when no activity has started or the soft reference has
     * been cleared, so the result is non-null once onCreate has run.
     */
    public Context getCurrentContext() {
        if (currentActivityRef == null) {
            return instance;
        }
        Activity activity = currentActivityRef.get();
        if (activity != null) {
            return activity;
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Keyed by hashCode, so onActivityDestroyed can find the entry again with the same
        // activity.
        activityRefs.put(activity.hashCode(), new SoftReference<>(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityRefs.remove(activity.hashCode());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (currentActivityRef != null) {
            currentActivityRef.clear();
            currentActivityRef = null;
        }
        // The newest started activity becomes current; the previous reference is cleared first so
        // it is no longer reachable through this field.
        currentActivityRef = new SoftReference<>(activity);
        startedActivityCount++;
        // Example on rotation: the stop sees isChangingConfigurations true, so the count goes 1→0
        // with no background event, and the restart goes 0→1 with configChanging still true, so no
        // foreground event either.
        if (startedActivityCount == 1 && !configChanging) {
            if (ChunkFileManager.getInstance().getCurrentSession() != null) {
                ChunkFileManager.getInstance().sendEvent(true, 0, 91243);
                onAppForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement so that the check below and the next onActivityStarted both
        // see whether this stop is a configuration change.
        configChanging = activity.isChangingConfigurations();
        startedActivityCount--;
        if (startedActivityCount == 0 && !configChanging) {
            // Foreground and background events are sent only while the message bus runs.
            if (ChunkFileManager.getInstance().getCurrentSession() != null) {
                ChunkFileManager.getInstance().sendEvent(true, 0, 91242);
                onAppBackground(activity);
            }
        }
    }

    @Override
    public void onCreate() {
        // Set before callbacks are registered and before super.onCreate, so getInstance works for
        // anything started from here on.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        // Global JSON setting applied once at startup, before any activity is created.
        JsonUtils.disableCircularReferenceDetect();
        super.onCreate();
    }

    /**
     * Hook for subclasses; called only while the bus runs, after the foreground event is sent.
     */
    protected void onAppForeground(Activity activity) {
    }

    /**
     * Hook for subclasses; called only while the bus runs, after the background event is sent.
     */
    protected void onAppBackground(Activity activity) {
    }
}
