/*
 * Plain mutable latitude and longitude pair. Both values default to 0 when built with the empty
 * constructor.
 */
package com.valtarel.sdk.bean;

public class LocationListData {
    private double latitude = 0d;
    private double longitude = 0d;

    public LocationListData(){}
    public LocationListData(double _latitude, double _longitude) {
        this.latitude = _latitude;
        this.longitude = _longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
