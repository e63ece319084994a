package app.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.symetor.ecpmobile.ecpbase.app.ECPBaseApplication;

/** Short toasts, posted to the main thread so workers can call it too (before any activity is shown, on the app). */
public class ToastUtils {

    public static void show(Context context, final String message) {
        final Context app = context != null ? context.getApplicationContext() : ECPBaseApplication.getInstance();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }
}
