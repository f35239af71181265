package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.internal.zzz;

import safeparcel.SafeParcelReader;

public final class ApplicationStatusCreator
        implements Parcelable.Creator<zzz> {

    /**
     * Fields absent from the parcel keep their defaults: id 0 and both flags false.
     */
    @Override
    public final zzz createFromParcel(Parcel source) {
        int id = 0;
        boolean active = false;
        boolean refused = false;

        int save = SafeParcelReader.H(source);
        while (source.dataPosition() < save) {
            int temp = SafeParcelReader.z(source);
            // Field ids 2 to 4 set values, and a repeated id overwrites the earlier value. Any
            // other id is handed to G.
            switch (SafeParcelReader.u(temp)) {
                case 2:
                    id = SafeParcelReader.B(source, temp);
                    break;
                case 3:
                    active = SafeParcelReader.v(source, temp);
                    break;
                case 4:
                    refused = SafeParcelReader.v(source, temp);
                    break;
                default:
                    SafeParcelReader.G(source, temp);
                    break;
            }
        }

        SafeParcelReader.t(source, save);
        return new zzz(id, active, refused);
    }

    @Override
    public final zzz[] newArray(int size) {
        return new zzz[size];
    }
}
