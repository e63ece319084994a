// Stand-in for the Bangcle everisk risk-control SDK, which is not served: a source of plugin files.
package com.galnolio.riskguard;

public interface ExtensionSource {
    String getErrorMessage();

    byte[] readBytes(String name);

    boolean validate();

    String getSource();
}
