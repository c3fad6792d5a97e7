/*
 * Carries a view's base saved state plus a sparse array of extra entries through a Parcel. The
 * creator rebuilds it with the caller's class loader when one is given, otherwise with null. The
 * write order (base state, then the array) must match the read order in the private constructor.
 */
package im.fenqi.qumanfen.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

@SuppressWarnings("WeakerAccess")
public class SavedState extends View.BaseSavedState {
    /**
     * Filled from the parcel on restore; the superState constructor leaves it null until a caller
     * assigns it.
     */
    SparseArray states;

    SavedState(Parcelable superState) {
        super(superState);
    }

    private SavedState(Parcel in, ClassLoader loader) {
        super(in);
        states = in.readSparseArray(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSparseArray(states);
    }

    public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new SavedState(source, loader);
        }

        @Override
        public SavedState createFromParcel(Parcel source) {
            return createFromParcel(source, null);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
