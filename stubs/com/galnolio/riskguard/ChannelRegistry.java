// Stand-in for the Bangcle everisk risk-control SDK, which is not served: the report channels.
package com.galnolio.riskguard;

public class ChannelRegistry {
    public static final ChannelRegistry instance = new ChannelRegistry();

    public final Object onlineChannel = new Object();
    public final Object offlineChannel = new Object();
}
