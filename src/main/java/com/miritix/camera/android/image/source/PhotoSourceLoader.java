/*
 * Gathers image rows, and video rows unless imagesOnly, from the media store into one shared list,
 * sorts it by date taken, and folds it into one folder per bucket id. readRows appends the rows of
 * one content URI, and getAllGallFolderDatas queries, sorts and groups. Because grouping follows
 * the sort, the first row seen for a bucket is its newest, and that row supplies the folder's name
 * and cover path.
 */
package com.miritix.camera.android.image.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;

import com.miritix.camera.android.gallery.data.AlbumFolderBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Builds the gallery's album folders from the media store buckets.
 */
public class PhotoSourceLoader {

    /**
     * The column order here fixes the cursor indices 0 to 3 that readRows reads: bucket id, bucket
     * name, file path, date taken.
     */
    private static final String[] FOLDER_PROJECTION = new String[] { ImageColumns.BUCKET_ID,
            ImageColumns.BUCKET_DISPLAY_NAME, MediaColumns.DATA, ImageColumns.DATE_TAKEN };

    /**
     * One folder per bucket holding photos, or videos too unless imagesOnly, with its count and
     * its newest item as cover. Folders come in the order of their newest item, newest first.
     */
    public static ArrayList<AlbumFolderBean> getAllGallFolderDatas(Context context, boolean imagesOnly) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        readRows(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows);
        if (!imagesOnly) {
            readRows(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows);
        }
        // Rows hold bucket id, name, path and date; a stable sort keeps the query order on ties.
        Collections.sort(rows, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                // Dates were stored as decimal strings, so they are parsed back here. Comparing b
                // before a gives descending order, so a row dated 200 comes ahead of one dated
                // 100.
                return Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3]));
            }
        });
        // A LinkedHashMap keeps buckets in first-insertion order, which after the sort is the
        // order of each bucket's newest item.
        LinkedHashMap<String, AlbumFolderBean> folders = new LinkedHashMap<String, AlbumFolderBean>();
        for (String[] row : rows) {
            AlbumFolderBean folder = folders.get(row[0]);
            if (folder == null) {
                folder = new AlbumFolderBean();
                folder.setBucketId(row[0]);
                folder.setName(row[1]);
                folder.setCoverPath(row[2]);
                folders.put(row[0], folder);
            }
            folder.setCount(folder.getCount() + 1);
        }
        return new ArrayList<AlbumFolderBean>(folders.values());
    }

    private static void readRows(Context context, Uri uri, ArrayList<String[]> rows) {
        Cursor cursor = null;
        try {
            // Within one URI, equal dates are ordered by ascending _ID. Image rows still precede
            // video rows of the same date, because images are read first.
            cursor = context.getContentResolver().query(uri, FOLDER_PROJECTION, null, null,
                    ImageColumns.DATE_TAKEN + " DESC, " + MediaColumns._ID + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(0);
                if (bucketId != null) {
                    rows.add(new String[] { bucketId, cursor.getString(1), cursor.getString(2),
                            String.valueOf(cursor.getLong(3)) });
                }
            }
        } catch (Throwable e) {
            // Any failure of a query is only logged. Rows read before it stay in the list, and the
            // caller still gets folders.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
