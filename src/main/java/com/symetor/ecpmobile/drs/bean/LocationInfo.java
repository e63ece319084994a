package com.symetor.ecpmobile.drs.bean;

import java.sql.Timestamp;

/**
 * One location fix, a row of the LocationInfo table. The time is kept as epoch milliseconds, the
 * form the purge and the day query compare it with.
 */
public class LocationInfo {
    private Long time;
    private String address;
    private Double latitude;
    private Double longitude;

    public Long getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time == null ? null : time.getTime();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
