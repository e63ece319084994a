// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the start-up task (native, not here).
package com.galnolio.riskguard;

public class StartupTask {
    public static void execute() {
    }
}
