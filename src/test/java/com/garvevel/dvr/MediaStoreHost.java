/*
 * Puts a pass-through provider in front of Robolectric's MediaStore provider under the same
 * authority, so every resolver call on MediaStore URIs reaches it first. Only insert changes what
 * it forwards, dropping a wildcard MIME type. query records each cursor in a static list, and
 * every other call is delegated unchanged. Tests call install during setup and clear the list
 * before counting.
 */
package com.garvevel.dvr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's MediaStore provider, taking a wildcard MIME type ("video/*") on insert as Android
 * 11 and later do: the type is then read from the display name. Robolectric's own refuses it.
 * It keeps the cursors it hands out.
 */
public class MediaStoreHost extends ContentProvider {

    /**
     * The provider that was registered for MediaStore when install ran; every call ends there.
     */
    private final ContentProvider media;
    /** The cursors handed out, to check that the app closes them. */
    public static final List<Cursor> cursors = new ArrayList<>();

    private MediaStoreHost(ContentProvider media) {
        this.media = media;
    }

    public static void install(Context context) {
        // The current provider is looked up before the wrapper is registered, so the wrapper wraps
        // it rather than itself.
        ContentProvider host = new MediaStoreHost(ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = true;
        // attachInfo gives the wrapper its context and authority, as the system does for a
        // registered provider.
        host.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, host);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.getAsString(MediaStore.MediaColumns.MIME_TYPE).endsWith("/*")) {
            // Once the type is removed, the wrapped provider works it out from the display name,
            // per the class comment.
            values.remove(MediaStore.MediaColumns.MIME_TYPE);
        }
        return media.insert(uri, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Cursor cursor = media.query(uri, projection, selection, args, order);
        // Kept after the app closes it, so tests can check isClosed on every cursor.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return media.openFile(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return media.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return media.update(uri, values, selection, args);
    }
}
