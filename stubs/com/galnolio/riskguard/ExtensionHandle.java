// Stand-in for the Bangcle everisk risk-control SDK, which is not served: a loaded plugin.
package com.galnolio.riskguard;

public interface ExtensionHandle {
}
