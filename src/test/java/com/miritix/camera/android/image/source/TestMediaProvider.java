/*
 * Serves the media store's content URIs in Robolectric tests from an in-memory SQLite database
 * holding images and video tables with the same columns. install registers the provider under
 * MediaStore.AUTHORITY, which runs onCreate and builds both tables. query, insert and delete pick
 * the table from the URI, and replace the caller's selection with an _id match when the URI ends
 * in a row id. openFile reuses query to read a row's _data path and opens that file read-only, so
 * a file must exist at the stored path.
 */
package com.miritix.camera.android.image.source;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The media store for tests: the images and video tables of the "media" authority in an
 * in-memory SQLite database, answering selections, orders and deletes as the real one does.
 */
public class TestMediaProvider extends ContentProvider {
    /**
     * Set in onCreate and used by every call, so install must have run before any query, insert or
     * delete.
     */
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.buildContentProvider(TestMediaProvider.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database that lives only in memory, so each installed provider
        // starts with empty tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[] { "images", "video" }) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, datetaken INTEGER,"
                    + " width INTEGER, height INTEGER, orientation INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
        }
        return true;
    }

    /** content://media/external/images/media[/id]: the table is the second segment. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean hasId(Uri uri) {
        // Four or more segments, as in external/images/media/7, mean the last one is a row id; the
        // bare collection URI has three.
        return uri.getPathSegments().size() > 3;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (hasId(uri)) {
            // The id in the URI overrides any selection the caller passed; for .../media/7 this
            // gives _id = '7'.
            selection = "_id = ?";
            args = new String[] { uri.getLastPathSegment() };
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row's id is appended to the collection URI, so the result can go straight back
        // into query or openFile; a failed insert gives -1 as the id.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (hasId(uri)) {
            selection = "_id = ?";
            args = new String[] { uri.getLastPathSegment() };
        }
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /** A row's photo, opened from its _data path as the real store opens it. */
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        Cursor cursor = query(uri, new String[] { "_data" }, null, null, null);
        // No matching row leaves path null, which becomes a FileNotFoundException naming the URI.
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new java.io.FileNotFoundException(uri.toString());
        }
        return android.os.ParcelFileDescriptor.open(new java.io.File(path), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
