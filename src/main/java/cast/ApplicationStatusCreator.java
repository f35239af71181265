/*
 * Rebuilds a zzz object from a safe-parcel encoded Parcel. createFromParcel reads the object
 * header to find where the object ends, walks each field header up to that point, and then builds
 * the zzz from the three values it collected.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.internal.zzz;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ApplicationStatusCreator
        implements Parcelable.Creator<zzz> {

    @Override
    public final zzz createFromParcel(Parcel source) {
        // Fields missing from the parcel keep these defaults, so an empty object yields new zzz(0,
        // false, false).
        int id = 0;
        boolean active = false;
        boolean refused = false;

        int end = SafeParcelReader.validateObjectHeader(source);
        while (source.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(source);
            // Field ids 2 to 4 set values, and a repeated id overwrites the earlier value. Any
            // other id is handed to skipUnknownField.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    id = SafeParcelReader.readInt(source, header);
                    break;
                case 3:
                    active = SafeParcelReader.readBoolean(source, header);
                    break;
                case 4:
                    refused = SafeParcelReader.readBoolean(source, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(source, header);
                    break;
            }
        }

        // Checks that the loop stopped exactly at the end position taken from the header before
        // the object is built.
        SafeParcelReader.ensureAtEnd(source, end);
        return new zzz(id, active, refused);
    }

    @Override
    public final zzz[] newArray(int size) {
        // The array's slots start as null, for the Parcelable framework to fill.
        return new zzz[size];
    }
}
