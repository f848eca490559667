/*
 * Feeds a RecyclerView grid of gallery items. Each PhotoSourceBean becomes either a square photo
 * cell or a native ad cell, chosen by the bean's isAd flag. Photo cells load their image with
 * Glide and show check, GIF, video and time-machine badges. A tap is routed by the functionId
 * given at construction to the camera, collage, wallpaper, cut-out, hair, frame, young, art
 * filter, face detection or photo edit screens, or to the select listener. Multi-select state
 * lives both in the adapter flag and in each bean's check flag, which bind clears whenever
 * multi-select is off.
 */
package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.analytics.AppsFlyerEvents;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.ArtFilterActivity;
import com.miritix.camera.android.changehair.ChangeHairCompoundActivity;
import com.miritix.camera.android.collage.utils.CollagePhotoListener;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.faceSwap.FaceSwapActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.decode.PhotoBitmapDecoder;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.miritix.camera.android.photoframe.PhotoFrameCompoundActivity;
import com.miritix.camera.android.stasm.FaceLandmarkManager;
import com.miritix.camera.android.toyoung.YoungCompoundActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.miritix.stasm.StasmImageConverter;
import com.miritix.stasm.StasmSDKHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sq.magic.camera.R;
import com.zyt.mediation.AdParam;
import com.zyt.mediation.NativerAdListener;
import com.zyt.mediation.NativerAdResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import mobi.android.NativeAd;

public class GalleryAdapter extends RecyclerView.Adapter {

  /**
   * Backing list shared with the caller; setPhotoList swaps it and redraws every cell, and null
   * counts as empty.
   */
  private List<PhotoSourceBean> photoList;
  /**
   * When true, taps in the plain gallery toggle each bean's check flag instead of opening it;
   * while false, bind hides the check badge and unchecks beans.
   */
  private boolean multiSelect;
  private GalleryActivity activity;
  /**
   * Decides what a photo tap does: 0 gives plain gallery behavior with select and multi-select,
   * and other values route to the screens in onBindViewHolder.
   */
  private int functionId;
  private OnItemSelectListener selectListener;
  private CollagePhotoListener collageListener;
  /**
   * Receives onPrepare and onDetectResult around face detection; when it is null, taps for
   * function ids 35 and 40 do nothing.
   */
  private final OnItemActionListener actionListener;

  /**
   * View types returned by getItemViewType and matched in onCreateViewHolder.
   */
  public static final int ITEM_TYPE_PHOTO = 0;
  public static final int ITEM_TYPE_AD = 1;

  public GalleryAdapter(GalleryActivity activity, List<PhotoSourceBean> photoList, int functionId,
      OnItemActionListener listener) {
    this.activity = activity;
    this.photoList = photoList;
    this.functionId = functionId;
    this.actionListener = listener;
  }

  /**
   * Rebinds all cells so check badges show or hide; turning it off also unchecks beans as their
   * cells rebind.
   */
  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
    notifyDataSetChanged();
  }

  public void setPhotoList(List<PhotoSourceBean> photoList) {
    this.photoList = photoList;
    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int position) {
    // The size check keeps an empty list from reaching get; any bean flagged as an ad gets the ad
    // layout.
    if (photoList != null && photoList.size() > 0) {
      if (photoList.get(position).isAd()) {
        return ITEM_TYPE_AD;
      }
    }
    return ITEM_TYPE_PHOTO;
  }

  @Override
  public int getItemCount() {
    return photoList == null ? 0 : photoList.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof PhotoViewHolder) {
      final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
      final PhotoSourceBean bean = photoList.get(position);
      photoHolder.bind(activity, bean, multiSelect);
      // The listener goes on the mask view that lies over the thumbnail and captures this bind's
      // position and bean.
      photoHolder.maskView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The type 5 cell at position 0 acts as the camera entry, but only outside multi-select.
          // For the listed function ids the result comes back under REQUSET_HOME_CODE. The
          // "fuction_id" key must match the key the receiver reads.
          if (bean.getType() == 5 && position == 0 && !multiSelect) {
            AnalyticsEvents.logEventPairs("take_pictures_click", new Pair[0]);
            if (functionId == 37 || functionId == 38 || functionId == 50 || functionId == 51
                || functionId == 32) {
              Intent i = new Intent(activity, HomeActivity.class);
              i.putExtra("fuction_id", functionId);
              activity.startActivityForResult(i, GalleryActivity.REQUSET_HOME_CODE);
            } else {
              Intent i = new Intent(activity, HomeActivity.class);
              i.putExtra("fuction_id", functionId);
              activity.startActivity(i);
            }
          } else if (functionId == 30 || functionId == 31) {
            if (collageListener != null) {
              // Passes whatever drawable the thumbnail holds at click time, which may still be the
              // reduced-size Glide preview.
              collageListener.onCollagePhotoSelected(photoHolder.thumbnail.getDrawable(), bean);
            }
          } else if (functionId == 32) {
            // Opens the wallpaper screen and finishes the gallery, so back does not return here.
            WallpaperActivity.startWallPaperActivity(activity, bean, 1);
            activity.finish();
          } else if (functionId == 37) {
            // Taps that ClickUtil reports as fast are dropped, keeping a double tap from starting
            // the screen twice.
            if (ClickUtil.isFastClick(view.getId())) {
              return;
            }
            // A foreground picked for the open compound screen goes back to it; otherwise the
            // cut-out opens the result screen.
            CutoutActivity.startCutoutActivity(activity, true,
                ActivityStack.getInstance().findActivity(CutoutCompoundActivity.class) == null, bean);
          } else if (functionId == 50) {
            if (ClickUtil.isFastClick(view.getId())) {
              return;
            }

            ChangeHairCompoundActivity.startChangeHairCompoundActivity(activity, bean,
                NewMainFragment.changeHairItem, NewMainFragment.changeHairItems);
          } else if (functionId == 51) {
            if (ClickUtil.isFastClick(view.getId())) {
              return;
            }
            PhotoFrameCompoundActivity
                .startPhotoFrameCompoundActivity(activity, bean,
                    NewMainFragment.photoFrameItem, NewMainFragment.photoFrameItems);
          } else if (functionId == 52) {
            if (ClickUtil.isFastClick(view.getId())) {
              return;
            }
            YoungCompoundActivity.startYoungCompoundActivity(activity, bean);
          } else if (functionId == 38) {
            Intent intent = new Intent();
            intent.putExtra("res_bean", bean);
            // Hands the picked bean back under "res_bean" with RESULT_BACKGROUND_CODE and closes
            // the gallery.
            activity.setResult(CutoutCompoundActivity.RESULT_BACKGROUND_CODE, intent);
            activity.finish();
          } else if (functionId == 36) {
            ArtFilterActivity.startArtFilterActivity(activity, bean, 1);
            AppsFlyerEvents.trackEventLabel(activity, "ArtFilterEnt", "home_edit");
          } else if (functionId == 35) {
            if (actionListener != null) {
              // Beans of type 4 open the time machine screen at once, with no onPrepare and no
              // face check.
              if (bean.getType() == 4) {
                TimeMachineActivity.startTimeMachineActivity(activity, bean);
                return;
              }
              actionListener.onPrepare();
              // Non-VIP users stop here after onPrepare, so no detection runs and no
              // onDetectResult follows.
              if (!VipUtil.isVip()) {
                return;
              }
              detectFace(bean, new WeakReference<>(actionListener));
            }
          } else if (functionId == 40) {
            // Unlike id 35, every bean goes through detection, with no VIP or type check.
            if (actionListener != null) {
              actionListener.onPrepare();
              detectFace(bean, new WeakReference<>(actionListener));
            }
          } else if (functionId != 0) {
            // Resource type, package name and store bean are forwarded only when the gallery has a
            // type other than -1 and a non-empty package name.
            if (activity.getResType() != -1
                && !TextUtils.isEmpty(activity.getPkgName())) {
              PhotoEditActivity.startPhotoEditActivity(activity, bean, functionId,
                  activity.getResType(), activity.getPkgName(),
                  activity.getStoreTypeBean());
            } else {
              PhotoEditActivity.startPhotoEditActivity(activity, bean, functionId);
            }
            if (functionId == 0) {
              EventTracker.trackEvent(activity, "GalleryPhotoCli");
            } else if (functionId != 1) {
              // Only ids 3 and 5 record an entry event here.
              if (functionId == 3) {
                EventTracker.trackEvent(activity, "BeautyEditEnt");
              } else if (functionId == 5) {
                EventTracker.trackEvent(activity, "EffectsEditEnt");
              }
            }
          } else {
            // Reached here only in multi-select, since outside it the first branch catches the
            // camera cell; this keeps the camera cell from ever being checked.
            if (bean.getType() == 5 && position == 0) {
              return;
            }
            if (multiSelect) {
              // Flips the flag and tells the listener, then rebinds just this cell so its check
              // badge updates.
              if (bean.isCheck()) {
                bean.setCheck(false);
              } else {
                bean.setCheck(true);
              }
              if (selectListener != null) {
                selectListener.onItemChecked(bean);
              }
              notifyItemChanged(position);
            } else {
              EventTracker.trackEvent(activity, "GalleryPhotoCli");
              if (selectListener != null) {
                selectListener.onItemOpened(bean);
              }
            }
          }
        }
      });
    } else if (holder instanceof AdViewHolder) {
      AdViewHolder adHolder = (AdViewHolder) holder;
      // loadNativeAd skips the request when the ad container already has children, so rebinding a
      // recycled ad cell keeps its ad.
      loadNativeAd(adHolder.adGroup, adHolder.adView, "YOUR_AD_PLACEMENT_ID");
    }
  }

  /**
   * Decodes the bean's bitmap and searches for face landmarks in doInBackground. onPostExecute
   * then opens the face swap screen for id 40, or the time machine screen for other ids, when a
   * face was found. A null bitmap or null landmarks gives a count of 0, so no screen opens and the
   * listener gets false.
   */
  private void detectFace(final PhotoSourceBean bean, final WeakReference<OnItemActionListener> listenerRef) {
    // 调用人脸识别
    new AsyncTask<Void, Void, float[]>() {
      @Override
      public float[] doInBackground(Void... voids) {
        Bitmap bitmap = PhotoBitmapDecoder.decodeFromPath(bean);
        float[] landmarks = null;
        byte[] imageData = null;
        int width = 0;
        int height = 0;
        if (bitmap != null) {
          // The converted bytes go to the landmark search together with the bitmap's pixel width
          // and height.
          imageData = StasmImageConverter.toBytes(bitmap);
          width = bitmap.getWidth();
          height = bitmap.getHeight();
          landmarks = StasmSDKHelper.findFaceLandmarks(width, height, imageData);
        }
        return landmarks;
      }

      @Override
      public void onPostExecute(float[] landmarks) {
        super.onPostExecute(landmarks);
        int count = 0;
        if (landmarks != null) {
          // Counts whole 166-float blocks: 332 floats give 2, and fewer than 166 give 0.
          count = landmarks.length / 166;
        }
        if (functionId == 40) {
            if (count > 0) {
              // Takes floats 4 through 165 of the first block (162 values) and stores them
              // globally before passing them to the face swap screen; later blocks are ignored.
              float[] landArray = new float[162];
              System.arraycopy(landmarks, 4, landArray, 0, 162);
              FaceLandmarkManager.setLandmarks(landArray);
              FaceSwapActivity.startFaceSwapActivity(activity, bean, landArray);
            }
        } else {
          // No screen is started once the gallery is finishing.
          if (!activity.isFinishing()) {
            if (count > 0) {
              TimeMachineActivity.startTimeMachineActivity(activity, bean);
            }
          }
        }

        final int finalCount = count;
        // The result reaches the listener 300 ms later, and only if the listener has not been
        // garbage collected, since the task holds it only weakly.
        CameraApp.postDelayedRunOnUiThread(new Runnable() {
          @Override
          public void run() {
            if(listenerRef != null) {
              OnItemActionListener listener = listenerRef.get();
              if (listener != null) {
                listener.onDetectResult(finalCount > 0);
              }
            }
          }
        },300);
      }
    }.execute();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
    if (viewType == ITEM_TYPE_AD) {
      View view =
          LayoutInflater.from(activity).inflate(R.layout.ly_gride_inner_native_ad, viewGroup, false);
      return new AdViewHolder(view);
    }

    View itemView =
        LayoutInflater.from(activity).inflate(R.layout.gallery_adapter_item_layout, viewGroup, false);
    ImageView photoThumbnail = (ImageView) itemView.findViewById(R.id.iv_gall);
    View maskView = itemView.findViewById(R.id.galler_mask_view);
    // Fits three square cells per row from the screen width less 12dp: a 1080 px width with 12dp
    // as 36 px gives 1044 / 3 = 348 px per side.
    float itemWidth = ScreenUtil.screenWidth - DensityUtil.dpToPx(activity, 12.0F);
    int t = Math.round(itemWidth / 3f);
    // Thumbnail and mask share one params object, so the tap target covers exactly the image.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(t, t);
    photoThumbnail.setLayoutParams(params);
    maskView.setLayoutParams(params);
    return new PhotoViewHolder(itemView);

  }

  public void setSelectListener(OnItemSelectListener selectListener) {
    this.selectListener = selectListener;
  }

  /**
   * onItemChecked follows each multi-select toggle, with the bean already updated; onItemOpened
   * follows a single tap in the plain gallery.
   */
  public interface OnItemSelectListener {
    void onItemChecked(PhotoSourceBean data);

    void onItemOpened(PhotoSourceBean data);
  }

  /**
   * Only consulted for function ids 30 and 31.
   */
  public void setCollageListener(CollagePhotoListener collageListener) {
    this.collageListener = collageListener;
  }


  //========================= ad view holder ====================================
  private static class AdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Card that loadNativeAd makes visible once an ad loads; adView inside it receives the
     * rendered ad.
     */
    private CardView adGroup;
    private RelativeLayout adView;

    AdViewHolder(@NonNull View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View itemView) {
      this.adGroup = itemView.findViewById(R.id.adGroup);
      this.adView = itemView.findViewById(R.id.adView);
    }
  }

  //========================= photo view holder ====================================
  private static class PhotoViewHolder extends RecyclerView.ViewHolder {

    private final View rootView;
    private final ImageView thumbnail;
    private final ImageView checkIcon;
    private final ImageView gifIcon;
    private final ImageView videoIcon;
    private final ImageView timeMachineIcon;
    /**
     * onBindViewHolder attaches the click listener here, not to the root view.
     */
    private final View maskView;

    PhotoViewHolder(@NonNull View itemView) {
      super(itemView);
      rootView = itemView;
      thumbnail = itemView.findViewById(R.id.iv_gall);
      checkIcon = itemView.findViewById(R.id.iv_check);
      gifIcon = itemView.findViewById(R.id.iv_gif);
      videoIcon = itemView.findViewById(R.id.iv_vde);
      timeMachineIcon = itemView.findViewById(R.id.iv_timemachine_model);
      maskView = itemView.findViewById(R.id.galler_mask_view);
    }

    /**
     * Loads the image and sets the badges for one bean. It also writes to the bean, clearing its
     * check flag whenever multi-select is off or the bean is of type 5.
     */
    public void bind(Context context, PhotoSourceBean bean, boolean multiSelect) {

      RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootView.getLayoutParams();
      // Types 4 and 5 load from a resource id, other types from a file path; Glide's thumbnail
      // multiplier first shows a copy at 20% or 10% of full size while the full image loads.
      if (bean.getType() == 4 || bean.getType() == 5) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load(bean.getResouceId());
        builder.thumbnail(0.2f);
        builder.into(thumbnail);
      } else {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load(bean.getPath());
        builder.thumbnail(0.1f);
        builder.into(thumbnail);
      }

      if (bean.getType() == 4) {
        timeMachineIcon.setVisibility(View.VISIBLE);
      } else {
        timeMachineIcon.setVisibility(View.GONE);
      }

      if (!multiSelect || bean.getType() == 5) {
        checkIcon.setVisibility(View.GONE);
        bean.setCheck(false);
      } else {
        checkIcon.setVisibility(View.VISIBLE);
      }
      // The check image is set in both cases, so a recycled cell never keeps the previous bean's
      // selection image.
      if (bean.isCheck()) {
        checkIcon.setImageResource(R.drawable.gallery_select_icon);
      } else {
        checkIcon.setImageResource(R.drawable.gallery_unselect_icon);
      }

      // Video is judged by type and GIF by path; at most one of the two badges shows.
      if (MediaTypeUtil.isVideo(bean.getType())) {
        gifIcon.setVisibility(View.GONE);
        videoIcon.setVisibility(View.VISIBLE);
      } else {
        if (MediaTypeUtil.isGif(bean.getPath())) {
          gifIcon.setVisibility(View.VISIBLE);
          videoIcon.setVisibility(View.GONE);
        } else {
          gifIcon.setVisibility(View.GONE);
          videoIcon.setVisibility(View.GONE);
        }
      }
    }

  }

  /**
   * Requests one native ad sized to the screen width in dp less 12 and renders it into adView.
   * Does nothing when adView is null or already holds an ad.
   */
  private void loadNativeAd(final ViewGroup group, final RelativeLayout adView, String placementId) {
    if (adView == null) {
      return;
    }

    if (adView.getChildCount() > 0) {
      return;
    }

    NativeAd.loadAd(placementId, AdParam.create()
        .setSize(ScreenUtil.pxToDp(ScreenUtil.getScreenWidth()) - 12, -2.0F)
        .build(), new NativerAdListener() {
      @Override
      public void onAdLoaded(String s, NativerAdResponse response) {

        // The card is revealed only here, so a failed load leaves it as the layout set it.
        if (group.getVisibility() == View.GONE) {
          group.setVisibility(View.VISIBLE);
        }
        // Clears anything added since the request was made, so overlapping loads into the same
        // container do not stack their ads.
        if (adView.getChildCount() > 0) {
          adView.removeAllViews();
        }
        response.show(adView);
        AppLogger.logErrorWithTag("CAMERA_APP_AD", "GalleryAdLoaded");
      }

      @Override
      public void onError(String s, String s1) {
        // Errors only log the message, and the cell stays empty.
        AppLogger.logErrorWithTag("CAMERA_APP_AD", "GalleryAd" + s1);
      }

      @Override
      public void onAdClicked(String s) {

      }

      @Override
      public void onAdClosed(String s) {

      }
    });
  }

  /**
   * 图片item 事件
   */
  public interface OnItemActionListener {
    /**
     * onPrepare is called before detection starts. onDetectResult reports, 300 ms after the task
     * ends, whether at least one face was found.
     */
    void onPrepare();
    void onDetectResult(boolean isHasFace);
  }

}
