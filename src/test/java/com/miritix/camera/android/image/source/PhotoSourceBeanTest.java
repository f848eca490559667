/*
 * Exercises PhotoSourceBean and PhotoSourceLoader against the test media provider. Rows go into
 * the image and video tables with chosen dates, buckets and orientations, and the tests then check
 * the newest-first order, the filters by bucket, path and media type, and the folder summaries.
 * Deletion is covered through a content URI, a file URI and an empty bean, along with a Parcel
 * round trip of a built-in tile.
 */
package com.miritix.camera.android.image.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;

import com.miritix.camera.android.gallery.data.AlbumFolderBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoSourceBeanTest {
    private Context context;
    private String root;

    @Before
    public void setUp() {
        // Installing the provider before each test gives every test only the rows it inserts
        // itself, which the counts below rely on.
        TestMediaProvider.install();
        context = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Every row is 400 by 300 under the external storage root; bucket "1" is named Camera and any
     * other bucket Download. Returns the URI of the new row.
     */
    private Uri insert(Uri table, String path, long date, String bucket, int orientation) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, root + path);
        values.put("datetaken", date);
        values.put("width", 400);
        values.put("height", 300);
        values.put("orientation", orientation);
        values.put("bucket_id", bucket);
        values.put("bucket_display_name", bucket.equals("1") ? "Camera" : "Download");
        return context.getContentResolver().insert(table, values);
    }

    private static int count(ContentResolver resolver, Uri table) {
        Cursor cursor = resolver.query(table, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void recentMixesPhotosAndVideosNewestFirstUnlessImagesOnly() {
        // Dates 100 for a.jpg, 300 for b.jpg and 200 for the video give the newest-first order b,
        // video, a; a's orientation of 90 comes back as mDegree.
        Uri older = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/DCIM/Camera/a.jpg", 100, "1", 90);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/Download/b.jpg", 300, "2", 0);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/DCIM/Camera/v.mp4", 200, "1", 0);

        // Passing false keeps videos, which come back as VideoSourceBean.
        List<PhotoSourceBean> all = PhotoSourceBean.getRecentPhotosOrVideoes(context, false);
        assertEquals(3, all.size());
        assertEquals(root + "/Download/b.jpg", all.get(0).getPath());
        assertTrue(all.get(1) instanceof VideoSourceBean);
        assertTrue(MediaTypeUtil.isVideo(all.get(1).getType()));
        PhotoSourceBean last = all.get(2);
        assertEquals(older, last.getUri());
        assertEquals(90, last.mDegree);
        assertFalse(MediaTypeUtil.isVideo(last.getType()));

        // Passing true drops the video, leaving b then a.
        List<PhotoSourceBean> photos = PhotoSourceBean.getRecentPhotosOrVideoes(context, true);
        assertEquals(2, photos.size());
        assertEquals(older, photos.get(1).getUri());
    }

    @Test
    public void folderAndPathQueriesKeepToTheirPlace() {
        // Bucket 1 holds a (100), c (400) and the video (500); bucket 2 holds only b.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/DCIM/Camera/a.jpg", 100, "1", 0);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/DCIM/Camera/c.jpg", 400, "1", 0);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/Download/b.jpg", 300, "2", 0);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/DCIM/Camera/v.mp4", 500, "1", 0);

        // Images only in bucket 1 gives c before a; passing false adds the video for 3.
        List<PhotoSourceBean> camera = PhotoSourceBean.fetchPhotoWithBucketId(context, "1", true);
        assertEquals(2, camera.size());
        assertEquals(root + "/DCIM/Camera/c.jpg", camera.get(0).getPath());
        assertEquals(3, PhotoSourceBean.fetchPhotoWithBucketId(context, "1", false).size());

        // The path query takes a folder, and only b.jpg lies under Download.
        List<PhotoSourceBean> download = PhotoSourceBean.fetchPhotoWithPath(context, root + "/Download");
        assertEquals(1, download.size());
        assertEquals(root + "/Download/b.jpg", download.get(0).getPath());

        // Camera comes first with 2 images and c, its newest image, as cover; with videos included
        // its count rises to 3.
        List<AlbumFolderBean> folders = PhotoSourceLoader.getAllGallFolderDatas(context, true);
        assertEquals(2, folders.size());
        assertEquals("1", folders.get(0).getBucketId());
        assertEquals("Camera", folders.get(0).getName());
        assertEquals(2, folders.get(0).getCount());
        assertEquals(root + "/DCIM/Camera/c.jpg", folders.get(0).getCoverPath());
        assertEquals(3, PhotoSourceLoader.getAllGallFolderDatas(context, false).get(0).getCount());
    }

    @Test
    public void deleteRemovesTheMediaRowAndAFileUriItsFile() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // Orientation 180 surfaces through getDegree.
        Uri stored = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/DCIM/Camera/a.jpg", 100, "1", 180);
        PhotoSourceBean bean = PhotoSourceBean.createFromUri(context, stored);
        assertEquals(root + "/DCIM/Camera/a.jpg", bean.getPath());
        assertEquals(180, bean.getDegree());
        assertTrue(bean.delete(context));
        assertEquals(0, count(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // Once the row is gone, createFromUri finds nothing and returns null.
        assertNull(PhotoSourceBean.createFromUri(context, stored));

        File file = new File(root + "/DCIM/Camera/shot.jpg");
        file.getParentFile().mkdirs();
        file.createNewFile();
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/DCIM/Camera/shot.jpg", 200, "1", 0);
        PhotoSourceBean shot = PhotoSourceBean.createFromUri(context, Uri.fromFile(file));
        assertTrue(shot.delete(context));
        assertFalse(file.exists());
        assertEquals(0, count(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // A bean with nothing set has nothing to delete and returns false.
        assertFalse(new PhotoSourceBean().delete(context));

        // a video whose media row is already gone: the content URI is still deleted
        VideoSourceBean video = new VideoSourceBean();
        video.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 42));
        assertTrue(video.delete(context));
    }

    @Test
    public void parcelCarriesTheTileTypeAndResource() {
        PhotoSourceBean model = new PhotoSourceBean();
        // Type 4 is one the test expects isBuiltIn to accept, and the resource id, degree and
        // empty path must survive the round trip.
        model.setType(4);
        model.setResouceId(0x7f080001);
        model.setDegree(270);
        model.setPath("");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(model, 0);
        // Rewinding to 0 makes readParcelable start at the written data instead of at its end.
        parcel.setDataPosition(0);
        PhotoSourceBean copy = parcel.readParcelable(PhotoSourceBean.class.getClassLoader());
        assertTrue(PhotoSourceBean.SourceType.isBuiltIn(copy.getType()));
        assertEquals(0x7f080001, copy.getResouceId());
        assertEquals(270, copy.mDegree);
        // No URI was set, so the copy's URI stays null.
        assertNull(copy.getUri());
    }
}
