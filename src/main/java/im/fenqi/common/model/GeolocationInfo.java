/*
 * Mutable holder for one location fix: latitude, longitude, accuracy and whether mock locations
 * were allowed. It has setters only and no getters, and each field stays 0 or false until its
 * setter is called.
 */
package im.fenqi.common.model;

/**
 * 定位信息
 */
public class GeolocationInfo {

    private double latitude;
    private double longitude;
    private float accuracy;
    private boolean allowMockLocation;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAllowMockLocation(boolean allowMockLocation) {
        this.allowMockLocation = allowMockLocation;
    }
}
