/*
 * Shows a list of photos full screen in a pager. Tapping a photo hides or shows the top and bottom
 * bars, and the bars offer delete, share and edit for the current photo. onCreate picks the list:
 * an index of -1 loads the photos under AppConstants.appPhotoPath in the background, and any other
 * index reads AppConstants.selectedPhotos, drops ad entries and maps the index into the filtered
 * list. initPager then binds a PhotoPagerAdapter that shares tileCache and reports taps back here,
 * where controlsVisible chooses which of the four bar animators to run. The page listener, the
 * click handler and the delete flow all read photoList by the pager's current item.
 */
package com.miritix.camera.android.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.evenbus.event.BusEvent;
import com.miritix.camera.android.gallery.adapter.PhotoPagerAdapter;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.tile.cache.RegionTaskCache;
import com.miritix.camera.android.image.tile.view.TileImageView;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ShareUtil;
import com.sq.magic.camera.R;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own DeleteListener, so the confirm dialog calls delete() here.
 */
public class BigPhotoActivity extends AppCompatActivity implements View.OnClickListener, DeleteDialogFragment.DeleteListener {

    public ViewPager viewPager;
    public PhotoPagerAdapter adapter;
    public ConstraintLayout rootLayout;

    public RelativeLayout topLayout;
    public View topLine;
    public RelativeLayout bottomLayout;

    public TextView deleteButton;
    public TextView shareButton;

    public DeleteProgressDialog loadingDialog;

    /**
     * Photos shown in the pager. onCreate builds it from the selection, or loadSinglePhoto builds
     * it from disk, and delete() shrinks it in place.
     */
    public ArrayList<PhotoSourceBean> photoList;
    /**
     * Static weak handle set in onCreate, so the background loader and getActivityRef can reach
     * the activity without keeping a destroyed one alive.
     */
    public static WeakReference<Activity> activityRef;
    /**
     * Region-decoding task cache handed to the adapter; onDestroy cancels it before tiles are
     * recycled.
     */
    public RegionTaskCache tileCache = new RegionTaskCache();
    public RelativeLayout editLayout;
    public AcromMediumTextView pageCountText;

    /**
     * One animator is kept per bar and direction, so a new animation of the same kind can cancel
     * the previous one first.
     */
    public ObjectAnimator hideTopAnimator;
    public ObjectAnimator showTopAnimator;
    public ObjectAnimator hideBottomAnimator;
    public ObjectAnimator showBottomAnimator;

    /**
     * Start position: the raw intent index at first, then the position in the ad-free list, or 0
     * after a load from disk.
     */
    public int currentIndex;

    public BigPhotoActivity() {
        new NativerAdListener() {

            @Override
            public void onAdLoaded(String adUnitId, NativerAdResponse nativerAdResponse) {
                if (photoList != null && photoList.size() > 1 && adapter != null) {
                    photoList.add(viewPager.getCurrentItem() + 1, new PhotoSourceBean());
                    adapter.setAdResponse(nativerAdResponse, viewPager.getCurrentItem() + 1);
                    pageCountText.setText((viewPager.getCurrentItem() + 1) + "/" + photoList.size());
                    adapter.setCurrentPosition(viewPager.getCurrentItem() + 1);
                }

                EventTracker.trackEventLabel(BigPhotoActivity.this,"AdShow","big_photo_ad");
            }

            @Override
            public void onAdClicked(String adUnitId) {
                EventTracker.trackEventLabel(BigPhotoActivity.this,"AdCli","big_photo_ad");
            }

            @Override
            public void onAdClosed(String s) {

            }

            @Override
            public void onError(String s, String s1) {

            }

        };
    }

    /**
     * Finishes any open cutout screen, then this viewer if one exists or else the gallery, and
     * opens a fresh viewer with index -1 so it reloads photos from disk; the caller is finished
     * last.
     */
    public static void finishAndStaBigAct(Activity oldActivity) {
        Activity photoActivity = ActivityStack.getInstance().findActivity(BigPhotoActivity.class);
        Activity cut = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
        if (cut != null) {
            ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
        }
        if (photoActivity != null) {
            ActivityStack.getInstance().finishActivity(BigPhotoActivity.class);
        } else {
            ActivityStack.getInstance().finishActivity(GalleryActivity.class);
        }
        Intent intent = new Intent(oldActivity, BigPhotoActivity.class);
        intent.putExtra("index", -1);
        oldActivity.startActivity(intent);
        oldActivity.finish();
    }

    /**
     * Same as finishAndStaBigAct, except that any existing viewer or gallery stays on the stack.
     */
    public static void startBigAct(Activity oldActivity) {
        Activity cut = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
        if (cut != null) {
            ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
        }
        Intent intent = new Intent(oldActivity, BigPhotoActivity.class);
        intent.putExtra("index", -1);
        oldActivity.startActivity(intent);
        oldActivity.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);
        // Registered so the static helpers above can find and finish this screen through
        // ActivityStack.
        ActivityStack.getInstance().addActivity(this);
        activityRef = new WeakReference<>(this);

        // 初始化布局
        viewPager = (ViewPager) findViewById(R.id.vp_big);
        rootLayout = (ConstraintLayout) findViewById(R.id.cs_parent);

        // 初始化顶部栏
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        topLine = findViewById(R.id.top_line);

        // 初始化底部栏
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_btm);

        // 设置监听器
        rootLayout.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.iv_gall_delete);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.iv_gall_back).setOnClickListener(this);
        findViewById(R.id.edit_exit_1).setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.iv_gall_share);
        shareButton.setOnClickListener(this);
        findViewById(R.id.iv_gall_cra).setOnClickListener(this);
        pageCountText = (AcromMediumTextView) findViewById(R.id.tv_count);
        editLayout = (RelativeLayout) findViewById(R.id.rl_edit);
        editLayout.setOnClickListener(this);

        // 获取数据
        int index = getIntent().getIntExtra("index", 0);
        currentIndex = index;
        if (index == -1) {
            loadSinglePhoto();
            AppConstants.isMultiSelect = true;
        } else {
            ArrayList<PhotoSourceBean> selectPhotos = new ArrayList<PhotoSourceBean>(AppConstants.selectedPhotos);
            // Taken from the unfiltered list, because the index also counts ad entries; indexOf
            // below maps it into the ad-free list. For example, selection [A, ad, B] with index 2
            // gives B, and currentIndex becomes 1 in [A, B].
            PhotoSourceBean photoSourceBean = AppConstants.selectedPhotos.get(index);
            photoList = new ArrayList<>();

            for (PhotoSourceBean photoSourceBean1 : selectPhotos) {
                if (!photoSourceBean1.isAd) {
                    photoList.add(photoSourceBean1);
                }
            }

            currentIndex = photoList.indexOf(photoSourceBean);
            AppLogger.logErrorWithTag("ONE_TAP_CUTOUT","BigPhoto: index= "+currentIndex);

            // 适配滑动界面
            initPager(currentIndex, photoList);
        }
        // Keeps the counter and action buttons in step with the page the user lands on.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PhotoSourceBean photoSourceBean = photoList.get(position);
                if (photoSourceBean == null) {
                    return;
                }
                pageCountText.setText((position + 1) + "/" + photoList.size());

                // An empty path leaves no file to act on, so delete and share are hidden with
                // INVISIBLE, which keeps their layout slots, and edit is removed entirely.
                if (TextUtils.isEmpty(photoSourceBean.getPath())) {
                    deleteButton.setEnabled(false);
                    shareButton.setEnabled(false);
                    deleteButton.setVisibility(View.INVISIBLE);
                    shareButton.setVisibility(View.INVISIBLE);
                    editLayout.setVisibility(View.GONE);
                } else {
                    deleteButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    deleteButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    updateEditVisibility(photoSourceBean);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending tile decodes are cancelled first so none lands on a view that recycleTiles has
        // just released.
        tileCache.cancelAll();
        recycleTiles();
        // Clears the shared selection when the user leaves (not when the screen is recreated). Any
        // later launch with a non-negative index needs it filled again first.
        if (isFinishing()) {
            AppConstants.selectedPhotos = null;
        }
        // Dismissed here so a delete still in progress doesn't leave its dialog attached to a
        // finished window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Recycles only the direct pager children that are TileImageView; the pager holds just its
     * live pages, not one view per photo.
     */
    public final void recycleTiles() {
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view instanceof TileImageView) {
                ((TileImageView) view).recycle();
            }
        }
    }

    /**
     * Reads the photo folder off the main thread, then builds the pager on the main thread,
     * starting at the first photo.
     */
    public final void loadSinglePhoto() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // Uses the static weak reference as the context; onCreate sets it before this task
                // starts.
                photoList = PhotoSourceBean.fetchPhotoWithPath(activityRef.get(), AppConstants.appPhotoPath);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                currentIndex = 0;
                BigPhotoActivity.this.initPager(currentIndex, photoList);
            }
        }.execute();
    }

    /**
     * A null list ends the screen. Otherwise a new adapter is built from scratch, so a second call
     * replaces the earlier one.
     */
    public final void initPager(int startPosition, ArrayList<PhotoSourceBean> photoSourceBeanList) {
        if (photoSourceBeanList != null) {
            adapter = new PhotoPagerAdapter(BigPhotoActivity.this, photoSourceBeanList, tileCache);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(startPosition);
            // Guards the get below, which would throw on an empty list.
            if(photoSourceBeanList.size() > 0){
                updateEditVisibility(photoSourceBeanList.get(startPosition));
            }
            pageCountText.setText((startPosition + 1) + "/" + photoSourceBeanList.size());

            // Each tap moves both bars together, and controlsVisible records which state they are
            // now in.
            adapter.setListener(new PhotoPagerAdapter.OnPhotoTapListener() {

                @Override
                public void onPhotoTap() {
                    if (controlsVisible) {
                        hideBottomBar(bottomLayout);
                        hideTopBar(topLayout);
                        controlsVisible = false;
                    } else {
                        showBottomBar(bottomLayout);
                        showTopBar(topLayout);
                        controlsVisible = true;
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Edit stays hidden for videos and for paths that MediaTypeUtil reports as uneditable; a null
     * bean leaves the current visibility as it is.
     */
    public final void updateEditVisibility(PhotoSourceBean photoSourceBean) {
        if (photoSourceBean != null) {
            if (MediaTypeUtil.isVideoType(photoSourceBean.getType())) {
                editLayout.setVisibility(View.GONE);
            } else if (MediaTypeUtil.isUneditablePath(photoSourceBean.getPath())) {
                editLayout.setVisibility(View.GONE);
            } else {
                editLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Starts true because both bars begin on screen; the tap listener reads it to choose between
     * hide and show.
     */
    public boolean controlsVisible = true;

    /**
     * 隐藏底部栏
     */
    public final void hideBottomBar(View view) {
        view.clearAnimation();
        if (hideBottomAnimator != null) {
            hideBottomAnimator.cancel();
        }
        // Slides the bar down 52 dp from its resting place over 200 ms; showBottomBar starts from
        // that same offset.
        hideBottomAnimator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, DensityUtil.dpToPx(BigPhotoActivity.this, 52));
        hideBottomAnimator.setDuration(200);
        hideBottomAnimator.start();
    }


    /**
     * 隐藏顶部栏
     */
    public final void hideTopBar(View view) {
        view.clearAnimation();
        if (hideTopAnimator != null) {
            hideTopAnimator.cancel();
        }
        // Moves the bar up 55 dp, the offset showTopBar starts from.
        hideTopAnimator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, -DensityUtil.dpToPx(BigPhotoActivity.this, 55));
        hideTopAnimator.setDuration(200);
        hideTopAnimator.start();
        // The background turns black and the divider hides only once the bar has finished moving
        // off screen.
        hideTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootLayout.setBackgroundColor(Color.BLACK);
                topLine.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示底部栏
     */
    public final void showBottomBar(View view) {
        if (showBottomAnimator != null) {
            showBottomAnimator.cancel();
        }
        view.clearAnimation();
        showBottomAnimator = ObjectAnimator.ofFloat(view, "translationY", DensityUtil.dpToPx(BigPhotoActivity.this, 52), 0.0f);
        showBottomAnimator.setDuration(200);
        showBottomAnimator.start();
    }

    /**
     * 显示顶部栏
     */
    public final void showTopBar(View view) {
        view.clearAnimation();
        if (showTopAnimator != null) {
            showTopAnimator.cancel();
        }
        showTopAnimator = ObjectAnimator.ofFloat(view, "translationY", -DensityUtil.dpToPx(BigPhotoActivity.this, 55), 0.0f);
        showTopAnimator.setDuration(200);
        showTopAnimator.start();
        // Restores the white background and the divider after the bar is back in place, mirroring
        // hideTopBar.
        showTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootLayout.setBackgroundColor(Color.WHITE);
                topLine.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // ClickUtil drops rapid repeat taps on the same view id.
        if (ClickUtil.isFastClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_gall_cra:
                Intent i = new Intent(this, HomeActivity.class);
                i.putExtra("fuction_id", 1);
                startActivity(i);
                break;
            case R.id.edit_exit_1:
            case R.id.iv_gall_back:
                finish();
                break;
            case R.id.iv_gall_delete:
                DeleteDialogFragment deleteDialogFragment = DeleteDialogFragment.newInstance();
                deleteDialogFragment.show(getSupportFragmentManager(), "");
                // Setting the listener after show() is enough, because delete() is only called
                // from a later button click in the dialog.
                deleteDialogFragment.setListener(this);
                EventTracker.trackEvent(this,"DeletePhotoCli");
                break;
            case R.id.iv_gall_share:
                if (photoList == null || photoList.size() <= 0) {
                    return;
                }
                // The pager position indexes photoList directly, because the adapter was built
                // from that same list.
                PhotoSourceBean photoSourceBean = photoList.get(viewPager.getCurrentItem());
                if (photoSourceBean == null) {
                    return;
                }
                ArrayList<Uri> uriArrayList = new ArrayList<Uri>();
                uriArrayList.add(photoSourceBean.getUri());
                // Only the two trailing int arguments differ between video and other media.
                if (MediaTypeUtil.isVideoType(photoSourceBean.mType)) {
                    ShareUtil.shareFiles(this, "com.tencent.mm", "", uriArrayList, 0, 1);
                } else {
                    ShareUtil.shareFiles(this, "com.tencent.mm", "", uriArrayList, 1, 0);
                }
                EventTracker.trackEvent(this,"SharePhotoCli");
                break;
            case R.id.rl_edit:
                if (photoList == null || photoList.size() <= 0) {
                    return;
                }
                PhotoSourceBean photoSourceBean2 = photoList.get(viewPager.getCurrentItem());

                if (photoSourceBean2 == null) {
                    return;
                }
                EventTracker.trackEvent(this, "EidtPageEnt");
                PhotoEditActivity.startPhotoEditActivity(this, photoList.get(viewPager.getCurrentItem()), 1);
                break;
        }
    }

    @Override
    public void delete() {
        // The progress dialog is created once and reused for later deletes.
        if (loadingDialog == null) {
            loadingDialog = new DeleteProgressDialog(this);
        }
        loadingDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            public void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
            }

            @Override
            public Boolean doInBackground(Void... params) {
                // Resolves the photo under the current page and returns the result of its own
                // delete call.
                PhotoSourceBean photoSourceBean = photoList.get(viewPager.getCurrentItem());
                if (photoSourceBean == null) return false;
                return photoSourceBean.delete(BigPhotoActivity.this);
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Looks up the current page again on the main thread; on success, that same bean
                // is removed from photoList.
                PhotoSourceBean photoSourceBean = photoList.get(viewPager.getCurrentItem());
                if (photoSourceBean == null) {
                    return;
                }
                if (aBoolean) {
                    // Posts a BusEvent so that EventBus subscribers learn of the deletion before
                    // the list here is updated.
                    EventBus.getDefault().post(new BusEvent());
                    photoList.remove(photoSourceBean);
                    adapter.setPhotos(photoList);
                    adapter.notifyDataSetChanged();
                    if (photoList.size() <= 0) {
                        finish();
                    }
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // After a removal the pager may show a different photo at the same index, so the
                // counter and buttons are refreshed from it. For example, deleting B at index 1 of
                // [A, B, C] leaves [A, C]; if the pager stays on index 1, the counter reads 2/2
                // for C.
                if (photoList.size() <= 0) {
                    finish();
                } else {
                    pageCountText.setText((viewPager.getCurrentItem() + 1) + "/" + photoList.size());
                    int currentItem = viewPager.getCurrentItem();
                    PhotoSourceBean photoSourceBean2 = photoList.get(currentItem);
                    if (TextUtils.isEmpty(photoSourceBean2.getPath())) {
                        deleteButton.setEnabled(false);
                        shareButton.setEnabled(false);
                        deleteButton.setVisibility(View.INVISIBLE);
                        shareButton.setVisibility(View.INVISIBLE);
                        editLayout.setVisibility(View.GONE);
                    } else {
                        deleteButton.setEnabled(true);
                        shareButton.setEnabled(true);
                        deleteButton.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        updateEditVisibility(photoSourceBean2);
                    }
                }
            }
        }.execute();
    }

    /**
     * Raw WeakReference to the last created instance; its get() returns null once that instance
     * has been collected.
     */
    public static WeakReference getActivityRef() {
        return activityRef;
    }

}
