/*
 * Reads the tapped item and its list from the intent, pages through the list's preview images with
 * a ViewPager, and keeps the name label in step with the page. The Use button passes the current
 * page's item to useItem. useItem first gates locked or paid items behind VIP, then looks the item
 * up by server id in NewMainFragment's static background, hairstyle and frame lists. A match
 * stores the item in NewMainFragment's matching static field and opens the gallery for result with
 * that function's code and request code 20001.
 */
package com.miritix.camera.android.editnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a home feed material, swiping through the materials of its type. "Use" on a
 * background, hairstyle or frame picks it for its one-tap function and opens the gallery in that
 * function's mode; other materials open the store at their kind. A locked material needs its
 * unlock flag or VIP, else the subscription screen opens.
 */
public class ResourcePreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same key strings as StoreItemCompoundActivity's, so both screens read extras written the
     * same way.
     */
    public static final String EXTRA_ITEM = "extra_res_item";
    public static final String EXTRA_ITEMS = "extra_res_items";

    private ArrayList<DbStoreBean> items;
    private ViewPager pager;
    private TextView nameText;

    /**
     * items must be an ArrayList because it travels as a Serializable extra.
     */
    public static void startResourcePreviewActivity(Activity activity, DbStoreBean item, ArrayList<DbStoreBean> items) {
        Intent intent = new Intent(activity, ResourcePreviewActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        intent.putExtra(EXTRA_ITEMS, items);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbStoreBean item = (DbStoreBean) getIntent().getSerializableExtra(EXTRA_ITEM);
        items = (ArrayList<DbStoreBean>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        // The item is located by server id; one missing from the list is put in front so the pager
        // can still open on it.
        int start = indexOf(items, item);
        if (start < 0 && item != null) {
            items.add(0, item);
            start = 0;
        }
        // With nothing to show the screen closes, and the return keeps onCreate from inflating the
        // layout or indexing an empty list.
        if (items.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_resource_preview);
        pager = findViewById(R.id.preview_pager);
        nameText = findViewById(R.id.preview_name);
        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        findViewById(R.id.preview_use).setOnClickListener(this);
        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                nameText.setText(items.get(position).getName());
            }
        });
        // onPageSelected is not raised for the page the pager already sits on, as with start 0, so
        // the first name is set directly.
        pager.setCurrentItem(start);
        nameText.setText(items.get(start).getName());
    }

    /**
     * Matches on getServerId rather than equals or identity, so beans that arrived through the
     * intent still match the ones in NewMainFragment's lists. A null list or item gives -1.
     */
    private static int indexOf(List<DbStoreBean> list, DbStoreBean item) {
        if (list == null || item == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getServerId() == item.getServerId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtil.isFastClick flags for this view id is dropped before any action.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        if (v.getId() == R.id.edit_exit_1) {
            finish();
        } else if (v.getId() == R.id.preview_use) {
            // The item on the pager's current page is the one used.
            useItem(items.get(pager.getCurrentItem()));
        }
    }

    private void useItem(DbStoreBean item) {
        // Locked only while no unlock flag is stored for this server id. For example, a locked
        // item with the flag set and no payment needed passes for a non-VIP user.
        boolean locked = item.isLock() && !PrefsUtil.getBoolean("KEY_DBSTOREBEAN_UNLOCK_" + item.getServerId(), false);
        // A locked or paid item without VIP opens the subscription screen with code 11 instead of
        // being used.
        if ((locked || item.isNeedPay()) && !VipUtil.isVip()) {
            SubscribeActivity.startActivity(this, 11);
            return;
        }
        // The lists are checked in the order background, hairstyle, frame, so an item in several
        // lists goes to the first match.
        if (indexOf(NewMainFragment.changeBgItems, item) >= 0) {
            NewMainFragment.changeBgItem = item;
            GalleryActivity.startGalleryForResultActivity(this, 37, 20001);
        } else if (indexOf(NewMainFragment.changeHairItems, item) >= 0) {
            NewMainFragment.changeHairItem = item;
            GalleryActivity.startGalleryForResultActivity(this, 50, 20001);
        } else if (indexOf(NewMainFragment.photoFrameItems, item) >= 0) {
            NewMainFragment.photoFrameItem = item;
            GalleryActivity.startGalleryForResultActivity(this, 51, 20001);
        } else {
            // An item in none of the three lists opens the store at its package name.
            StoreUtil.openStoreItem(this, item.getPackageName());
        }
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity test is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page gets a fresh ImageView; the pager destroys and recreates pages as they
            // scroll out of range.
            ImageView image = new ImageView(ResourcePreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The placeholder shows until Glide delivers the preview.
            Glide.with(ResourcePreviewActivity.this).load(items.get(position).getPreviewUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.img_default_bg)).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, matched by the object it returned.
            container.removeView((View) object);
        }
    }
}
