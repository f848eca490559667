/*
 * Binds a list of text templates into RecyclerView rows that show a logo thumbnail and, for
 * templates not yet downloaded, a download button or a progress circle over the logo. The adapter
 * owns the selection: onBindViewHolder snaps the selected row upward by a dimension resource and
 * flattens the others, while a row tap animates the previous selectedHolder down and the tapped
 * holder up without rebinding anything. Each holder keeps one download listener and moves its
 * registration with ResourceDownloader to whichever template it is bound to. Logos load through
 * StickerCacheManager, with the holder acting as the image target and exposing its cache key
 * through assignTo.
 */
package com.miritix.camera.android.edit.text.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.source.text.TextTemplate;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.edit.util.ImageTarget;
import com.miritix.camera.android.ui.RoundRectImageView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.List;

public class StickerTempletAdapter extends Adapter {

    private Context context;
    private List<TextTemplet> items;
    private OnClickListener clickListener;
    private StickerCacheManager cacheManager;
    /**
     * Starts at 0, so the first template is drawn lifted until another is chosen.
     */
    private int selectedPosition = 0;

    /**
     * Holder currently drawn lifted, kept so a tap can lower it by animation without notifying the
     * adapter; animateSelected updates it both on taps and while binding the selected row.
     */
    private TempletViewHolder selectedHolder;

    public StickerTempletAdapter(Context context, OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.selectedPosition = 0;
    }

    /**
     * Only stores the list reference; it does not notify, so the caller must trigger a refresh
     * after replacing the list.
     */
    public void setItems(List<TextTemplet> items) {
        this.items = items;
    }

    /**
     * Must be set before any row binds, because bind calls getCacheKey and loadBitmap on it with
     * no null check.
     */
    public void setCacheManager(StickerCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * Changes the index without redrawing any row; the row tap calls it because the tap animates
     * the rows itself.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Rebinds the old and the new row so onBindViewHolder snaps them without animation, e.g.
     * moving from 0 to 3 redraws row 0 flat and row 3 lifted.
     */
    public void selectPosition(int position) {
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.templet_item, null, false);
        return new TempletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        TempletViewHolder templetViewHolder = (TempletViewHolder) viewHolder;
        TextTemplet item = items.get(i);
        templetViewHolder.bind(cacheManager, item, clickListener, i);
        // Translation is set directly rather than animated, because a recycled view may still
        // carry the offset from the position it showed before.
        if (selectedPosition == i) {
            templetViewHolder.animateSelected(false);
        } else {
            templetViewHolder.animateDeselected(false);
        }
    }

    public class TempletViewHolder extends ViewHolder implements ImageTarget {

        private View downloadLayout;
        private RoundRectImageView logoView;
        private ImageView downloadButton;
        private ProgressCircleView progressView;
        private OnClickListener userClickListener;
        private Context context;
        /**
         * Key for the template currently bound, derived from its logo and template name; null
         * before the first bind, in which case assignTo matches nothing.
         */
        private String cacheKey;
        /**
         * Created once per holder and re-registered on every bind, so a recycled row reports
         * progress only for its current template.
         */
        private DownloadListener downloadListener;
        /**
         * Adapter position captured at bind time; the row tap hands it to setSelectedPosition.
         */
        private int position;

        public TempletViewHolder(@NonNull View itemView) {
            super(itemView);
            downloadLayout = itemView.findViewById(R.id.download_layout);
            logoView = itemView.findViewById(R.id.templet_logo);
            downloadButton = itemView.findViewById(R.id.download_button);
            progressView = itemView.findViewById(R.id.download_progress);
            context = logoView.getContext();
            // The button's tag holds the TextTemplet set in bind; the row switches to its progress
            // state at once instead of waiting for the first progress callback.
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextTemplet textTemplet = (TextTemplet) v.getTag();
                    ResourceDownloader.getInstance().startTextDownload(textTemplet, null);
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            });
            // The user listener runs first, then the lift moves; tapping the already selected row
            // lowers it and raises it again.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userClickListener != null) {
                        userClickListener.onClick(v);
                    }
                    // Lower the previously selected item and raise this one
                    if (StickerTempletAdapter.this.selectedHolder != null) {
                        StickerTempletAdapter.this.selectedHolder.animateDeselected(true);
                    }
                    StickerTempletAdapter.this.setSelectedPosition(position);
                    StickerTempletAdapter.this.selectedHolder = TempletViewHolder.this;
                    StickerTempletAdapter.this.selectedHolder.animateSelected(true);
                }
            });
            downloadListener = createDownloadListener();
        }

        @Override
        public boolean assignTo(String key) {
            return cacheKey == null ? false : cacheKey.equals(key);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            logoView.setImageBitmap(bitmap);
        }

        public void bind(StickerCacheManager cacheManager, TextTemplet temp, OnClickListener clickListener, int position) {
            this.position = position;
            TextTemplate textSource = temp.getTextSource();
            // The key must be updated before loadBitmap below so that assignTo matches the current
            // template when its bitmap is delivered.
            cacheKey = cacheManager.getCacheKey(textSource.getLogo(), textSource.getTemplateName());
            itemView.setTag(temp);
            downloadButton.setTag(temp);

            userClickListener = clickListener;
            // A row that is not downloaded always starts with the button showing and progress
            // hidden; if a download is running, the next onProgress callback switches it back to
            // the progress circle.
            if (temp.isDownload()) {
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }
            cacheManager.loadBitmap(this, textSource.getLogo(), textSource.getTemplateName(), textSource.getResources());
            // Removing before adding moves this holder's single listener to the new item's URL and
            // package instead of registering it a second time.
            ResourceDownloader.getInstance().removeListener(downloadListener);
            ResourceDownloader.getInstance().addListener(temp.getResType(), temp.getDownloadUrl(),
                    temp.getPackageName(), downloadListener);
        }

        /**
         * Requires the adapter's Context to be an Activity, since the view context is cast to
         * Activity here and the cast otherwise throws ClassCastException.
         */
        public final DownloadListener createDownloadListener() {
            return new ActivityDownloadListener((Activity) context) {

                @Override
                public void onProgress(BaseDownloadTask baseDownloadTask, int percent) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(percent);
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCompleted(BaseDownloadTask task) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    downloadButton.setVisibility(View.VISIBLE);
                    progressView.setProgress(0);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            };
        }

        /**
         * Also records this holder as selectedHolder, so binding the selected position prepares it
         * to be lowered by the next tap; the dimension is negated to move the row upward, animated
         * over 300 ms.
         */
        public void animateSelected(boolean animation) {
            StickerTempletAdapter.this.selectedHolder = this;
            if (animation) {
                itemView.animate().translationY(- context.getResources().getDimension(R.dimen.edit_text_templet_selected_displacement)).setDuration(300L);
            } else {
                itemView.setTranslationY(-context.getResources().getDimension(R.dimen.edit_text_templet_selected_displacement));
            }
        }

        /**
         * Returns the row to its resting translation of 0, animated over 300 ms or immediately.
         */
        public void animateDeselected(boolean animation) {
            if (animation) {
                itemView.animate().translationY(0.0F).setDuration(300L);
            } else {
                itemView.setTranslationY(0.0F);
            }
        }
    }

}
