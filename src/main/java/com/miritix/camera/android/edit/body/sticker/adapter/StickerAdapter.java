/*
 * Fills a RecyclerView with a fixed "no sticker" cell at adapter position 0, followed by one cell
 * per StickerItem, so list index always equals adapter position minus one. Selection is a single
 * adapter position, and changing it redraws only the old and new cells. Sticker thumbnails are
 * requested from the cache manager, which hands bitmaps to the holder through ImageTarget; the
 * holder accepts a bitmap only if its token matches the key set in bind. setCacheManager must be
 * called before any sticker cell is bound. The shared click listener reads the StickerItem from
 * the view tag, or null for the no-sticker cell.
 */
package com.miritix.camera.android.edit.body.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.edit.body.sticker.bean.StickerItem;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.util.ImageTarget;
import com.miritix.camera.android.ui.RoundRectImageView;
import com.sq.magic.camera.R;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    public final Context context;
    public View.OnClickListener clickListener;
    public List<StickerItem> items;
    /**
     * Adapter position rather than list index; the initial 0 selects the no-sticker cell.
     */
    public int selectedPosition = 0;
    public StickerCacheManager cacheManager;

    public StickerAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setCacheManager(StickerCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the "no sticker" item at position 0
        if(items == null){
            // With no list set, only the no-sticker cell exists, so onBindViewHolder never reaches
            // items.get.
            return 1;
        }
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof StickerViewHolder){
            StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
            if(selectedPosition == position){
                stickerViewHolder.showSelected();
            }else{
                stickerViewHolder.hideSelected();
            }

            // Position 0 is the no-sticker cell, so the list is read one slot back; for example,
            // position 3 binds items.get(2).
            StickerItem item = items.get(position - 1);
            // bind stores this item's cache key before the load is requested, so assignTo already
            // compares against the right item.
            stickerViewHolder.bind(item);
            // Gives the click listener the item behind the tapped cell.
            holder.itemView.setTag(item);
            cacheManager.loadBitmap(stickerViewHolder,item.getFileName(),item.getPath(),item.getResources());
        }else{
            OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;
            if(selectedPosition == position){
                originalViewHolder.setSelectedState();
            }else{
                originalViewHolder.setUnselectedState();
            }
            // A null tag tells the click listener that the no-sticker cell was tapped.
            originalViewHolder.itemView.setTag(null);
        }
        holder.itemView.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 0){
            holder = new OriginalViewHolder(LayoutInflater.from(context).inflate(R.layout.body_sticker_no_item,null));
        }else {
            holder = new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.body_sticker_item, null));
        }
        return holder;
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        // The old position is refreshed first to drop its highlight, then the new one is drawn
        // selected; only these two cells change.
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void selectItem(StickerItem item) {
        // indexOf returns -1 for an item not in the list, which gives position 0 and selects the
        // no-sticker cell.
        int position = items.indexOf(item);
        setSelectedPosition(position + 1);
    }

    /**
     * Sticker cell that also serves as the bitmap target for the cache manager.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder  implements ImageTarget {

        public RoundRectImageView icon;
        public ImageView selectIcon;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sticker_icon);
            selectIcon = itemView.findViewById(R.id.sticker_select_icon);
        }

        public void bind(StickerItem item) {
            // The key is built from file name and path, the same pair that onBindViewHolder passes
            // to loadBitmap.
            tag = cacheManager.getCacheKey(item.getFileName(),item.getPath());

        }

        public void showSelected() {
            selectIcon.setVisibility(View.VISIBLE);
        }

        public void hideSelected() {
            selectIcon.setVisibility(View.GONE);
        }

        public String tag;
        @Override
        public boolean assignTo(String token) {
            // Returns true only when the token equals the key of the item this holder currently
            // shows.
            return tag.equals(token);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            icon.setImageBitmap(bitmap);
        }
    }

    /**
     * Holder for the no-sticker cell; it shows selection by swapping the image background rather
     * than a separate icon.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;

        public OriginalViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.original_image);
        }

        public void setSelectedState(){
            image.setBackgroundResource(R.drawable.filter_item_select_original_cornor_bg);
        }

        public void setUnselectedState(){
            image.setBackgroundResource(R.drawable.filter_item_no_select_original_cornor_bg);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the original (no sticker) item
        if(position == 0){
            return 0;
        }
        return 1;
    }
}
