/*
 * Binds downloadable typefaces into RecyclerView rows that show each name drawn in its own
 * typeface, with a download button or progress circle for fonts not yet downloaded. Selection is
 * shown only as a text colour: selectPosition rebinds the old and new rows, and onBindViewHolder
 * picks the highlight or the default colour by comparing with selectedPosition. Typefaces are
 * applied through TypefaceCacheManager.loadTypeface, which relies on the name view's tag holding
 * the package name. As in the template list, each holder moves its single download listener to
 * whatever item it is bound to.
 */
package com.miritix.camera.android.edit.text.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.database.text.TextTypeface;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.text.decode.TypefaceCacheManager;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.List;

public class TypefaceAdapter extends Adapter {

    private Context context;
    private List<TextTypeface> items;
    private OnClickListener clickListener;
    private TypefaceCacheManager cacheManager;
    /**
     * -1 means no row is selected, so onBindViewHolder highlights nothing until a selection is
     * made.
     */
    private int selectedPosition;

    public TypefaceAdapter(Context context, OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.selectedPosition = -1;
    }

    /**
     * Stores the reference only; the caller must trigger a refresh after replacing the list.
     */
    public void setItems(List<TextTypeface> items) {
        this.items = items;
    }

    /**
     * Must be set before rows bind, because bind calls loadTypeface on it without a null check.
     */
    public void setCacheManager(TypefaceCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * The old row is rebound before the index changes and the new row after, so both redraw with
     * the right colour.
     */
    public void selectPosition(int position) {
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(position);
    }

    public void selectTypeface(TextTypeface textTypeface) {
        // indexOf compares with equals; a typeface not in the list yields -1, which clears the
        // highlight. The list must already be set.
        selectPosition(items.indexOf(textTypeface));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.typeface_item, null, false);
        return new TypefaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        TypefaceViewHolder typefaceViewHolder = (TypefaceViewHolder) viewHolder;
        TextTypeface item = items.get(i);
        typefaceViewHolder.bind(cacheManager, item, clickListener);
        // The colour is set on every bind so a recycled view never keeps the highlight from its
        // previous position.
        if (selectedPosition == i) {
            typefaceViewHolder.highlightText();
        } else {
            typefaceViewHolder.resetTextColor();
        }
    }

    public class TypefaceViewHolder extends ViewHolder {

        private TextView nameView;
        private ImageView downloadButton;
        private ProgressCircleView progressView;
        private Context context;
        /**
         * Created once per holder and re-registered on each bind so progress reaches the row
         * showing that item.
         */
        private DownloadListener downloadListener;

        public TypefaceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text);
            downloadButton = itemView.findViewById(R.id.download_button);
            progressView = itemView.findViewById(R.id.download_progress);
            context = nameView.getContext();
            // The tag holds the TextTypeface set in bind; the button hides at once and the
            // progress circle shows before any callback arrives.
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextTypeface textTypeface = (TextTypeface) v.getTag();
                    ResourceDownloader.getInstance().startTextDownload(textTypeface, null);
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                }
            });
            downloadListener = createDownloadListener();
        }

        /**
         * The click listener is set on every bind, and the item view's tag carries the typeface so
         * the outer listener can read it from the clicked view.
         */
        public void bind(TypefaceCacheManager cacheManager, TextTypeface typeface, OnClickListener clickListener) {
            itemView.setTag(typeface);
            downloadButton.setTag(typeface);
            // The tag lets the cache manager check that the view still shows this typeface
            nameView.setTag(typeface.getPackageName());
            itemView.setOnClickListener(clickListener);

            // Rows not downloaded always start with the button showing; a running download
            // switches back to progress on its next callback.
            if (typeface.isDownload()) {
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
            // Runs after the name tag is set, because the cache manager's target only accepts a
            // typeface whose key equals that tag.
            cacheManager.loadTypeface(nameView, typeface);
            // Removing before adding moves the one listener to the new item instead of registering
            // it twice.
            ResourceDownloader.getInstance().removeListener(downloadListener);
            ResourceDownloader.getInstance().addListener(typeface.getResType(), typeface.getDownloadUrl(),
                    typeface.getPackageName(), downloadListener);
        }

        public void highlightText() {
            nameView.setTextColor(context.getResources().getColor(R.color.edit_text_typeface_selected_color));
        }

        public void resetTextColor() {
            nameView.setTextColor(context.getResources().getColor(R.color.edit_text_typeface_unselected_color));
        }

        /**
         * Requires the adapter's Context to be an Activity, since the view context is cast to
         * Activity here.
         */
        public final DownloadListener createDownloadListener() {
            return new ActivityDownloadListener((Activity) context) {

                @Override
                public void onProgress(BaseDownloadTask baseDownloadTask, int percent) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(percent);
                }

                @Override
                public void onCompleted(BaseDownloadTask task) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    // Resets progress to 0 and brings the button back so the download can be
                    // retried.
                    downloadButton.setVisibility(View.VISIBLE);
                    progressView.setProgress(0);
                    progressView.setVisibility(View.GONE);
                }
            };
        }

    }

}
