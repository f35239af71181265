package parcel;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DataHolderCreator implements Parcelable.Creator {

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new DataHolder[size];
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Loops until dataPosition reaches end. Field order in the parcel does not matter, and
        // absent fields stay 0 or null when passed to the constructor.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        String[] strings = null;
        CursorWindow[] cursorWindows = null;
        int intField3 = 0;
        int intField1000 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                strings = SafeParcelReader.createStringArray(parcel, header);
            } else if (fieldId == 2) {
                cursorWindows = (CursorWindow[]) SafeParcelReader.createTypedArray(parcel, header, CursorWindow.CREATOR);
            } else if (fieldId == 3) {
                intField3 = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 4) {
                // Id 1000 is matched here alongside ids 1 to 4; every other id goes to
                // SafeParcelReader.skipUnknownField.
                if (fieldId != 1000) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    intField1000 = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                bundle = SafeParcelReader.createBundle(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        DataHolder dataHolder = new DataHolder(intField1000, strings, cursorWindows, intField3, bundle);
        // p() runs on every holder before it is returned.
        dataHolder.p();
        return dataHolder;
    }
}
