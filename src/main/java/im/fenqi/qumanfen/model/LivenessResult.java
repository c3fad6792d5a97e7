/*
 * Holds the outcome of a liveness check, a delta string and a map of named images, and passes it
 * between Android components as a Parcelable. The named lookups read fixed keys from the map. The
 * parcel constructor must read the fields in the same order that writeToParcel writes them.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class LivenessResult implements Parcelable{

    private boolean success;
    private String delta;
    /**
     * Starts as an empty map, but setImages may replace it with null, which is why the lookups
     * below check for null.
     */
    private HashMap<String, String> images = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public HashMap<String, String> getImages() {
        return images;
    }

    public void setImages(HashMap<String, String> images) {
        this.images = images;
    }

    /**
     * Returns null both when the map is null and when the "image_env" key is absent.
     */
    public String getImageEnv() {
        if (images == null)
            return null;
        return images.get("image_env");
    }


    public String getImageBest() {
        if (images == null)
            return null;
        return images.get("image_best");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.delta);
        // The map goes through Java serialization on write and is cast back to HashMap without a
        // check on read.
        dest.writeSerializable(this.images);
    }

    public LivenessResult() {
    }

    protected LivenessResult(Parcel in) {
        this.success = in.readByte() != 0;
        this.delta = in.readString();
        this.images = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<LivenessResult> CREATOR = new Creator<LivenessResult>() {
        @Override
        public LivenessResult createFromParcel(Parcel source) {
            return new LivenessResult(source);
        }

        @Override
        public LivenessResult[] newArray(int size) {
            return new LivenessResult[size];
        }
    };
}
