/*
 * Plain holder of API version, app version, device type, device id and app name, filled through
 * setters and read back by getters. It has no behaviour of its own, every field is kept as a
 * string exactly as given, and a field never set stays null.
 */
package im.fenqi.module.js.model;

/**
 * 应用信息，序列化后作为上下文的"app"交给页面
 */
public class AppInfo {
    private String apiVersion;
    private String appVersion;
    private String deviceType;
    private String deviceId;
    private String appName;

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
