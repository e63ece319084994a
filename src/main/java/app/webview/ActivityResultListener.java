/*
 * Receives activity results and permission-request results, each keyed by the request code that
 * started it.
 */
package app.webview;

import android.content.Intent;

public interface ActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults);

}
