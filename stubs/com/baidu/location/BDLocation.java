// Stand-in for the Baidu location SDK, which is not served: one fix, with the geocoded address when one was found.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final android.location.Address geocoded;

    BDLocation(double latitude, double longitude, android.location.Address geocoded) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.geocoded = geocoded;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null when no address was found for the fix. */
    public Address getAddress() {
        return geocoded == null ? null : new Address(geocoded.getAddressLine(0));
    }

    public String getProvince() {
        return geocoded == null ? null : geocoded.getAdminArea();
    }

    public String getCity() {
        return geocoded == null ? null : geocoded.getLocality();
    }
}
