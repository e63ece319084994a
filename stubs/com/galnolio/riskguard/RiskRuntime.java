// Stand-in for the Bangcle everisk risk-control SDK, which is not served: runtime setup (native, not here).
package com.galnolio.riskguard;

import android.content.Context;

public class RiskRuntime {
    public static void init(Context context) {
    }
}
