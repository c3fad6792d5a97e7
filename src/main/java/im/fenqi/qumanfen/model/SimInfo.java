/*
 * Mutable holder of four SIM strings with plain getters and setters and no checks, so any field
 * may be null until it is set. Unlike several neighbouring models it does not implement
 * Parcelable, so it cannot be put in a Parcel directly.
 */
package im.fenqi.qumanfen.model;

public class SimInfo {
    private String simId;
    private String imei;
    private String simPhoneNumber;
    private String simCcom;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public void setSimPhoneNumber(String simPhoneNumber) {
        this.simPhoneNumber = simPhoneNumber;
    }

    public void setSimCcom(String simCcom) {
        this.simCcom = simCcom;
    }

    public String getSimId() {
        return simId;
    }

    public String getSimPhoneNumber() {
        return simPhoneNumber;
    }

    public String getSimCcom() {
        return simCcom;
    }
}
