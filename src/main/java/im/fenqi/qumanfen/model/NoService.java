/*
 * Carries an in-service flag with start and end times stored as longs, and passes them between
 * components as a Parcelable. The flag travels as a single byte, 1 for true and 0 for false. The
 * parcel constructor reads the three values back in the order writeToParcel writes them.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NoService implements Parcelable {
    private boolean inService;
    private long startTime;
    private long endTime;

    public boolean isInService() {
        return inService;
    }

    public void setInService(boolean inService) {
        this.inService = inService;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.inService ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    public NoService() {
    }

    /**
     * Any nonzero byte reads as true. The two longs must follow in start, then end order to match
     * the writer.
     */
    protected NoService(Parcel in) {
        this.inService = in.readByte() != 0;
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    public static final Parcelable.Creator<NoService> CREATOR = new Parcelable.Creator<NoService>() {
        @Override
        public NoService createFromParcel(Parcel source) {
            return new NoService(source);
        }

        @Override
        public NoService[] newArray(int size) {
            return new NoService[size];
        }
    };
}
