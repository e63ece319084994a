// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the SDK's alert screen.
package com.bangcle.everisk.core;

import android.app.Activity;

public class AlertActivity extends Activity {
}
