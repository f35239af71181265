/*
 * Static helpers that work in pairs: writeParcelable and createParcelable share the int-flag
 * framing, so a value must be read with the same helper that wrote it.
 */
package binder;

import android.os.BadParcelableException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads and writes the values binder calls carry: a parcelable is an int flag (0 = null) then its body. */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static <T> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void checkDataConsumed(Parcel parcel) {
        int left = parcel.dataAvail();
        // Any bytes left after the arguments are read mean the reader and the writer disagree on
        // the layout, and the exception reports how many bytes were left.
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static void writeStrongBinder(Parcel parcel, IInterface value) {
        // A null interface writes a null binder.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
