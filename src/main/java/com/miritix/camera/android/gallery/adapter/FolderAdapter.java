/*
 * Shows album folder beans in a RecyclerView. Each row has a rounded cover loaded with Glide, the
 * folder name, its item count and a tick on the selected folder. currentPath holds the selected
 * bucket id. Each bind compares it with the bean and writes the result into that bean's selected
 * flag, so a bean's selection reflects the last time it was bound. Row clicks go to an optional
 * listener. setPhotos swaps the list and redraws it, but setCurrentPath does not redraw anything
 * by itself.
 */
package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.data.AlbumFolderBean;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter{
  /**
   * This may be null, and getItemCount then reports zero rows.
   */
  public List<AlbumFolderBean> photos;
  public GalleryActivity activity;
  public OnFolderClickListener listener;
  /**
   * Bucket id of the selected folder, compared with each bean's bucket id during bind.
   */
  public String currentPath;

  /**
   * oldPath is the bucket id that starts out selected.
   */
  public FolderAdapter(GalleryActivity activity, List<AlbumFolderBean> photos, String oldPath) {
    this.activity = activity;
    this.photos = photos;
    this.currentPath = oldPath;
    //以下换算结果未被使用
    DensityUtil.dpToPx(activity, 12.0f);
    DensityUtil.dpToPx(activity, 30.0f);
    DensityUtil.dpToPx(activity, 6.0f);
    DensityUtil.dpToPx(activity, 27.0f);
  }

  /**
   * This only stores the id. Rows already on screen keep their old tick until the caller triggers
   * a rebind, for example with notifyDataSetChanged.
   */
  public void setCurrentPath(String currentPath){
    this.currentPath = currentPath;
  }

  @Override
  public int getItemCount() {
    return photos == null ? 0 : photos.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
    AlbumFolderBean folder = photos.get(position);

    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) folderViewHolder.layout.getLayoutParams();

    folderViewHolder.layout.setLayoutParams(layoutParams);
    folderViewHolder.bind(activity, folder,currentPath);

    // A fresh listener is attached on every bind, so a recycled row reports the bean it is showing
    // now and not one it showed before.
    folderViewHolder.layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks that happen before setListener is called are ignored.
        if(listener!=null){
          listener.onFolderClick(folder);
        }
      }
    });
  }


  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    // The row is inflated against the parent but not attached, so the item layout keeps
    // RecyclerView layout params that onBindViewHolder can cast.
    View inflate = LayoutInflater.from(activity).inflate(R.layout.all_gallery_folder_item, viewGroup, false);

    return new FolderViewHolder(inflate);
  }

  /**
   * This keeps the given list reference as it is and redraws every row.
   */
  public void setPhotos(List<AlbumFolderBean> photos) {
    this.photos = photos;
    notifyDataSetChanged();
  }

  public void setListener(OnFolderClickListener listener) {
    this.listener = listener;
  }

  /**
   * The callback receives the bean of the folder that was tapped.
   */
  public interface OnFolderClickListener {
    void onFolderClick(AlbumFolderBean bean);
  }

  public class FolderViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout layout;
    public ImageView cover;
    public TextView nameView, countView;
    public ImageView selectIcon;

    public FolderViewHolder(@NonNull View itemView) {
      super(itemView);
      layout =  itemView.findViewById(R.id.carview_layout);
      cover = itemView.findViewById(R.id.folder_img);
      nameView = itemView.findViewById(R.id.folder_name);
      countView = itemView.findViewById(R.id.img_count);
      selectIcon = itemView.findViewById(R.id.gallery_folder_select_iv);
    }

    public void bind(Context context, AlbumFolderBean bean,String oldPath) {
      // The corner radius is 3dp converted to pixels using the application context. The
      // placeholder shows until the cover loads.
      RequestOptions options = RequestOptions
          .bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 3.0f))) //圆角
          .placeholder(R.drawable.img_default_bg);
      RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context)
          .asBitmap();
      bitmapRequestBuilder.apply(options);
      // A copy at one tenth of the size is shown first while the full cover decodes.
      bitmapRequestBuilder.thumbnail(0.1f);
      bitmapRequestBuilder.load(bean.getCoverPath());
      // into starts the request, and Glide replaces any earlier load into the same recycled
      // ImageView.
      bitmapRequestBuilder.into(cover);
      nameView.setText(bean.getName());
      // A count of 12, for example, displays as "12/张".
      countView.setText(bean.getCount() + "/张");

      // Binding changes the bean. Only the folder whose bucket id is oldPath is selected and
      // shows its tick. A null or empty oldPath matches nothing, so every folder is deselected.
      if(TextUtils.isEmpty(oldPath)||!oldPath.equals(bean.getBucketId())){
        selectIcon.setVisibility(View.GONE);
        bean.setSelected(false);
      } else {
        selectIcon.setVisibility(View.VISIBLE);
        bean.setSelected(true);
      }
    }
  }
}
