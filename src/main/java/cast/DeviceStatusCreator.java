package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.cast.zzav;

import safeparcel.SafeParcelReader;

public final class DeviceStatusCreator
        implements Parcelable.Creator<zzab> {

    @Override
    public final zzab createFromParcel(Parcel source) {
        double volume = 0.0;
        double gain = 0.0;
        ApplicationMetadata metadata = null;
        zzav status = null;
        boolean standby = false;
        int input = 0;
        int wireConnection = 0;

        int save = SafeParcelReader.H(source);
        while (source.dataPosition() < save) {
            int temp = SafeParcelReader.z(source);
            // Ids 2 to 8 map one to one onto the zzab constructor arguments, in the same order.
            // Other ids go to G, and a repeated id keeps its last value.
            switch (SafeParcelReader.u(temp)) {
                case 2:
                    volume = SafeParcelReader.x(source, temp);
                    break;
                case 3:
                    standby = SafeParcelReader.v(source, temp);
                    break;
                case 4:
                    input = SafeParcelReader.B(source, temp);
                    break;
                case 5:
                    metadata = (ApplicationMetadata) SafeParcelReader.n(source, temp, ApplicationMetadata.CREATOR);
                    break;
                case 6:
                    wireConnection = SafeParcelReader.B(source, temp);
                    break;
                case 7:
                    status = (zzav) SafeParcelReader.n(source, temp, zzav.CREATOR);
                    break;
                case 8:
                    gain = SafeParcelReader.x(source, temp);
                    break;
                default:
                    SafeParcelReader.G(source, temp);
                    break;
            }
        }

        SafeParcelReader.t(source, save);

        return new zzab(volume, standby, input, metadata, wireConnection, status, gain);
    }

    @Override
    public final zzab[] newArray(int size) {
        return new zzab[size];
    }
}
