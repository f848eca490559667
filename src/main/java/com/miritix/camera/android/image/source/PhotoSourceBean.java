/*
 * Loads media store photos, and videos through VideoSourceBean, into beans sorted newest first,
 * and carries each bean across Parcels. Every query goes through queryImages, which reads
 * IMAGE_PROJECTION ordered by DATE_ORDER. addVideos then merges in the videos and sorts again by
 * date. delete finds a file path when it needs one and removes the file and its media row
 * according to where the file is stored.
 */
package com.miritix.camera.android.image.source;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.miritix.camera.android.image.util.ExtSdCardUtil;
import com.miritix.camera.android.util.SdkUtil;
import com.miritix.camera.android.util.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A photo or video of the media store, or a gallery tile (camera, built-in model, ad). Videos are
 * VideoSourceBean, which deletes through the video table.
 */
public class PhotoSourceBean implements Parcelable {

    protected Uri mUri;
    protected long mDate;
    protected int mWidth;
    protected int mHeight;
    protected boolean mIsAble;
    protected String mPath;
    /**
     * The media store ORIENTATION value, in degrees.
     */
    public int mDegree;
    /** MediaStore.Files.FileColumns.MEDIA_TYPE for media, else a tile type of {@link TypeUtil}. */
    public int mType;
    public boolean isAd;
    private int mResouceId;
    private boolean mCheck;

    /**
     * Column order does not matter here, because queryImages looks up each index by name.
     */
    private static final String[] IMAGE_PROJECTION = new String[] { MediaColumns._ID, ImageColumns.DATE_TAKEN,
            ImageColumns.WIDTH, ImageColumns.HEIGHT, MediaColumns.DATA, ImageColumns.ORIENTATION };

    /**
     * Newest first; equal dates fall back to ascending id, so the order is fixed.
     */
    private static final String DATE_ORDER = ImageColumns.DATE_TAKEN + " DESC, " + MediaColumns._ID + " ASC";

    public static class TypeUtil {
        /**
         * Stored in mType for the camera tile; isCameraType is a plain equality test on it.
         */
        public static final int TYPE_CAMERA = 5;

        public static boolean isCameraType(int type) {
            return type == TYPE_CAMERA;
        }
    }

    public static class SourceType {
        /**
         * Like TypeUtil, a value stored in mType and tested by equality.
         */
        public static final int TYPE_BUILT_IN = 4;

        public static boolean isBuiltIn(int type) {
            return type == TYPE_BUILT_IN;
        }
    }

    public PhotoSourceBean() {
    }

    public static PhotoSourceBean obtainAdItem() {
        // The empty path marks the ad tile, which has no Uri, so delete returns false for it.
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setAd(true);
        bean.setPath("");
        return bean;
    }

    /** A file URI gives its path without a query; other URIs are read from the media store. */
    public static PhotoSourceBean createFromUri(Context context, @NonNull Uri uri) {
        // A file URI carries its own path, so no query is made and size, date, orientation and
        // type stay 0.
        if (UriUtil.isFileUri(uri)) {
            PhotoSourceBean bean = new PhotoSourceBean();
            bean.setUri(uri);
            bean.setPath(uri.getPath());
            return bean;
        }
        // Any other URI is queried against the image projection; a query with no rows gives null,
        // so callers must check the result.
        ArrayList<PhotoSourceBean> list = queryImages(context, uri, null, null);
        if (list.isEmpty()) {
            return null;
        }
        PhotoSourceBean bean = list.get(0);
        // The row's Uri, built from the external images table, is replaced by the URI that was
        // passed in.
        bean.setUri(uri);
        return bean;
    }

    /** Every photo, and every video of the external storage unless imagesOnly, newest first. */
    public static List<PhotoSourceBean> getRecentPhotosOrVideoes(Context context, boolean imagesOnly) {
        // Photos come from the whole external images table with no filter.
        ArrayList<PhotoSourceBean> list = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        // Videos are taken from under the external storage root and merged in by date.
        if (!imagesOnly) {
            addVideos(list, VideoSourceBean.fetchVideoWithPath(context,
                    Environment.getExternalStorageDirectory().getAbsolutePath()));
        }
        return list;
    }

    /** The photos, and the videos unless imagesOnly, of one album folder, newest first. */
    public static List<PhotoSourceBean> fetchPhotoWithBucketId(Context context, String bucketId, boolean imagesOnly) {
        ArrayList<PhotoSourceBean> list = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ImageColumns.BUCKET_ID + " = ? ", new String[] { bucketId });
        if (!imagesOnly) {
            addVideos(list, VideoSourceBean.fetchVideoWithBucketId(context, bucketId));
        }
        return list;
    }

    /** The photos and videos anywhere below the directory path, newest first. */
    public static ArrayList<PhotoSourceBean> fetchPhotoWithPath(Context context, String path) {
        ArrayList<PhotoSourceBean> list = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaColumns.DATA + " like ? ", new String[] { path + File.separator + "%" });
        // Videos are always added here, unlike in the other two lists, which take an imagesOnly
        // flag.
        addVideos(list, VideoSourceBean.fetchVideoWithPath(context, path));
        return list;
    }

    private static void addVideos(ArrayList<PhotoSourceBean> list, List<VideoSourceBean> videos) {
        // With no videos, the list keeps the DATE_ORDER order from the query and is not sorted
        // again.
        if (videos.isEmpty()) {
            return;
        }
        for (VideoSourceBean video : videos) {
            // Stamped as video so that MediaTypeUtil.isVideo picks them out of the merged list.
            video.setType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        list.addAll(videos);
        // A stable sort keeps each table's own order among equal dates.
        Collections.sort(list, new Comparator<PhotoSourceBean>() {
            @Override
            public int compare(PhotoSourceBean a, PhotoSourceBean b) {
                // The arguments are reversed for newest first; Long.compare avoids the overflow
                // that subtracting two longs could give.
                return Long.compare(b.mDate, a.mDate);
            }
        });
    }

    /** A failed or null query gives an empty list, never null. */
    private static ArrayList<PhotoSourceBean> queryImages(Context context, Uri uri, String selection, String[] args) {
        ArrayList<PhotoSourceBean> list = new ArrayList<PhotoSourceBean>();
        Cursor cursor = null;
        try {
            // The projection is always the image one; the caller picks the URI, the selection and
            // the arguments.
            cursor = context.getContentResolver().query(uri, IMAGE_PROJECTION, selection, args, DATE_ORDER);
            // An empty result skips the loop and leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                int indexId = cursor.getColumnIndex(MediaColumns._ID);
                int indexDate = cursor.getColumnIndex(ImageColumns.DATE_TAKEN);
                int indexWidth = cursor.getColumnIndex(ImageColumns.WIDTH);
                int indexHeight = cursor.getColumnIndex(ImageColumns.HEIGHT);
                int indexPath = cursor.getColumnIndex(MediaColumns.DATA);
                int indexDegree = cursor.getColumnIndex(ImageColumns.ORIENTATION);
                do {
                    PhotoSourceBean data = new PhotoSourceBean();
                    // Each Uri is built on the external images table from the row id, whatever URI
                    // was queried.
                    data.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getLong(indexId)));
                    data.setDate(cursor.getLong(indexDate));
                    data.setWidth(cursor.getInt(indexWidth));
                    data.setHeight(cursor.getInt(indexHeight));
                    data.setPath(cursor.getString(indexPath));
                    data.setDegree(cursor.getInt(indexDegree));
                    // Every row from this query is stamped as an image; addVideos later stamps the
                    // videos as video.
                    data.setType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            // Any throwable is printed, and the rows read before it stay in the returned list.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Removes the file and its media row, under the rules of VideoSourceBean.delete: a file on
     * another volume goes first, through the card's permission where it is restricted; a content
     * URI on internal storage is removed through the resolver alone.
     */
    public boolean delete(Context context) {
        Uri uri = getUri();
        // A bean without a Uri, such as the ad tile from obtainAdItem, returns false.
        if (uri == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        boolean fileUri = UriUtil.isFileUri(uri);
        // A file URI names its own path; for a content URI the stored path is used.
        String path = fileUri ? uri.getPath() : getPath();
        if (TextUtils.isEmpty(path)) {
            // Without a stored path, the media store is asked for one; if that fails too, path
            // stays null.
            PhotoSourceBean bean = createFromUri(context, uri);
            path = bean != null ? bean.getPath() : null;
        }
        // A file outside the external storage is deleted before its row is touched; if the file
        // delete fails, false is returned and the row is kept.
        if (path != null && ExtSdCardUtil.isOutsideExternalStorage(path)) {
            boolean restricted = SdkUtil.isExtSdCardRestricted();
            // On a restricted card the file is removed through ExtSdCardUtil instead of
            // File.delete.
            if (!(restricted ? ExtSdCardUtil.deleteFile(context, path) : new File(path).delete())) {
                return false;
            }
            if (fileUri) {
                // For a file URI the row is found by its DATA path, and the call counts as a
                // success whatever number of rows was removed.
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaColumns.DATA + " = ? ",
                        new String[] { path });
                return true;
            }
            // A content URI on another volume has its row removed through the resolver after the
            // file is gone.
            return resolver.delete(uri, null, null) != -1;
        }
        if (fileUri) {
            // On internal storage with a file URI, the file goes first and then its row, found by
            // path.
            if (!new File(path).delete()) {
                return false;
            }
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaColumns.DATA + " = ? ",
                    new String[] { path });
            return true;
        }
        // Only a result of -1 counts as failure; removing zero rows still returns true.
        return resolver.delete(uri, null, null) != -1;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getDegree() {
        return mDegree;
    }

    public void setDegree(int degree) {
        mDegree = degree;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getResouceId() {
        return mResouceId;
    }

    public void setResouceId(int resouceId) {
        mResouceId = resouceId;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public static final Parcelable.Creator<PhotoSourceBean> CREATOR = new Parcelable.Creator<PhotoSourceBean>() {
        @Override
        public PhotoSourceBean createFromParcel(Parcel source) {
            return new PhotoSourceBean(source);
        }

        @Override
        public PhotoSourceBean[] newArray(int size) {
            return new PhotoSourceBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** The order of VideoSourceBean's parcel, then degree, type and resource id. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. A null Uri is written as
        // a null string and read back as null. isAd and mCheck are not written, so a copy read
        // back has both set to false.
        dest.writeString(mUri != null ? mUri.toString() : null);
        dest.writeLong(mDate);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mIsAble ? 1 : 0);
        dest.writeString(mPath);
        dest.writeInt(mDegree);
        dest.writeInt(mType);
        dest.writeInt(mResouceId);
    }

    protected PhotoSourceBean(Parcel in) {
        // Reads in the order writeToParcel writes; mUri is parsed back from its string form.
        String uri = in.readString();
        mUri = uri != null ? Uri.parse(uri) : null;
        mDate = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mIsAble = in.readInt() == 1;
        mPath = in.readString();
        mDegree = in.readInt();
        mType = in.readInt();
        mResouceId = in.readInt();
    }
}
