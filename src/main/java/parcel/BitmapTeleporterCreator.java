package parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;

import f6.a_2;

public final class BitmapTeleporterCreator implements Parcelable.Creator {

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new BitmapTeleporter[size];
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Fields are read until the parcel position reaches end. They may arrive in any order, and
        // a field that never appears keeps its default of 0 or null.
        int end = a_2.H(parcel);
        ParcelFileDescriptor parcelFileDescriptor = null;
        int intField3 = 0;
        int intField1 = 0;
        while (parcel.dataPosition() < end) {
            int header = a_2.z(parcel);
            int fieldId = a_2.u(header);
            if (fieldId == 1) {
                intField1 = a_2.B(parcel, header);
            } else if (fieldId == 2) {
                parcelFileDescriptor = (ParcelFileDescriptor) a_2.n(parcel, header, ParcelFileDescriptor.CREATOR);
            } else if (fieldId != 3) {
                // Any id other than 1, 2 or 3 goes to a_2.G.
                a_2.G(parcel, header);
            } else {
                intField3 = a_2.B(parcel, header);
            }
        }
        a_2.t(parcel, end);
        return new BitmapTeleporter(intField1, parcelFileDescriptor, intField3);
    }
}
