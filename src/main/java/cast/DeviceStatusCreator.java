/*
 * Rebuilds a zzab from a safe-parcel encoded Parcel. It finds the object's end from its header,
 * reads field after field until that end, keeps each recognised value in a local, and passes all
 * seven to the zzab constructor once the end is confirmed.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.cast.zzav;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DeviceStatusCreator
        implements Parcelable.Creator<zzab> {

    @Override
    public final zzab createFromParcel(Parcel source) {
        // Absent fields keep these defaults: 0.0, false and 0 for the primitives and null for the
        // two nested objects. A parcel holding only field 2 with 0.5 gives new zzab(0.5, false, 0,
        // null, 0, null, 0.0).
        double volume = 0.0;
        double gain = 0.0;
        ApplicationMetadata metadata = null;
        zzav status = null;
        boolean standby = false;
        int input = 0;
        int wireConnection = 0;

        int end = SafeParcelReader.validateObjectHeader(source);
        while (source.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(source);
            // Ids 2 to 8 map one to one onto the zzab constructor arguments, in the same order.
            // Other ids go to skipUnknownField, and a repeated id keeps its last value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    volume = SafeParcelReader.readDouble(source, header);
                    break;
                case 3:
                    standby = SafeParcelReader.readBoolean(source, header);
                    break;
                case 4:
                    input = SafeParcelReader.readInt(source, header);
                    break;
                case 5:
                    // Nested objects are decoded in place through their own CREATORs, and the
                    // parcel is then past that field.
                    metadata = SafeParcelReader.createParcelable(source, header, ApplicationMetadata.CREATOR);
                    break;
                case 6:
                    wireConnection = SafeParcelReader.readInt(source, header);
                    break;
                case 7:
                    status = SafeParcelReader.createParcelable(source, header, zzav.CREATOR);
                    break;
                case 8:
                    gain = SafeParcelReader.readDouble(source, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(source, header);
                    break;
            }
        }

        // The loop must have stopped exactly at the end position from the header before the object
        // is built.
        SafeParcelReader.ensureAtEnd(source, end);

        return new zzab(volume, standby, input, metadata, wireConnection, status, gain);
    }

    @Override
    public final zzab[] newArray(int size) {
        return new zzab[size];
    }
}
