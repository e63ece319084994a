// Stand-in for the Baidu location SDK, which is not served: the listener LocationClient calls with each fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
