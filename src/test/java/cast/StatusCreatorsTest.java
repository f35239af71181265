/*
 * Writes safe-parcel objects by hand and reads them back through their Parcelable creators,
 * checking which field number fills which field. Each parcel is built as a header, then numbered
 * fields, then finishObjectHeader, and is rewound before the creator reads it.
 */
package cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.cast.internal.zzz;
import com.google.android.gms.cast.zzav;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusCreatorsTest {

    @Test
    public void applicationStatusReadsBackLastValueWins() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 2, 5);
        SafeParcelWriter.writeBoolean(parcel, 4, true);
        // Field 2 is written twice, and the creator keeps the later value, 8 rather than 5.
        SafeParcelWriter.writeInt(parcel, 2, 8);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Writing leaves the position at the end of the parcel, so it must be reset to 0 before
        // reading.
        parcel.setDataPosition(0);

        zzz status = new ApplicationStatusCreator().createFromParcel(parcel);
        assertEquals(8, status.id);
        // Field 4 sets refused. Field 3 is never written, so active stays false.
        assertFalse(status.active);
        assertTrue(status.refused);
    }

    @Test
    public void deviceStatusReadsBackThroughItsCreator() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeDouble(parcel, 2, 0.5);
        SafeParcelWriter.writeBoolean(parcel, 3, true);
        SafeParcelWriter.writeInt(parcel, 4, 1);
        SafeParcelWriter.writeParcelable(parcel, 5, new ApplicationMetadata(), 0, false);
        SafeParcelWriter.writeInt(parcel, 6, 2);
        SafeParcelWriter.writeParcelable(parcel, 7, new zzav(), 0, false);
        SafeParcelWriter.writeDouble(parcel, 8, 0.25);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);

        // The field numbers map as follows: 2 is volume, 3 standby, 4 input, 5 metadata, 6
        // wireConnection, 7 status and 8 gain.
        zzab status = zzab.CREATOR.createFromParcel(parcel);
        // A delta of 0 requires the exact double, which passes through the parcel unchanged.
        assertEquals(0.5, status.volume, 0);
        assertTrue(status.standby);
        assertEquals(1, status.input);
        assertNotNull(status.metadata);
        assertEquals(2, status.wireConnection);
        assertNotNull(status.status);
        assertEquals(0.25, status.gain, 0);
    }
}
