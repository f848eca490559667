/*
 * Checks that PhotoPagerAdapter builds a different page per item kind: a TileImageView for an
 * image, a layout with a visible play button for a video, and an ad layout for the ad item. It
 * also checks that tapping play hands the video to an outside viewer through an ACTION_VIEW
 * intent.
 */
package com.miritix.camera.android.gallery.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.tile.cache.RegionTaskCache;
import com.miritix.camera.android.image.tile.view.TileImageView;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerAdapterTest {

    /**
     * Every bean gets the same video content URI whatever its type, which lets the play intent be
     * matched against the bean's own URI.
     */
    private static PhotoSourceBean bean(String path, int type) {
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setPath(path);
        bean.setType(type);
        bean.setUri(Uri.parse("content://media/external/video/media/7"));
        return bean;
    }

    @Test
    public void photosTileVideosPlayOutsideAndEmptyPathsHoldTheAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PhotoSourceBean> photos = new ArrayList<PhotoSourceBean>();
        photos.add(bean("/sdcard/DCIM/a.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        photos.add(bean("/sdcard/DCIM/v.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        photos.add(PhotoSourceBean.obtainAdItem());
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(activity, photos, new RegionTaskCache());
        FrameLayout container = new FrameLayout(activity);

        // An image page is the TileImageView itself, not a layout around it.
        assertTrue(adapter.instantiateItem(container, 0) instanceof TileImageView);

        // The video page shows the play icon and hides the gif marker.
        View video = (View) adapter.instantiateItem(container, 1);
        View play = video.findViewById(R.id.iv_vde);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.iv_gif).getVisibility());
        // The click's intent is read back from the activity's shadow, which records started
        // activities instead of launching them.
        play.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("video/*", started.getType());
        assertEquals(photos.get(1).getUri(), started.getData());

        View ad = (View) adapter.instantiateItem(container, 2);
        assertTrue(ad.findViewById(R.id.ll_ad_parent) != null);
        // Each instantiateItem call adds its page to the container, so three calls leave three
        // children.
        assertEquals(3, container.getChildCount());
        // The video page is tagged with its position, 1, as an Integer.
        assertEquals(Integer.valueOf(1), video.getTag());
    }
}
