/*
 * Supplies ViewPager pages for full-screen viewing of media beans. instantiateItem picks a page
 * for each bean: an ad page filled from adResponse when the path is empty, a video preview with a
 * play button, an animated GIF, or otherwise a TileImageView backed by the shared RegionTaskCache.
 * Every page is tagged with its position. getItemPosition compares that tag with currentPosition
 * to decide which pages the pager rebuilds. Taps on any page go to one OnPhotoTapListener.
 */
package com.miritix.camera.android.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.tile.cache.RegionTaskCache;
import com.miritix.camera.android.image.tile.view.TileImageView;
import com.miritix.camera.android.util.ClickUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sq.magic.camera.R;
import com.zyt.mediation.NativerAdResponse;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
  public List<PhotoSourceBean> photos;
  public Activity activity;
  /**
   * Every new image page overwrites this, so it always refers to the most recently created tile
   * page.
   */
  public TileImageView tileView;
  public OnPhotoTapListener listener;
  public RegionTaskCache tileCache;
  /**
   * A value of -1 makes every page count as changed. Any other value rebuilds only the page whose
   * tag equals it.
   */
  public int currentPosition;
  public NativerAdResponse adResponse;
  public LinearLayout adLayout;
  public View adView;
  public View currentView;

  public PhotoPagerAdapter(Activity activity, List<PhotoSourceBean> photos, RegionTaskCache tileCache) {
    this.photos = photos;
    this.activity = activity;
    this.tileCache = tileCache;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    // Tile pages get cancel and recycle before they leave the container. Ad, video and GIF pages
    // are only removed.
    if(object instanceof TileImageView){
      TileImageView view = (TileImageView) object;
      view.cancel();
      view.recycle();
      container.removeView(view);
    }
    else {
      View view = (View) object;
      container.removeView(view);
    }
  }

  @Override
  public int getCount() {
    return photos == null ? 0 : photos.size();
  }

  @Override
  public int getItemPosition(@NonNull Object object) {

    // notifyDataSetChanged sets -1 here, which makes the pager drop and recreate every page.
    if (this.currentPosition == -1) {
      return PagerAdapter.POSITION_NONE;
    }

    // This relies on instantiateItem having tagged every page with its Integer position. For
    // example, with currentPosition 3 the page tagged 3 returns POSITION_NONE and is recreated,
    // while pages 2 and 4 stay as they are.
    int viewPosition = (Integer) ((View) object).getTag();

    if (currentPosition == viewPosition) {
      return PagerAdapter.POSITION_NONE;
    } else {
      return POSITION_UNCHANGED;
    }
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    int type = photos.get(position).getType();
    final PhotoSourceBean photo =  photos.get(position);
    // A null or empty path marks an ad slot rather than media.
    if ( !TextUtils.isEmpty(photo.getPath()) ) {
      // Video is detected from the bean type and GIF from the path. Anything else is shown as a
      // tiled image.
      if( MediaTypeUtil.isVideo(type)){
        currentView = View.inflate(activity, R.layout.big_photo_layout, null);
        ImageView iv_big = (ImageView) currentView.findViewById(R.id.iv_big);

        ImageView iv_gif = (ImageView) currentView.findViewById(R.id.iv_gif);
        iv_gif.setVisibility(View.GONE);

        ImageView iv_vde = (ImageView) currentView.findViewById(R.id.iv_vde);
        iv_vde.setVisibility(View.VISIBLE);
        iv_vde.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Taps that ClickUtil.isFastClick rejects for this view id are dropped.
            if(ClickUtil.isFastClick(v.getId())){
              return;
            }
            if(photo.getUri()!=null){
              Intent intent = new Intent(Intent.ACTION_VIEW);
              try{
                intent.setDataAndType(photo.getUri(), "video/*");
                activity.startActivity(intent);
              }catch (Exception e){
                Toast.makeText(activity, "cannot find file", Toast.LENGTH_SHORT).show();
              }
            }
          }
        });

        // Glide decodes a frame of the local video to use as the preview image.
        Glide.with(activity).load(photo.getPath()).into(iv_big);
        bindTapListener(currentView);
        currentView.setTag(position);
        container.addView(currentView);
        return currentView;
      }
      else if(MediaTypeUtil.isGif(photos.get(position).getPath())){
        currentView = View.inflate(activity, R.layout.big_photo_layout, null);
        ImageView iv_big = (ImageView) currentView.findViewById(R.id.iv_big);
        ImageView iv_gif = (ImageView) currentView.findViewById(R.id.iv_gif);

        iv_gif.setVisibility(View.VISIBLE);
        currentView.findViewById(R.id.iv_vde).setVisibility(View.GONE);
        // asGif makes Glide decode a GifDrawable, so the page plays the animation.
        RequestBuilder<GifDrawable> ct
                = Glide.with(activity).asGif();
        ct.load(photo.getPath());
        ct.into(iv_big);
        bindTapListener(currentView);
        currentView.setTag(position);
        container.addView(currentView);
        return currentView;
      }else {
        tileView = new TileImageView(activity);
        PhotoSourceBean photoBean = photos.get(position);
        tileView.setBitmapPath(photoBean.getPath(),photoBean.mDegree,true,tileCache);
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tileView.setLayoutParams(mLayoutParams);
        // When decoding succeeds, the tileView field's background turns transparent. A failed
        // decode leaves it unchanged.
        tileView.setDecodeListener(new TileImageView.OnDecodeListener() {
          @Override
          public void onDecodeFinished(View mapView, boolean isSucceed) {
            if (isSucceed) {
              tileView.setBackgroundColor(Color.TRANSPARENT);
            }
          }
        });
        tileView.resume();
        // Tile pages report taps through their own view-tap callback, not through bindTapListener,
        // so no fast-click filter applies to them.
        tileView.setOnViewTapListener(new TileImageView.OnViewTapListener() {
          @Override
          public void onViewTap(View view, float x, float y) {
            if(listener!=null){
              listener.onPhotoTap();
            }
          }
        });
        container.addView(tileView);
        tileView.setTag(position);
        return tileView;
      }
    }
    else {

      adView = View.inflate(activity, R.layout.dialog_grally_ad, null);
      adLayout = (LinearLayout) adView.findViewById(R.id.ll_ad_parent);
      // If no ad has been set yet, the page stays as the bare inflated layout. A later
      // setAdResponse does not refill ad pages that already exist.
      if (adResponse != null) {
        adLayout.removeAllViews();
        adResponse.show(adLayout);
      }
      adView.setTag(position);
      container.addView(adView);
      return adView;
    }
  }

  @Override
  public void notifyDataSetChanged() {
    // A full refresh sets -1 before the pager calls getItemPosition, so every page is rebuilt.
    this.currentPosition = -1;
    super.notifyDataSetChanged();
  }

  public void setListener(OnPhotoTapListener listener) {
    this.listener = listener;
  }

  /**
   * This calls the super method directly so the given position is kept rather than reset to -1.
   * Only the page tagged with it is then rebuilt.
   */
  public void setCurrentPosition(int position) {
    this.currentPosition = position;
    super.notifyDataSetChanged();
  }

  /**
   * This only swaps the list. The caller must notify the adapter before the pager picks up the new
   * count.
   */
  public void setPhotos(List<PhotoSourceBean> photos) {
    this.photos = photos;
  }

  /**
   * The ad is stored for ad pages created from now on.
   */
  public void setAdResponse(NativerAdResponse nativerAdResponse, int from) {
    adResponse = nativerAdResponse;
  }

  /**
   * Video and GIF pages share this click handler. It drops fast repeat taps and forwards the rest
   * when a listener is set.
   */
  public final void bindTapListener(View view){
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(ClickUtil.isFastClick(v.getId())){
          return;
        }
          if(listener!=null)
          listener.onPhotoTap();
      }
    });
  }

  public interface OnPhotoTapListener {
    void onPhotoTap();
  }
}
