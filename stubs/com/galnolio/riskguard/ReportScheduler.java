// Stand-in for the Bangcle everisk risk-control SDK, which is not served: queues reports; this stand-in
// has no server to report to, so nothing is queued.
package com.galnolio.riskguard;

public class ReportScheduler {
    public static void schedule(Object channel, Enum<?> type) {
    }
}
