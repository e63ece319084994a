// Stand-in for the Bangcle everisk risk-control SDK, which is not served: online report types.
package com.bangcle.everisk.core;

public enum Type {
    START, UDID, ROOT, EMULATOR
}
