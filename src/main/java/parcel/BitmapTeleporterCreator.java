/*
 * Rebuilds a BitmapTeleporter from a safe-parcel encoded Parcel. createFromParcel reads the object
 * header to find where the object ends, then reads field headers until that offset, dispatching on
 * field id. Fields never seen keep their defaults of 0 or null.
 */
package parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BitmapTeleporterCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new BitmapTeleporter[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end offset bounds the loop and the final check.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ParcelFileDescriptor parcelFileDescriptor = null;
        int type = 0;
        int versionCode = 0;
        // A repeated field id overwrites the value read earlier for it.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                versionCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
            } else if (fieldId != 3) {
                // Any id other than 1, 2 or 3 goes to SafeParcelReader.skipUnknownField.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                type = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Confirms the read position matches the end offset before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BitmapTeleporter(versionCode, parcelFileDescriptor, type);
    }
}
