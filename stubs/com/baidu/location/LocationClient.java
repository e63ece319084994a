// Stand-in for the Baidu location SDK, which is not served: fixes come from Android's LocationManager and the address from
// Android's Geocoder (coordinates are WGS84, not Baidu's bd09ll); the listener is called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static boolean agreePrivacy;
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BDLocation bdLocation = toBDLocation(location);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                                listener.onReceiveLocation(bdLocation);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Requests fixes every scanSpan ms (GPS when openGps and enabled, else the network provider). */
    public void start() {
        if (!agreePrivacy) {
            throw new IllegalStateException("setAgreePrivacy(true) must be called first");
        }
        String provider = option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A scan span of 0 here asks Android for updates as often as they come, unlike Baidu's
        // SDK, where 0 means a single fix.
        locationManager.requestLocationUpdates(provider, option.scanSpan, 0, androidListener, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(androidListener);
    }

    private BDLocation toBDLocation(Location location) {
        Address address = null;
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (Exception ignored) {
            }
        }
        return new BDLocation(location.getLatitude(), location.getLongitude(), address);
    }
}
