package app.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Watches the location switch (PROVIDERS_CHANGED) and tells the listener when it changes.
 */
public class GpsSwitchMonitor extends BroadcastReceiver {

    private final Context context;
    private final GpsSwitchListener listener;
    private boolean enabled;

    public GpsSwitchMonitor(Context context, GpsSwitchListener listener) {
        this.context = context;
        this.listener = listener;
        this.enabled = isLocationEnabled(context);
        context.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean now = isLocationEnabled(context);
        if (now != enabled) {
            enabled = now;
            listener.gpsSwitchState(now);
        }
    }

    public void stop() {
        context.unregisterReceiver(this);
    }
}
