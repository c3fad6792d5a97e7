/*
 * Write-only holder of user id, mobile and device id. It has setters and no getters.
 */
package im.fenqi.qumanfen.model;

/**
 * Device data posted after login.
 */
public class DeviceInfo {

    private String userId;
    private String mobile;
    private String deviceId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
