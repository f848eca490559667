/*
 * Builds video entries from a file URI, a single media-store URI, or a media-store query by bucket
 * id or by directory path. It moves them across processes as a Parcelable and deletes a video both
 * on disk and in the media store. The static factories fill the inherited uri, date, size and path
 * setters. The query methods swallow any failure and return null, or the rows gathered so far.
 * Parcel writing and reading share one fixed field order. delete picks its route from the URI
 * scheme, from where the path lies, and from whether external SD card writes are restricted.
 */
package com.miritix.camera.android.image.source;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.miritix.camera.android.image.util.ExtSdCardUtil;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.util.SdkUtil;
import com.miritix.camera.android.util.UriUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据实体
 * 
 */
public class VideoSourceBean extends PhotoSourceBean implements Parcelable {
    public static final String TAG = "VideoSourceBean";
    
    public static final long serialVersionUID = 456576575L;
    
    /**
     * For a file URI this returns a bean without touching the database, holding only the URI and
     * its path, so date, width and height stay unset. Any other URI is looked up in the media
     * store and may give null.
     */
    public static VideoSourceBean createFromUri(Context context, @NonNull Uri uri) {
        VideoSourceBean source = null;
        if (UriUtil.isFileUri(uri)) {
            String path = uri.getPath();
            source = new VideoSourceBean();
            source.setUri(uri);
            source.setPath(path);
        } else {
            source = createFromDatabaseUri(context, uri);
        }
        return source;
    }
    
    /**
     * Queries the given URI for date taken, width, height and data path, and fills a bean from the
     * first row only. It returns null when the cursor is empty or when anything throws, including
     * a null cursor failing at moveToFirst.
     */
    public static VideoSourceBean createFromDatabaseUri(Context context, @NonNull Uri uri) {
        VideoSourceBean bean = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaColumns._ID, VideoColumns.DATE_TAKEN,
                    VideoColumns.WIDTH, VideoColumns.HEIGHT, MediaColumns.DATA }, null, null,
                    null);

            if (cursor.moveToFirst()) {
                VideoSourceBean data = new VideoSourceBean();
                data.setDate(cursor.getLong(cursor.getColumnIndex(VideoColumns.DATE_TAKEN)));
                data.setUri(uri);
                data.setWidth(cursor.getInt(cursor.getColumnIndex(VideoColumns.WIDTH)));
                data.setHeight(cursor.getInt(cursor.getColumnIndex(VideoColumns.HEIGHT)));
                data.setPath(cursor.getString(cursor.getColumnIndex(MediaColumns.DATA)));
                bean = data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closing has its own try, so a failure while closing cannot escape after the bean is
            // built.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * 用bucketId过滤找出所有视频
     *
     * @param bucketId 相册的bucketId
     * @return 返回要所有视频的列表
     */
    public static ArrayList<VideoSourceBean> fetchVideoWithBucketId(Context context, String bucketId) {

        // Start and end timestamps are written only when logging is enabled, and together they
        // bracket the query in the log.
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo(TAG, "fetchMedisWithBucketId start time " + System.currentTimeMillis());
        }

        // 定义要所有视频的列表
        ArrayList<VideoSourceBean> list = new ArrayList<VideoSourceBean>();

        // 通过ContentProvider查询所有的视频
        Cursor cursor = null;
        try {
            // Selects rows of the external video table whose bucket_id matches, newest date taken
            // first and, for equal dates, lowest _ID first. bucketId is bound as a selection
            // argument, not spliced into the SQL.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaColumns._ID, VideoColumns.DATE_TAKEN, VideoColumns.WIDTH, VideoColumns.HEIGHT,
                    MediaColumns.DATA }, "bucket_id = ? ", new String[] { bucketId },
                    VideoColumns.DATE_TAKEN + " DESC, " + MediaColumns._ID + " ASC");
            // Column indexes are looked up once before the loop. Each row's content URI is rebuilt
            // from its _ID, so id 42 gives the external video URI with /42 appended.
            if (cursor.moveToFirst()) {
                int indexId = cursor.getColumnIndex(MediaColumns._ID);
                int indexDate = cursor.getColumnIndex(VideoColumns.DATE_TAKEN);
                int indexWidth = cursor.getColumnIndex(VideoColumns.WIDTH);
                int indexHeight = cursor.getColumnIndex(VideoColumns.HEIGHT);
                int indexPath = cursor.getColumnIndex(MediaColumns.DATA);
                do {
                    VideoSourceBean data = new VideoSourceBean();
                    int id = cursor.getInt(indexId);
                    data.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                    data.setDate(cursor.getLong(indexDate));
                    data.setWidth(cursor.getInt(indexWidth));
                    data.setHeight(cursor.getInt(indexHeight));
                    data.setPath(cursor.getString(indexPath));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            // On any failure, including a null cursor, the list keeps the rows added before the
            // failure, so callers get an empty or partial list and never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo(TAG, "fetchMedisWithBucketId end time " + System.currentTimeMillis());
        }

        return list;
    }

    /**
     * 用路径过滤找出所有视频
     *
     * @param path 目录路径
     * @return 返回要所有视频的列表
     */
    public static ArrayList<VideoSourceBean> fetchVideoWithPath(Context context, String path) {

        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo(TAG, "fetchMediaWithPath start time " + System.currentTimeMillis());
        }

        // 定义要所有视频的列表
        ArrayList<VideoSourceBean> list = new ArrayList<VideoSourceBean>();

        // 通过ContentProvider查询所有的视频
        Cursor cursor = null;
        try {
            // The pattern path + separator + % matches every row whose data path starts with the
            // directory. For example, /sdcard/DCIM gives /sdcard/DCIM/%, which also matches files
            // in subfolders such as /sdcard/DCIM/a/b.mp4.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaColumns._ID, VideoColumns.DATE_TAKEN, VideoColumns.WIDTH, VideoColumns.HEIGHT,
                    MediaColumns.DATA }, "_data like ? ", new String[] { path + File.separator + "%" },
                    VideoColumns.DATE_TAKEN + " DESC, " + MediaColumns._ID + " ASC");
            // Maps rows exactly as fetchVideoWithBucketId does, rebuilding each URI from _ID.
            if (cursor.moveToFirst()) {
                int indexId = cursor.getColumnIndex(MediaColumns._ID);
                int indexDate = cursor.getColumnIndex(VideoColumns.DATE_TAKEN);
                int indexWidth = cursor.getColumnIndex(VideoColumns.WIDTH);
                int indexHeight = cursor.getColumnIndex(VideoColumns.HEIGHT);
                int indexPath = cursor.getColumnIndex(MediaColumns.DATA);
                do {
                    VideoSourceBean data = new VideoSourceBean();
                    int id = cursor.getInt(indexId);
                    data.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                    data.setDate(cursor.getLong(indexDate));
                    data.setWidth(cursor.getInt(indexWidth));
                    data.setHeight(cursor.getInt(indexHeight));
                    data.setPath(cursor.getString(indexPath));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo(TAG, "fetchMediaWithPath end time " + System.currentTimeMillis());
        }

        return list;
    }

    /**
     * Parcelable needs this creator to rebuild beans from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoSourceBean> CREATOR = new Parcelable.Creator<VideoSourceBean>() {
        @Override
        public VideoSourceBean createFromParcel(Parcel source) {
            return new VideoSourceBean(source);
        }

        @Override
        public VideoSourceBean[] newArray(int size) {
            return new VideoSourceBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six values in a fixed order that the Parcel constructor reads back in the same
        // order. The URI goes as its string form or null, and the flag as 1 or 0. Changing one
        // side without the other misreads every later value.
        dest.writeString(mUri != null ? mUri.toString() : null);
        dest.writeLong(mDate);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mIsAble ? 1 : 0);
        dest.writeString(mPath);
    }

    public VideoSourceBean(Parcel in) {
        // Reads values in exactly the order writeToParcel wrote them. A null string restores a
        // null URI, and any int other than 1 restores false.
        String uri = in.readString();
        mUri = uri != null ? Uri.parse(uri) : null;
        mDate = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mIsAble = (in.readInt() == 1) ? true : false;
        mPath = in.readString();
    }

    /**
     * Empty constructor used by the factories, which then fill fields through setters.
     */
    public VideoSourceBean() {
    }

    /**
     * Returns true on success, and false when the URI is null or a required step fails. A file URI
     * deletes the file first, then removes the media-store row matched by _data. Any other URI
     * removes its own row, and also deletes the file when the path is known and
     * isOutsideExternalStorage accepts it.
     */
    @Override
    public boolean delete(Context context) {
        Uri uri = getUri();
        if (uri != null) {
            // 1,直接file的uri
            if (UriUtil.isFileUri(uri)) {
                String path = uri.getPath();
                // path不为空且在外置SD卡上
                if (ExtSdCardUtil.isOutsideExternalStorage(path)) {
                    // When SdkUtil reports external SD card access as restricted, the file goes
                    // through ExtSdCardUtil.deleteFile, and success returns true whatever the row
                    // delete gives.
                    if (SdkUtil.isExtSdCardRestricted()) {
                        if (ExtSdCardUtil.deleteFile(context, path)) {
                            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaColumns.DATA + " = ? ", new String[] { path });
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // && short-circuits, so the row is removed only after File.delete
                        // succeeds, and both checks must pass for true.
                        if (new File(path).delete() && context.getContentResolver().delete(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaColumns.DATA + " = ? ",
                                new String[] { path }) != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                // file的uri但非外置SD卡上
                else {
                    // Here only the file delete decides the result, and the row delete's outcome
                    // is ignored.
                    if (new File(path).delete()) {
                        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaColumns.DATA + " = ? ", new String[] { path });
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            // 2,非file的uri
            else {
                // 解析出path
                String path = getPath();
                // A bean without a stored path resolves it again through createFromUri, which
                // queries the media store for this non-file URI. A failed lookup leaves path null
                // and skips file deletion.
                if (TextUtils.isEmpty(path)) {
                    VideoSourceBean bean = createFromUri(context, uri);
                    path = bean != null ? bean.getPath() : null;
                }
                // path不为空且在外置SD卡上
                if (path != null && ExtSdCardUtil.isOutsideExternalStorage(path)) {
                    if (SdkUtil.isExtSdCardRestricted()) {
                        // Both the file delete and the delete of the row by this URI must succeed,
                        // and the row is left alone if the file delete fails.
                        if (ExtSdCardUtil.deleteFile(context, path)
                                && context.getContentResolver().delete(uri, null, null) != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if (new File(path).delete() && context.getContentResolver().delete(uri, null, null) != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    // With no usable path, or a path isOutsideExternalStorage rejects, only the
                    // media-store row for the URI is deleted, and no File call is made.
                    if (context.getContentResolver().delete(uri, null, null) != -1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
