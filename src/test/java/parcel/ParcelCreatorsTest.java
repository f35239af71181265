/*
 * Robolectric tests that build SafeParcel-format parcels by hand with SafeParcelWriter and check
 * that BitmapTeleporterCreator and DataHolderCreator read them back into public fields. Each test
 * opens an object header, writes fields by id in a chosen order, and closes the header so it
 * records the object's length. It then rewinds the parcel to position 0 before calling
 * createFromParcel and asserting on the result.
 */
package parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {

    @Test
    public void bitmapTeleporterReadsBackSkippingUnknownFields() throws Exception {
        // A real temp file is needed so that ParcelFileDescriptor.open has something to open
        // read-only.
        File file = File.createTempFile("bitmap", ".bin");
        ParcelFileDescriptor descriptor =
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids are written out of order (3, 9, 2, 1), and no assertion reads id 9, so the creator
        // must match fields by id and pass over the extra one.
        SafeParcelWriter.writeInt(parcel, 3, 7);
        SafeParcelWriter.writeInt(parcel, 9, 99);
        SafeParcelWriter.writeParcelable(parcel, 2, descriptor, 0, false);
        SafeParcelWriter.writeInt(parcel, 1, 1);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Writing leaves the position at the end, so without this rewind createFromParcel would
        // start past the data.
        parcel.setDataPosition(0);

        BitmapTeleporter teleporter =
                (BitmapTeleporter) new BitmapTeleporterCreator().createFromParcel(parcel);
        assertEquals(1, teleporter.versionCode);
        assertEquals(7, teleporter.type);
        assertNotNull(teleporter.parcelFileDescriptor);
        // The position equalling the data size shows that reading consumed the whole object,
        // including the skipped field.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void dataHolderReadsBackAndIsValidated() {
        Bundle metadata = new Bundle();
        metadata.putString("next", "page2");
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeStringArray(parcel, 1, new String[] {"name", "size"}, false);
        // Robolectric's CursorWindow can't be parcelled: an empty array of windows is sent.
        SafeParcelWriter.writeTypedArray(parcel, 2, new CursorWindow[0], 0, false);
        SafeParcelWriter.writeInt(parcel, 3, 4);
        SafeParcelWriter.writeBundle(parcel, 4, metadata, false);
        // Id 1000 carries the version code here, while id 1 carries the columns.
        SafeParcelWriter.writeInt(parcel, 1000, 1);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);

        DataHolder holder = (DataHolder) new DataHolderCreator().createFromParcel(parcel);
        assertEquals(1, holder.versionCode);
        assertArrayEquals(new String[] {"name", "size"}, holder.columns);
        assertEquals(4, holder.statusCode);
        assertEquals("page2", holder.metadata.getString("next"));
        // Column indices are never written into the parcel; the assertion expects them built from
        // the columns array, where "size" sits at index 1.
        assertEquals(1, holder.columnIndices.getInt("size"));
        assertEquals(0, holder.windows.length);
    }
}
