/*
 * A tree node: an industry keeps its jobs in secondaryData, and each job is itself an Industry.
 * The whole tree is parcelled recursively through writeTypedList and createTypedArrayList with
 * CREATOR. selected is the only field with a setter.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An industry with its jobs as secondaryData, or a job (no secondaryData). selected is the
 * list's own state and is not sent by the server.
 */
public class Industry implements Parcelable {

    private int value;
    private String valueDescription;
    private List<Industry> secondaryData;
    private boolean selected;

    public int getValue() {
        return value;
    }

    public String getValueDescription() {
        return valueDescription;
    }

    public List<Industry> getSecondaryData() {
        return secondaryData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
        dest.writeString(this.valueDescription);
        // Each child is written by its own writeToParcel, so nested children go too. A null list
        // is written as null and reads back as null, not as an empty list, so a job comes back
        // with null secondaryData.
        dest.writeTypedList(this.secondaryData);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public Industry() {
    }

    protected Industry(Parcel in) {
        this.value = in.readInt();
        this.valueDescription = in.readString();
        // Uses this class's CREATOR for every child, in the same position the list was written.
        this.secondaryData = in.createTypedArrayList(Industry.CREATOR);
        // selected is parcelled as well, so a selection made in the list is still there after
        // unparcelling.
        this.selected = in.readByte() != 0;
    }

    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel source) {
            return new Industry(source);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };
}
