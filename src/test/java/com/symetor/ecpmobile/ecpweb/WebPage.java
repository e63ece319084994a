/*
 * Gives tests a web activity and a way to talk to it as the page would. open() builds
 * ECPWebActivity from the launcher's intent, and prompt() calls the chrome client's onJsPrompt
 * directly. The Scripts shadow records every script the app evaluates, so notifications() and
 * notified() can read the PJF.shellNotify calls made since the last read. settle() waits until the
 * main looper, the BackgroundExecutor pool and the script list are all quiet. Scripts.all is
 * static and shared by every page, so open() clears it, and each page's seen cursor indexes into
 * the filtered list.
 */
package com.symetor.ecpmobile.ecpweb;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.symetor.ecpmobile.ecpweb.vc.ECPWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import task.BackgroundExecutor;
import webbridge.WebLauncher;

/**
 * Test helper: an ECPWebActivity opened as SplashVC opens it (behind the device check), the page's
 * prompt(), and the PJF.shellNotify(...) scripts the app evaluates.
 */
public class WebPage {
    /** the login page SplashVC opens */
    public static final String LOGIN_URL = "https://portal.example/index.html#/login";

    private final ECPWebActivity activity;
    /**
     * Count of shellNotify scripts already returned by notifications(); it only grows, so a page
     * sees only later scripts.
     */
    private int seen;

    private WebPage(ECPWebActivity activity) {
        this.activity = activity;
    }

    /** Opens ECPWebActivity with the webData SplashVC gives (WebLauncher.openWebWithFlags). */
    public static WebPage open() {
        WebLauncher.openWebWithFlags(RuntimeEnvironment.getApplication(), LOGIN_URL, true, false, "", "返回", false, false, true);
        // Only the started intent is recorded; it is read back here and the activity is built from
        // it.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens ECPWebActivity with the given intent (extras webData, downloadData). */
    public static WebPage open(Intent intent) {
        // Clears scripts left by earlier tests, so seen starting at 0 lines up with this page.
        Scripts.all.clear();
        clearFileProviderCache();
        WebPage page = new WebPage(Robolectric.buildActivity(ECPWebActivity.class, intent).setup().get());
        // Consumes the start-up scripts, so later reads return only what the test causes.
        page.notifications();
        return page;
    }

    /** FileProvider keeps the folders of the first test's app in a static cache; each test has new ones. */
    private static void clearFileProviderCache() {
        // Reads the private static sCache by reflection; any failure is rethrown as
        // IllegalStateException and ends the test.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public ECPWebActivity activity() {
        return activity;
    }

    /** The page's prompt(name, json) on the shown ECPWebview: the immediate JSON result. */
    public String prompt(String name, String json) {
        return prompt(activity.findVisibleWebView().getWebView(), name, json);
    }

    /** prompt() on the given WebView, through its ECPWebChromeClient.onJsPrompt. */
    public static String prompt(WebView webView, String name, String json) {
        // The receiver ignores completion; the chrome client's answer is read back with
        // getStringResult.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), name, json, result);
        return result.getStringResult();
    }

    /**
     * Runs the main looper (tasks due now and within the next second) and waits for the worker
     * threads; returns the PJF.shellNotify(...) scripts evaluated since the last call.
     */
    /** {success, result} of the first PJF.shellNotify for eventId, waiting up to a second for worker threads. */
    public JSONObject notified(String eventId) throws InterruptedException {
        String head = "PJF.shellNotify('" + eventId + "',";
        // Up to 50 tries with a 20 ms sleep after each. Each try consumes all new scripts, so
        // notifications for other events seen along the way are consumed too.
        for (int tries = 0; tries < 50; tries++, Thread.sleep(20)) {
            for (String script : notifications()) {
                int at = script.indexOf(head);
                // Parses the text between the head and the last ')' as JSON.
                if (at >= 0) return JSON.parseObject(script.substring(at + head.length(), script.lastIndexOf(')')));
            }
        }
        throw new AssertionError("no notification for " + eventId);
    }

    public List<String> notifications() {
        settle();
        // Runs tasks due within the next second of looper time, then settles again for any work
        // they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        List<String> ret = new ArrayList<>();
        List<String> all = Scripts.shellNotify();
        for (int i = seen; i < all.size(); i++) {
            ret.add(all.get(i));
        }
        seen = all.size();
        return ret;
    }

    /**
     * Runs the main looper until it is idle, no worker thread of BackgroundExecutor is busy and
     * nothing new has happened for 200 ms (work on other threads); at most 3 s (a long-running worker,
     * such as a recorder, is not waited for longer).
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 3000;
        long quietSince = System.currentTimeMillis();
        // -1 never equals a size, so the first pass counts as activity and the quiet period starts
        // from it.
        int scripts = -1;
        ThreadPoolExecutor pool = workers();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A null pool, when reflection failed, leaves only the script count to watch.
            boolean busy = pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
            if (busy || scripts != Scripts.all.size()) {
                scripts = Scripts.all.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 200) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, returning as if settled.
                return;
            }
        }
    }

    /**
     * Reads BackgroundExecutor's private pool field; returns null if the field is absent or is not
     * a ThreadPoolExecutor.
     */
    private static ThreadPoolExecutor workers() {
        try {
            Field f = BackgroundExecutor.class.getDeclaredField("pool");
            f.setAccessible(true);
            return (ThreadPoolExecutor) f.get(BackgroundExecutor.getInstance());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records every script evaluated on a WebView (registered in robolectric.properties); stands in
     * for the renderer, which Robolectric lacks: the WebView takes the size its parent offers and its
     * picture is a plain white page of its size.
     */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Shared by every WebView and every test in the class loader; CopyOnWriteArrayList lets
         * worker threads add while tests read.
         */
        static final List<String> all = new CopyOnWriteArrayList<>();

        @RealObject
        private WebView view;

        @Implementation
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize(0, spec) gives the spec's size for AT_MOST and EXACTLY and 0 for
            // UNSPECIFIED, so the view fills what its parent offers.
            reflector(Frame.class, view).setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View's own setFrame directly, so the real bounds are set.
            return reflector(Frame.class, view).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            // Draws white over the view's current size; a view not yet laid out gives a zero-sized
            // picture.
            picture.beginRecording(view.getWidth(), view.getHeight()).drawColor(Color.WHITE);
            picture.endRecording();
            return picture;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded first, then passed on to the standard shadow.
            all.add(script);
            super.evaluateJavascript(script, callback);
        }

        @ForType(View.class)
        interface Frame {
            void setMeasuredDimension(int width, int height);

            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        /** the PJF.shellNotify(...) scripts evaluated so far */
        public static List<String> shellNotify() {
            List<String> ret = new ArrayList<>();
            for (String s : all) {
                // Filters by substring, so other evaluated scripts are left out while evaluation
                // order is kept.
                if (s.contains("PJF.shellNotify(")) {
                    ret.add(s);
                }
            }
            return ret;
        }
    }
}
