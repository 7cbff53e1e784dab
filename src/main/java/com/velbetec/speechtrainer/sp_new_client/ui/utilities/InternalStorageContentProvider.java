/*
 * Exposes one file in the app's files directory, named by the settings' image file name. onCreate
 * creates the file if it is absent. openFile returns a read-write descriptor for it. getType maps
 * .jpg and .jpeg endings to image/jpeg. Query, insert, update and delete change nothing and return
 * null or 0.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Serves the app's single local image file from internal storage, whatever URI is requested.
 */
public class InternalStorageContentProvider extends ContentProvider {

    /**
     * Within this provider, this URI is used only for the change notification sent when onCreate
     * creates the file.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" +
            "eu.janmuller.android.simplecropimage.example" + "/");

    /**
     * Keys are suffixes matched against the whole URI string, case-sensitively, so a URI ending in
     * ".JPG" gets a null type.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    static {

        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.toString();

        // HashMap order is unspecified, but neither key ends with the other, so at most one key
        // can match.
        for (String extension : MIME_TYPES.keySet()) {
            if (path.endsWith(extension)) {
                return (MIME_TYPES.get(extension));
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            File file = new File(getContext().getFilesDir(), TrainerApplication.getSettings().getImageFileName());

            // Creating an empty file lets openFile succeed before any image is written, and
            // observers of CONTENT_URI are told of the change.
            if (!file.exists()) {
                file.createNewFile();
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            }

            return (true);
        } catch (Exception e) {
            // Any exception, for example an IOException from createNewFile, is printed and
            // onCreate returns false.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = new File(getContext().getFilesDir(), TrainerApplication.getSettings().getImageFileName());
        // The requested URI matters only for the exception message, and the mode argument is
        // ignored, so the descriptor is always read-write.
        if (f.exists()) {
            return (ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE));
        }

        throw new FileNotFoundException(uri.getPath());
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
