// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the SDK's settings.
// Its configuration is not here, so it runs online.
package com.galnolio.riskguard;

import android.content.Context;

public class RiskConfig {
    public boolean offline;
    public boolean offlineSupported;

    public RiskConfig(Context context, String version, String callerPackage) {
    }
}
