// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the offline reporter (nothing to report to).
package com.galnolio.riskguard;

public class OfflineReporter {
    public static final OfflineReporter instance = new OfflineReporter();

    public void start() {
    }
}
