/*
 * Lets the user pick a template from a horizontal list, previews the face-swapped photo on a
 * GPUImageView, and renders and saves the full result. At startup, loadSourceBitmap decodes the
 * photo off the UI thread and decodes the first template. setupBitmap then has updateVertexBuffer
 * compute a letterboxed quad, and its applyFilterIfReady builds the FaceSwapFilter once. Selecting
 * a list item swaps the filter's target template, and the filter reports back through
 * RenderCallback, which hides the loading overlay. VipUtil's subscription state gates saving, the
 * tip banner and the filter's direct-output flag, and subSuccess updates these when a subscription
 * completes.
 */
package com.miritix.camera.android.faceSwap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miritix.camera.android.TimeMachine.TimeMachineListener;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.util.ImageSaver;
import com.miritix.camera.android.edit.util.SaveCallback;
import com.miritix.camera.android.faceSwap.adapter.TimeMachineAdapter;
import com.miritix.camera.android.faceSwap.bean.FaceSwapItem;
import com.miritix.camera.android.faceSwap.filter.FaceSwapFilter;
import com.miritix.camera.android.faceSwap.util.FaceSwapDataUtil;
import com.miritix.camera.android.filter.base.GLConstants;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.stasm.FaceLandmarkManager;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.vip.util.VipSubscribeListener;
import com.miritix.camera.android.vip.util.VipUtil;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import com.sq.magic.camera.R;

public class FaceSwapActivity extends BaseActivity implements View.OnClickListener, VipSubscribeListener {

    /**
     * Intent key for the face data float array; startFaceSwapActivity writes it and initDatas
     * reads it back.
     */
    public static final String EXTRA_FACE_DATA = "extra_face_data";

    public RecyclerView recyclerView;
    public GPUImageView gpuImageView;
    public View saveView;
    public View coverView;
    public LinearLayout loadingLayout;
    public LinearLayout vipTipLayout;
    public ImageView goToResultImage;
    public AlertDialog exitDialog;

    /**
     * Position in faceSwapList of the previewed template, starting at the first item that
     * loadSourceBitmap loads. onItemSelected sets it and the save button reads it.
     */
    public int selectedIndex = 0;
    /**
     * 未经过滤镜处理的原始 bitmap
     **/
    public Bitmap sourceBitmap;
    /**
     * 当前所选模板的 bitmap
     **/
    public Bitmap processedBitmap;

    /**
     * Set once in applyFilterIfReady, so the filter is built on the first vertex-buffer update
     * only, not on each template change.
     */
    public boolean filterInitialized;

    public ArrayList<FaceSwapItem> faceSwapList;

    public FaceSwapFilter faceSwapFilter;

    public TimeMachineAdapter faceSwapAdapter;

    /**
     * Quad corners as four x,y pairs in normalized view coordinates, rebuilt by updateVertexBuffer
     * for each template bitmap.
     */
    public FloatBuffer vertexBuffer;

    /**
     * Cached size of gpuImageView; it is zero until the view has been laid out, which setupBitmap
     * checks.
     */
    public int viewWidth;
    public int viewHeight;

    public PhotoSourceBean photoSourceBean;
    /**
     * When null, applyFilterIfReady never creates the filter, so template selection and subSuccess
     * have no filter to update.
     */
    public float[] faceData;

    /**
     * Each is loaded the first time it plays and is then reused by the alternating arrow loop.
     */
    public Animation arrowRightAnimation;
    public Animation arrowLeftAnimation;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there are no extras to read, so the activity closes before inflating
        // any views.
        if (getIntent() == null) {
            finish();
            return;
        }

        setContentView(com.sq.magic.camera.R.layout.activity_faceswap);
        // Order matters: initDatas sets the adapter on the RecyclerView found here, and
        // loadSourceBitmap needs photoSourceBean and faceSwapList from initDatas.
        bindViews();
        initDatas();
        loadSourceBitmap();

        //订阅接口
        VipUtil.addListener(this);
        EventTracker.trackEvent(this,"MyStylistEditEnt");
    }

    /**
     * Starts this screen; initDatas reads the bean back through IntentExtras.getResBean and the
     * face data under EXTRA_FACE_DATA.
     */
    public static void startFaceSwapActivity(Context context, PhotoSourceBean photoSourceBean, float[] faceData) {
        Intent intent = new Intent(context, FaceSwapActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        intent.putExtra(EXTRA_FACE_DATA, faceData);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key-up while the overlay shows skips the default key-up handling,
        // which would call onBackPressed, so the user cannot leave mid-render or mid-save.
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the current template bitmap and the filter, then unregisters from VipUtil to match
        // the addListener call in onCreate.
        if (processedBitmap != null) {
            processedBitmap.recycle();
            processedBitmap = null;
        }
        if (faceSwapFilter != null)
            faceSwapFilter.onDestroy();

        // Releases the shared FaceLandmarkManager instance when this screen is destroyed.
        FaceLandmarkManager.getInstance().release();

        VipUtil.removeListener(this);
    }

    public final void bindViews() {
        recyclerView = findViewById(com.sq.magic.camera.R.id.faceswap_recyclerview);
        gpuImageView = findViewById(com.sq.magic.camera.R.id.gpuImageView);
        loadingLayout = findViewById(com.sq.magic.camera.R.id.loading_layout);
        vipTipLayout = findViewById(com.sq.magic.camera.R.id.vip_tip_layout);
        goToResultImage = findViewById(com.sq.magic.camera.R.id.go_to_result);
        coverView = findViewById(com.sq.magic.camera.R.id.cover_view);

        // The loading overlay also gets a click listener but has no case in onClick, so taps on it
        // are consumed without action.
        findViewById(R.id.back).setOnClickListener(this);
        saveView = findViewById(com.sq.magic.camera.R.id.save);
        loadingLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        vipTipLayout.setOnClickListener(this);
    }

    public void initDatas() {
        faceData = getIntent().getFloatArrayExtra(EXTRA_FACE_DATA);
        photoSourceBean = IntentExtras.getResBean(getIntent());
        faceSwapList = FaceSwapDataUtil.getFaceSwapItems();

        // Selecting an item decodes the template whose resource id is getOrder(), evens its width,
        // rebuilds the quad and hands it to the filter. The overlay shown first is hidden by
        // filterCallback once rendering finishes.
        faceSwapAdapter = new TimeMachineAdapter(this, faceSwapList, new TimeMachineListener() {
            @Override
            public void onItemSelected(int position) {
                showLoadingLayout();
                hideVipTip();
                selectedIndex = position;
                FaceSwapItem faceSwapItem = faceSwapAdapter.getItems().get(selectedIndex);
                // Before the filter exists nothing is decoded; only the overlay, the tip and
                // selectedIndex change.
                if (faceSwapFilter != null) {
                    processedBitmap = BitmapFactory.decodeResource(getResources(), faceSwapItem.getOrder());
                    if (processedBitmap.getWidth() % 2 != 0) {
                        processedBitmap = makeWidthEven(processedBitmap);
                    }
                    setupBitmap(processedBitmap);
                    // Non-VIP users get direct output on, the same flag initFilter passes when the
                    // filter is first built.
                    faceSwapFilter.setDirectOutput(!VipUtil.isVip());
                    faceSwapFilter.setTargetImage(processedBitmap, faceSwapItem, vertexBuffer);
                    gpuImageView.requestRender();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(faceSwapAdapter);
        recyclerView.setItemAnimator(null);
    }

    /**
     * 加载原图
     */
    public final void loadSourceBitmap() {
        // Decoding runs in doInBackground; a null result means the photo could not be loaded.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                return PhotoBitmapDecoder.decodeFromPath(photoSourceBean);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed decode ends the screen with a toast, unless the activity is already
                // finishing.
                if (bitmap == null) {
                    if (isFinishing())
                        return;
                    Toast.makeText(FaceSwapActivity.this, com.sq.magic.camera.R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                sourceBitmap = bitmap;
                //设置默认的图片
                FaceSwapItem faceSwapItem = faceSwapList.get(0);
                // faceSwapList must hold at least one item; the first template is the preview
                // default, matching selectedIndex 0 and the item that initFilter uses.
                processedBitmap = BitmapFactory.decodeResource(getResources(), faceSwapItem.getOrder());
                processedBitmap = makeWidthEven(processedBitmap);
                setupBitmap(processedBitmap);
            }
        }.execute();
    }

    public final void setupBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;
        viewWidth = gpuImageView.getWidth();
        viewHeight = gpuImageView.getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            // 视图尚未完成测量时，延后到布局之后再计算
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The fields were zero when this was posted, so they are re-read once the
                    // queued layout pass has run.
                    if (viewWidth == 0 || viewHeight == 0) {
                        viewWidth = gpuImageView.getWidth();
                        viewHeight = gpuImageView.getHeight();
                    }
                    updateVertexBuffer(bitmap);
                }
            });
        } else {
            updateVertexBuffer(bitmap);
        }
    }

    /**
     * Evens the width by drawing onto an ARGB_8888 canvas one pixel narrower, which clips the
     * rightmost column: 751x1000 becomes 750x1000. An even-width input is returned as the same
     * object.
     */
    public final Bitmap makeWidthEven(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth % 2 == 0)
            return bitmap;

        int newWidth = bitmapWidth - 1;
        Bitmap resultBitmap = Bitmap.createBitmap(newWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return resultBitmap;
    }

    /**
     * Fits the bitmap inside the view keeping its aspect ratio, centers it, and maps the rectangle
     * to -1..1 on both axes. Example: for view 1080x1440 and bitmap 800x600, 800/600 ≥ 1080/1440,
     * so height is 1080/800*600+0.5 → 810, width is 1080, top is 315. The rect is
     * (0,315,1080,1125), giving x -1..1 and y -0.5625..0.5625.
     */
    public final void updateVertexBuffer(Bitmap bitmap) {
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        // The wider ratio decides which side fills the view; the +0.5 rounds the scaled side to
        // the nearest pixel.
        if (bmpW * 1.0f / bmpH >= viewWidth * 1.0f / viewHeight) {
            bmpH = (int) (viewWidth * 1.0f / bmpW * bmpH + 0.5f);
            bmpW = viewWidth;
        } else {
            bmpW = (int) (viewHeight * 1.0f / bmpH * bmpW + 0.5f);
            bmpH = viewHeight;
        }

        int left = (viewWidth - bmpW) / 2;
        int top = (viewHeight - bmpH) / 2;
        RectF rect = new RectF(left, top, left + bmpW, top + bmpH);

        // Corner order is left-bottom, right-bottom, left-top, right-top, using the rect's pixel y
        // directly with no flip.
        float[] vertex = new float[8];
        float viewWidthHalf = viewWidth * 1.0f / 2;
        float viewHeightHalf = viewHeight * 1.0f / 2;
        vertex[0] = (rect.left - viewWidthHalf) / (viewWidthHalf);
        vertex[1] = (rect.bottom - viewHeightHalf) / (viewHeightHalf);
        vertex[2] = (rect.right - viewWidthHalf) / (viewWidthHalf);
        vertex[3] = (rect.bottom - viewHeightHalf) / (viewHeightHalf);
        vertex[4] = (rect.left - viewWidthHalf) / (viewWidthHalf);
        vertex[5] = (rect.top - viewHeightHalf) / (viewHeightHalf);
        vertex[6] = (rect.right - viewWidthHalf) / (viewWidthHalf);
        vertex[7] = (rect.top - viewHeightHalf) / (viewHeightHalf);

        // Four bytes per float gives a 32-byte direct buffer in native byte order; position(0)
        // rewinds it so readers start at the first x.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertex.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(vertex).position(0);

        // Every new quad calls this, but the filter is created only on the first pass.
        applyFilterIfReady();
    }

    /**
     * Needs sourceBitmap, processedBitmap and vertexBuffer already set, which holds because it is
     * reached through updateVertexBuffer after the photo has loaded. Always starts from the first
     * template.
     */
    public void initFilter(float[] faceData) {
        FaceSwapItem faceSwapItem = faceSwapList.get(0);
        faceSwapFilter = new FaceSwapFilter(faceData, sourceBitmap,
                processedBitmap, faceSwapItem, vertexBuffer, !VipUtil.isVip());
        faceSwapFilter.setCallback(new WeakReference<RenderCallback>(filterCallback));
        gpuImageView.setFilter(faceSwapFilter);
    }

    /**
     * Kept in a field so the WeakReference given to the filter stays reachable while the activity
     * lives. onFinished posts its view changes to the UI thread.
     */
    public RenderCallback filterCallback = new RenderCallback() {
        @Override
        public void onFinished() {
            CameraApp.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingLayout();
                    hideVipTip();
                    // Hides the cover after the first finished render.
                    if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
                        coverView.setVisibility(View.GONE);
                    }
                    // Non-VIP users see the tip again after every render, which restarts the arrow
                    // loop.
                    if (!VipUtil.isVip()) {
                        showVipTip();
                    }
                }
            });

        }
    };

    public final void applyFilterIfReady() {
        // The filterInitialized guard limits setup to one run, while the VIP check below runs on
        // every call.
        if (faceData != null && !filterInitialized) {
            filterInitialized = true;
            gpuImageView.setScaleType(GPUImageFilterBase.ScaleType.FIT_CENTER);
            gpuImageView.setImageNotRenderer(sourceBitmap);
            initFilter(faceData);
        }
        if (VipUtil.isVip()) {
            hideVipTip();
        }
    }

    @Override
    public void onBackPressed() {
        // Same routing as the back button but without the overlay check, which onKeyUp handles for
        // the hardware key.
        if (VipUtil.isVip()) {
            showExitDialog();
        } else {
            HomeActivity.startActivityWithSingleTop(this, 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                // Acts only when the overlay is GONE: VIP users confirm leaving in a dialog, while
                // others go straight to HomeActivity.
                if (loadingLayout != null && loadingLayout.getVisibility() == View.GONE) {
                    if (VipUtil.isVip()) {
                        showExitDialog();
                    } else {
                        HomeActivity.startActivityWithSingleTop(this, 2);
                    }
                }
                break;
            }
            case com.sq.magic.camera.R.id.save: {
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE)
                    break;
                // Saving requires a subscription: non-VIP taps open SubscribeActivity and show a
                // tip instead.
                if (!VipUtil.isVip()) {
                    SubscribeActivity.startActivity(FaceSwapActivity.this, 21);
                    Toast.makeText(FaceSwapActivity.this, com.sq.magic.camera.R.string.time_machine_save_tip, Toast.LENGTH_SHORT).show();
                } else {
                    if (faceSwapAdapter != null) {
                        // Saves the template at selectedIndex, the one last chosen in the list.
                        FaceSwapItem faceSwapItem = faceSwapList.get(selectedIndex);
                        applyFaceSwap(faceSwapItem);
                        EventTracker.trackEventLabel(this,"MyStylistSave",faceSwapItem.getName());
                    }
                }
                break;
            }
            // Tapping the tip banner opens the subscription screen; as the last case it needs no
            // break.
            case com.sq.magic.camera.R.id.vip_tip_layout: {
                SubscribeActivity.startActivity(FaceSwapActivity.this, 21);

            }
        }
    }

    /**
     * 应用脸型到大图并保存到相册
     */
    public final void applyFaceSwap(final FaceSwapItem faceSwapItem) {
        // Renders the full-size result off the UI thread with a new filter and saves it. The
        // overlay shown in onPreExecute blocks back and the buttons until onSaved hides it on
        // failure or replaces the screen.
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            public void onPreExecute() {
                showLoadingLayout();
            }

            @Override
            public Boolean doInBackground(String... args) {

                // Overwrites the shared vertexBuffer with GLConstants.DEFAULT_VERTICES for the
                // off-screen render, replacing the letterboxed preview quad.
                vertexBuffer.clear();
                vertexBuffer.put(GLConstants.DEFAULT_VERTICES).position(0);
                // This filter is built with direct output off, whatever the subscription state.
                FaceSwapFilter filter = new FaceSwapFilter(faceData, sourceBitmap, processedBitmap, faceSwapItem, vertexBuffer, false);
                Bitmap faceSwapBitmap = gpuImageView.getGPUImage().renderBitmap(sourceBitmap, processedBitmap, filter);
                // saveBitmap's Boolean becomes the task result, which onPostExecute ignores; the
                // outcome is handled in onSaved.
                return ImageSaver.saveBitmap(FaceSwapActivity.this, faceSwapBitmap, new SaveCallback() {
                    @Override
                    public void onSaved(boolean success, Uri uri) {
                        // isFinishing is checked before posting and again on the UI thread, since
                        // the activity may start finishing in between.
                        if (isFinishing())
                            return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing())
                                    return;
                                if (!success) {
                                    hideLoadingLayout();
                                    return;
                                }
                                //跳转到大图编辑页面
                                BigPhotoActivity.finishAndStaBigAct(FaceSwapActivity.this);
                            }
                        });
                    }
                });
            }

            // The loading overlay is left visible on a finished save, as the activity is replaced;
            // a failed save hides it in onSaved.
            @Override
            public void onPostExecute(Boolean aBoolean) {
            }
        }.execute();
    }

    /**
     * Implemented by filterCallback; the filter calls onFinished when a render is done.
     */
    public interface RenderCallback {
        void onFinished();
    }

    /**
     * Only a VISIBLE overlay is hidden; an INVISIBLE one is left as it is.
     */
    public void hideLoadingLayout() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE)
            loadingLayout.setVisibility(View.GONE);
    }

    public void showLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);//显示
        }
    }

    /**
     * Shows the banner and starts the arrow loop with the left animation.
     */
    public final void showVipTip() {
        if (vipTipLayout != null) {
            vipTipLayout.setVisibility(View.VISIBLE);
            playArrowLeftAnimation();
        }
    }

    /**
     * This method and playArrowLeftAnimation start each other from onAnimationEnd, so the arrow
     * keeps swinging until hideVipTip clears it. Each call sets the listener again on the cached
     * Animation.
     */
    public final void playArrowRightAnimation() {
        goToResultImage.clearAnimation();
        if (arrowRightAnimation == null) {
            arrowRightAnimation = AnimationUtils.loadAnimation(this, com.sq.magic.camera.R.anim.arrow_right_ani);
        }
        goToResultImage.startAnimation(arrowRightAnimation);
        arrowRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playArrowLeftAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public final void playArrowLeftAnimation() {
        goToResultImage.clearAnimation();
        if (arrowLeftAnimation == null) {
            arrowLeftAnimation = AnimationUtils.loadAnimation(this, com.sq.magic.camera.R.anim.arrow_left_ani);
        }
        goToResultImage.startAnimation(arrowLeftAnimation);
        arrowLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playArrowRightAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Clearing the animation stops the left/right loop along with the banner.
     */
    public final void hideVipTip() {
        if (vipTipLayout != null) {
            goToResultImage.clearAnimation();
            vipTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called through VipSubscribeListener after a subscription: turns off direct output on the
     * live filter and re-renders. With no filter yet, only the tip is hidden.
     */
    @Override
    public void subSuccess() {
        hideVipTip();
        if (faceSwapFilter != null) {
            faceSwapFilter.setDirectOutput(false);
            gpuImageView.requestRender();
        }
    }

    /**
     * Built on first use and then reused; back dismisses it but an outside touch does not, and
     * confirming goes to HomeActivity.
     */
    public void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(com.sq.magic.camera.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(com.sq.magic.camera.R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HomeActivity.startActivityWithSingleTop(FaceSwapActivity.this, 2);
                }
            });
            builder.setMessage(com.sq.magic.camera.R.string.faceswap_edit_exit_dialog_content);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }
}
