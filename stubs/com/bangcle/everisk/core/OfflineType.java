// Stand-in for the Bangcle everisk risk-control SDK, which is not served: offline report types.
package com.bangcle.everisk.core;

public enum OfflineType {
    RUN, UDID, ROOT, EMULATOR
}
