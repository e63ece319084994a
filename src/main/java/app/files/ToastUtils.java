package app.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts, posted to the main thread so workers can call it too. */
public class ToastUtils {

    public static void show(final Context context, final String message) {
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }
}
