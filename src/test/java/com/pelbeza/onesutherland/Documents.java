/*
 * Serves as a read-only content provider that tests register under an authority. It maps each
 * content Uri to the file in the app's files folder named by the Uri's last path segment, and
 * reports that name and a type guessed from its suffix.
 */
package com.pelbeza.onesutherland;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's documents app for the tests: the files of the app's files folder by their name,
 * typed by their extension, with the name as display name.
 */
public class Documents extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[]{uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Only the suffix decides the type, so a name ending in neither .pdf nor .png, even one
        // with no extension, is reported as image/jpeg.
        return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored and the file always opens read-only. A name with no file
        // behind it throws FileNotFoundException, which is how a pick of a missing document fails.
        return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: inserts yield no Uri, and deletes and updates touch no rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
