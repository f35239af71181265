/*
 * Rebuilds a DataHolder from a safe-parcel encoded Parcel. createFromParcel reads the object
 * header to get the end offset, then loops over field headers, storing columns, cursor windows,
 * status code, metadata bundle and version code by field id. Absent fields stay null or 0, and the
 * holder is constructed only after the position check passes.
 */
package parcel;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DataHolderCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new DataHolder[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The end offset marks where this object's fields stop within the parcel.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle metadata = null;
        String[] columns = null;
        CursorWindow[] windows = null;
        int statusCode = 0;
        int versionCode = 0;
        // Fields may arrive in any order; a repeated id keeps only its last value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                columns = SafeParcelReader.createStringArray(parcel, header);
            } else if (fieldId == 2) {
                windows = SafeParcelReader.createTypedArray(parcel, header, CursorWindow.CREATOR);
            } else if (fieldId == 3) {
                statusCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 4) {
                // Id 1000 is matched here alongside ids 1 to 4; every other id goes to
                // SafeParcelReader.skipUnknownField.
                if (fieldId != 1000) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                metadata = SafeParcelReader.createBundle(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the end offset before the holder is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor order differs from field-id order: the version code, read from id 1000,
        // comes first.
        DataHolder dataHolder = new DataHolder(versionCode, columns, windows, statusCode, metadata);
        dataHolder.p();
        return dataHolder;
    }
}
