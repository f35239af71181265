// Stands in for play-services-base's DataHolder: its (versionCode, columns, windows, statusCode,
// metadata) constructor and its validation p(), which parcel.DataHolderCreator calls, are not
// public there.
package com.google.android.gms.common.data;

import android.database.CursorWindow;
import android.os.Bundle;

public final class DataHolder {
    public final int versionCode;
    public final String[] columns;
    public final CursorWindow[] windows;
    public final int statusCode;
    public final Bundle metadata;
    public final Bundle columnIndices = new Bundle();
    public int[] windowRowOffsets;
    public int rowCount;

    public DataHolder(int versionCode, String[] columns, CursorWindow[] windows, int statusCode,
            Bundle metadata) {
        this.versionCode = versionCode;
        this.columns = columns;
        this.windows = windows;
        this.statusCode = statusCode;
        this.metadata = metadata;
    }

    /** Indexes the columns by name and places each window's rows after the previous window's. */
    public void p() {
        for (int i = 0; i < columns.length; i++) {
            columnIndices.putInt(columns[i], i);
        }
        windowRowOffsets = new int[windows.length];
        int rows = 0;
        for (int i = 0; i < windows.length; i++) {
            windowRowOffsets[i] = rows;
            rows += windows[i].getNumRows();
        }
        rowCount = rows;
    }
}
