/*
 * Drives the real app headlessly under Robolectric as a scripted user. start launches the app,
 * waits for the device check, then reads the script line by line; after each action settle pumps
 * the main looper, worker threads and, through events, the app's activity starts, finishes,
 * permission requests and outside-app requests, and show or showIfChanged prints the visible
 * dialog, popup and activity texts. The runner keeps its own list of ActivityControllers as the
 * back stack, so results, back presses and the printed screen all go through that list.
 */
package com.symetor.ecpmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.symetor.ecpmobile.ecpweb.WebPage;
import com.symetor.ecpmobile.ecpweb.vc.Devices;
import com.symetor.ecpmobile.ecpweb.vc.ECPWebActivity;
import com.symetor.ecpmobile.ecpweb.view.ECPWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webbridge.WebLauncher;

/**
 * The start runner (README "Start"): starts APP and the launcher activity under Robolectric, then
 * runs the lines of -Dscript=FILE: "click VIEW_ID_NAME" taps that view on the shown dialog, popup
 * or activity ("click N" the shown list's item N, "click TEXT" the item that shows TEXT); "swipe
 * VIEW_ID_NAME X,Y X,Y ..." draws a finger path on it; "grant PERMISSION ..." allows permissions;
 * "finger enroll|match|fail" plays the fingerprint sensor; "media PATH ..." has the media scanner
 * add those files to the media store; "COMMAND JSON" is the page's prompt(COMMAND, JSON) on the
 * shown ECPWebview. The apps outside this one answer the
 * last request started for a result from them: "camera W H" (the camera app writes a W x H JPEG to
 * the request's EXTRA_OUTPUT), "pick PATH" (the system's file chooser returns that file), "cancel"
 * (RESULT_CANCELED); "scan TEXT" makes the shown scanner screen read a code holding TEXT; "back"
 * presses the phone's back key on the shown screen.
 * -Dsdcard=DIR puts the phone's shared storage (and so the app's external files) in DIR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Devices.Descriptors.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Plays the role of the activity back stack: launch pushes, events pops finishing screens and
     * destroys them, and top() is the last entry.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Permission requests already answered, so the same request object is not answered twice
     * across events calls.
     */
    private final List<Object> answered = new ArrayList<>();
    /**
     * Toast count already printed; compared with the shadow's total to spot a new toast.
     */
    private int toasts;
    /**
     * deviceCheckFailed is set by the matching toast; behindCheck records that the runner has
     * already opened the web page itself, so that happens once.
     */
    private boolean deviceCheckFailed, behindCheck;
    /**
     * Number of shellNotify entries already printed.
     */
    private int scripts;
    private ShadowActivity.IntentForResult outside; // the last request started for a result from an app outside this one
    private Activity asker; // the screen that started it
    private final Map<Activity, Intent> requests = new HashMap<>(); // the intent that started each screen of the app

    @Test
    public void start() throws Exception {
        Devices.plugIn();
        if (System.getProperty("sdcard") != null) { // the phone's shared storage in a known folder, so lines can name files there
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard")));
            ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(System.getProperty("sdcard")));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        // Up to 100 rounds of about 100 ms wall clock give the device check's thread roughly ten
        // seconds; the loop ends early once its failure toast is seen.
        for (int i = 0; i < 100 && !deviceCheckFailed; i++) {
            shadowOf(Looper.getMainLooper()).idle(); // the device check's verdict (its thread posts the toast)
            events();
            Thread.sleep(100);
        }
        settle();
        show();
        String script = System.getProperty("script");
        // Without -Dscript the line list is empty, so the run just prints the start screen and the
        // end.
        List<String> lines = script == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Prefixes are tested in this order, and cancel and back must match the whole
                // line; a line matching none is taken as a web command.
                if (line.startsWith("click ")) {
                    click(line.substring(6).trim());
                    settle();
                    show();
                } else if (line.startsWith("wait ")) {
                    // the user waits this many seconds (wall clock) before the next line
                    Thread.sleep((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
                    settle();
                    show();
                } else if (line.startsWith("grant ")) {
                    // the user allows these permissions (as on the system's dialog, or at install)
                    shadowOf(app).grantPermissions(line.substring(6).trim().split("\\s+"));
                    System.out.println("  granted");
                } else if (line.startsWith("finger ")) {
                    finger(line.substring(7).trim());
                    settle();
                    show();
                } else if (line.startsWith("camera ")) {
                    // the camera app takes a picture of W x H into the request's EXTRA_OUTPUT (a file or the app's FileProvider)
                    String[] size = line.substring(7).trim().split("\\s+");
                    // Only the last outside request counts; a request without EXTRA_OUTPUT, or
                    // none at all, writes nothing.
                    Uri output = outside == null ? null : (Uri) outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    if (output == null) {
                        System.out.println("  no camera request is pending");
                        continue;
                    }
                    // Opening through the content resolver handles both file and content URIs; the
                    // ARGB_8888 bitmap is blank and compressed as JPEG at quality 90.
                    try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                        Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    System.out.println("  picture " + size[0] + "x" + size[1] + " written to " + output);
                    answer(Activity.RESULT_OK, null);
                } else if (line.startsWith("pick ")) {
                    // the system's file chooser returns this file
                    answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(line.substring(5).trim()))));
                } else if (line.startsWith("media ")) {
                    // the phone's media scanner adds these files to the media store
                    for (String path : line.substring(6).trim().split("\\s+")) {
                        Devices.Media.scan(new File(path));
                        System.out.println("  media store: " + path + " (" + new File(path).length() + " bytes)");
                    }
                } else if (line.equals("cancel")) {
                    answer(Activity.RESULT_CANCELED, null);
                } else if (line.equals("back")) {
                    top().onBackPressed(); // the phone's back key on the shown screen
                    settle();
                    show();
                } else if (line.startsWith("scan ")) {
                    scan(line.substring(5).trim());
                    settle();
                    show();
                } else if (line.startsWith("swipe ")) {
                    swipe(line.substring(6).trim().split("\\s+"));
                    settle();
                    show();
                } else {
                    // A line without a space is a command with an empty JSON object: a bare NAME
                    // becomes prompt(NAME, {}).
                    int space = line.indexOf(' ');
                    String name = space < 0 ? line : line.substring(0, space);
                    String json = space < 0 ? "{}" : line.substring(space + 1).trim();
                    // Waits at most 20 settle rounds, only while the device check has failed and
                    // the runner has not yet opened the page, for the app to reach a web screen.
                    for (int i = 0; i < 20 && !(top() instanceof ECPWebActivity) && deviceCheckFailed && !behindCheck; i++) {
                        settle(); // a command needs a page: the app runs on to its exit
                    }
                    ECPWebview page = null; // the page of the topmost container (a screen it opened may cover it)
                    // The walk goes from bottom to top, so the topmost ECPWebActivity's visible
                    // page wins even if another screen covers it.
                    for (ActivityController<? extends Activity> c : stack) {
                        page = c.get() instanceof ECPWebActivity ? ((ECPWebActivity) c.get()).findVisibleWebView() : page;
                    }
                    if (page == null) {
                        System.out.println("  no ECPWebview is shown");
                        continue;
                    }
                    System.out.println("  result: " + WebPage.prompt(page.getWebView(), name, json));
                    settle();
                    showIfChanged();
                }
            } catch (Throwable e) {
                // Catching Throwable keeps one failing line from ending the script; settle then
                // lets the app finish whatever the line started.
                System.out.println("  failed: " + e);
                settle();
            }
        }
        System.out.println("== end");
        show();
    }

    /**
     * Null when the stack is empty, which callers check before touching the screen.
     */
    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // The intent must name its component; events resolves implicit intents before calling
        // launch.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("-- start " + cls.getSimpleName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // setup() runs create, start and resume and makes the window visible before the controller
        // is pushed.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        Devices.surfaces(top()); // the camera previews come up and a GPS fix arrives
        Devices.fix();
    }

    /**
     * Runs the app until it is idle (main looper, worker threads, started and finished activities,
     * permission requests), lets 500 ms of app time pass, and runs it until idle again.
     */
    private void settle() throws Exception {
        boolean waited = false;
        // Each round pumps WebPage.settle and events; the first quiet round advances the main
        // looper 500 ms, and any quiet round after that returns. For example busy, quiet (wait),
        // quiet returns after three rounds; the 100-round cap bounds an app that never goes quiet.
        for (int round = 0; round < 100; round++) {
            WebPage.settle();
            if (!events()) {
                if (waited) {
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                waited = true;
            }
        }
    }

    /** prints and handles what the app did; true when something happened */
    private boolean events() throws Exception {
        boolean changed = false;
        List<String> all = WebPage.Scripts.shellNotify();
        for (; scripts < all.size(); scripts++) {
            System.out.println("  shellNotify: " + all.get(scripts));
        }
        // Only the latest toast's text is read, so several toasts shown between two calls print as
        // one.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("  toast: " + text);
            // A toast with this prefix marks the device check's failure; the start loop and the
            // web-command wait both key off this flag.
            if (text != null && text.startsWith("检测到")) {
                deviceCheckFailed = true;
                System.out.println("** the device check fails under Robolectric: the app exits 3 s (app time) later");
            }
        }
        Intent next;
        // Drains every activity start recorded since the last call; starts made by a screen
        // launched inside this loop are picked up by the same loop.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult(); // the same start, with its request code
            ComponentName screen = next.getComponent();
            if (screen == null) { // an action that a screen of the app answers (its intent-filter)
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                screen = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            // Screens of this app are launched into the stack and their starting intent is kept
            // under the new top for result delivery later.
            if (screen != null && screen.getPackageName().equals(app.getPackageName())) {
                changed = true;
                launch(new Intent(next).setComponent(screen));
                requests.put(top(), next);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // Permission-request intents skip this branch; the request itself is answered
                // below from getLastRequestedPermission.
                System.out.println("  intent started: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
                // The identity comparison confirms the for-result record belongs to this very
                // intent; a negative request code means a plain start that expects no result.
                if (forResult != null && forResult.intent == next && forResult.requestCode >= 0) {
                    outside = forResult;
                    asker = top();
                }
            }
        }
        // Scans from the top down so removing index i does not shift the entries still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                changed = true;
                System.out.println("-- finished " + a.getClass().getSimpleName());
                for (int j = i - 1; j >= 0; j--) { // its result goes to the screen that started it for one
                    try {
                        // receiveResult throws for a screen that did not start this intent for a
                        // result, so the loop tries each lower screen until one accepts.
                        shadowOf(stack.get(j).get()).receiveResult(requests.get(a), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                        break;
                    } catch (RuntimeException notForResult) {
                    }
                }
                // The finished screen is taken through pause, stop and destroy after its result
                // has been delivered.
                stack.remove(i).pause().stop().destroy();
            }
        }
        if (top() != null) {
            ShadowActivity.PermissionsRequest req = shadowOf(top()).getLastRequestedPermission();
            // Each request is answered once with the grants in force now, so a grant line must
            // come before the action that asks.
            if (req != null && !answered.contains(req)) {
                answered.add(req);
                changed = true;
                int[] results = new int[req.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = app.checkSelfPermission(req.requestedPermissions[i]);
                }
                System.out.println("  permission request " + Arrays.toString(req.requestedPermissions) + " answered " + Arrays.toString(results) + " (0 granted, -1 denied)");
                top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
            }
        } else if (deviceCheckFailed && !behindCheck) {
            // With no screen left after the device check ended the app, the runner opens the login
            // page once itself.
            behindCheck = true;
            changed = true;
            System.out.println("** the device check stopped the start; the runner opens ECPWebActivity with the webData SplashVC gives (tries go on behind the check)");
            WebLauncher.openWebWithFlags(app, WebPage.LOGIN_URL, true, false, "", "返回", false, false, true);
        }
        return changed;
    }

    /** the outside app answers the pending request: the screen that asked gets the result */
    private void answer(int resultCode, Intent data) throws Exception {
        if (outside == null) {
            System.out.println("  no outside request is pending");
            return;
        }
        System.out.println("  request " + outside.requestCode + " answered " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
        // The result goes to the screen that made the request, even if another screen is now on
        // top.
        shadowOf(asker).receiveResult(outside.intent, resultCode, data);
        // Clearing it makes a second answer for the same request print that none is pending.
        outside = null;
        settle();
        showIfChanged();
    }

    /** "scan TEXT": the shown zxing scanner's decoder reads a code holding TEXT and hands it on as its decoder thread does */
    private void scan(String text) throws Exception {
        View view = top() == null ? null : top().findViewById(R.id.zxing_barcode_surface);
        if (!(view instanceof BarcodeView)) {
            System.out.println("  no scanner is shown");
            return;
        }
        // Reaches the private resultCallback of BarcodeView by reflection; if it is absent, the
        // exception reaches start's catch and the line reports failed.
        Field decoded = BarcodeView.class.getDeclaredField("resultCallback");
        decoded.setAccessible(true);
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((Handler.Callback) decoded.get(view)).handleMessage(Message.obtain(null, R.id.zxing_decode_succeeded, result));
        System.out.println("  scanned " + text);
    }

    private void click(String name) {
        // getIdentifier returns 0 for an unknown name, so the app's ids are tried first and then
        // the platform's android ids.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        // Roots are searched topmost first, so a dialog's view wins over one with the same id in
        // the activity below.
        for (View root : roots()) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) {
                System.out.println("  click " + name + ": " + v.performClick());
                return;
            }
        }
        // Only when no root has that id is the name tried as a list position or a shown text.
        for (View root : roots()) {
            View v = item(root, name);
            if (v != null) {
                System.out.println("  click " + name + ": " + v.performClick());
                return;
            }
        }
        System.out.println("  no view " + name + " is shown");
    }

    /** under v: item N of a shown list, or the clickable view that shows the text name */
    private static View item(View v, String name) {
        // A numeric name on a RecyclerView returns here without searching its children; positions
        // not currently bound give null.
        if (v instanceof RecyclerView && name.matches("\\d+")) {
            RecyclerView.ViewHolder holder = ((RecyclerView) v).findViewHolderForAdapterPosition(Integer.parseInt(name));
            return holder == null ? null : holder.itemView;
        }
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && name.equals(((TextView) v).getText().toString())) {
            // Climbs from the matching text to the first clickable ancestor, itself included; with
            // no clickable ancestor nothing is returned and the search goes on in the remaining
            // children.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) {
                    return p;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * "swipe VIEW_ID X,Y X,Y ...": a finger down at the first point, moved through the others and
     * lifted at the last; points are fractions of the view's width and height.
     */
    private void swipe(String[] args) {
        // Unlike click, only the app's own ids are looked up here.
        int id = app.getResources().getIdentifier(args[0], "id", app.getPackageName());
        for (View root : roots()) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) {
                long t = android.os.SystemClock.uptimeMillis();
                float x = 0, y = 0;
                for (int i = 1; i < args.length; i++) {
                    // Each point scales by the view's size: 0.5,0.25 on a 200 x 100 view gives
                    // (100, 25).
                    x = Float.parseFloat(args[i].split(",")[0]) * v.getWidth();
                    y = Float.parseFloat(args[i].split(",")[1]) * v.getHeight();
                    // The first point is ACTION_DOWN and the rest ACTION_MOVE, all with the same
                    // event time; with no points only an ACTION_UP at (0, 0) is sent.
                    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, i == 1 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
                }
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
                System.out.println("  swipe " + args[0] + " through " + (args.length - 1) + " points");
                return;
            }
        }
        System.out.println("  no view " + args[0] + " is shown");
    }

    /**
     * "finger enroll|match|fail": the fingerprint sensor (Robolectric's shadow) gets one enrolled
     * finger, or reads a matching or a foreign finger.
     */
    private void finger(String what) {
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        // Enrolling advances no time and reads no finger.
        if ("enroll".equals(what)) {
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            System.out.println("  finger " + what);
            return;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the finger comes a second later
        if ("match".equals(what)) {
            sensor.authenticationSucceeds();
        } else {
            sensor.authenticationFails();
        }
        System.out.println("  finger " + what);
    }

    /** the shown dialog, popup and activity, topmost first */
    private List<View> roots() {
        List<View> ret = new ArrayList<>();
        // Only the latest dialog is considered, and only while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            ret.add(d.getWindow().getDecorView());
        }
        PopupWindow p = popup();
        if (p != null) {
            ret.add(p.getContentView());
        }
        if (top() != null) {
            ret.add(top().getWindow().getDecorView());
        }
        return ret;
    }

    /** the latest popup while it shows over a live activity */
    private PopupWindow popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        if (p == null || !p.isShowing()) {
            return null;
        }
        // A popup whose content view belongs to a screen no longer in the stack is ignored.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == p.getContentView().getContext()) {
                return p;
            }
        }
        return null;
    }

    /**
     * What show last printed; showIfChanged compares a fresh rendering against it.
     */
    private String lastScreen = "";

    private void show() {
        System.out.print(lastScreen = screen());
    }

    /** prints the screen after a command when the command changed it */
    private void showIfChanged() {
        if (!screen().equals(lastScreen)) {
            show();
        }
    }

    private String screen() {
        StringBuilder out = new StringBuilder();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            out.append("  dialog: " + texts(d.getWindow().getDecorView(), new ArrayList<String>()) + "\n");
        }
        PopupWindow p = popup();
        if (p != null) {
            out.append("  popup: " + texts(p.getContentView(), new ArrayList<String>()) + "\n");
        }
        Activity a = top();
        if (a == null) {
            return out.append("  no activity is shown\n").toString();
        }
        out.append("  activity: " + a.getClass().getSimpleName() + " " + texts(a.getWindow().getDecorView(), new ArrayList<String>()) + "\n");
        if (a instanceof ECPWebActivity) {
            ECPWebActivity web = (ECPWebActivity) a;
            // Every child of the web container is cast to ECPWebview, so the container is expected
            // to hold only pages.
            ViewGroup container = (ViewGroup) a.findViewById(webbridge.ViewIds.webContainer);
            for (int i = 0; i < container.getChildCount(); i++) {
                ECPWebview page = (ECPWebview) container.getChildAt(i);
                out.append("    page " + page.getWebId() + (page.getVisibility() == View.VISIBLE ? " shown" : " hidden")
                        + ", creator " + page.getWebCreatorID() + ", header " + (page.isHeaderVisible() ? "shown" : "hidden")
                        + ", url " + shadowOf(page.getWebView()).getLastLoadedUrl() + "\n");
            }
            out.append("    loading overlay count " + web.getState() + "\n");
        }
        return out.toString();
    }

    /** the texts of the visible TextViews under v */
    private static List<String> texts(View v, List<String> out) {
        // An invisible view hides its whole subtree, since the check returns before any child is
        // visited.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Views with a positive id get their resource entry name appended, as text
            // (entry_name).
            out.add(((TextView) v).getText() + (v.getId() > 0 ? " (" + v.getResources().getResourceEntryName(v.getId()) + ")" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
