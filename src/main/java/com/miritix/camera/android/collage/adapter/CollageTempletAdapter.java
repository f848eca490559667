/*
 * Feeds a RecyclerView with a list of collage layouts, drawing each one as a thumbnail in a
 * CollageTempletView and marking one position as selected. Each bound item view carries its
 * CollageLayout as its tag and shares one click listener, so that listener can read the tag to
 * learn which layout was tapped. Selection is kept only as an index; changing it refreshes the old
 * and new rows so their colours are redrawn.
 */
package com.miritix.camera.android.collage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.collage.entity.CollageLayout;
import com.miritix.camera.android.collage.view.CollageTempletView;
import com.sq.magic.camera.R;

import java.util.List;

public class CollageTempletAdapter extends RecyclerView.Adapter {
    public List<CollageLayout> items;
    public Context context;
    /**
     * Index of the highlighted row; it starts at 0, so the first layout shows as selected before
     * any call.
     */
    public int selectedPosition = 0;
    public View.OnClickListener clickListener;

    public CollageTempletAdapter(Context context, List<CollageLayout> list, View.OnClickListener clickListener) {
        this.context = context;
        items = list;
        this.clickListener = clickListener;
    }

    /**
     * The old position is notified before it is overwritten, so both the previously selected and
     * the newly selected rows get rebound; with pos equal to the current index the same row is
     * simply refreshed twice.
     */
    public void setSelectedPosition(int pos) {
        notifyItemChanged(selectedPosition);
        selectedPosition = pos;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TempletViewHolder vh = (TempletViewHolder) holder;
        CollageLayout layout = items.get(position);
        vh.bindTemplet(layout);
        // The tag lets the shared click listener map the tapped view back to its layout.
        holder.itemView.setTag(layout);
        holder.itemView.setOnClickListener(clickListener);

        if (selectedPosition == position) {
            vh.showSelected();
        } else {
            vh.showDefault();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so layout_ attributes on the item XML root are not applied
        // against the RecyclerView.
        View inflate = inflater.inflate(R.layout.collage_templet_item, null, false);
        return new TempletViewHolder(inflate);
    }


    /**
     * indexOf uses equals; a layout that is not in the list gives -1, which is stored as the
     * selection and matches no bound position, so no row is highlighted.
     */
    public void setSelectedItem(CollageLayout layout) {
        setSelectedPosition(items.indexOf(layout));
    }

    public static class TempletViewHolder extends RecyclerView.ViewHolder {
        public CollageTempletView templetView;


        public TempletViewHolder(@NonNull View itemView) {
            super(itemView);

            templetView = (CollageTempletView) itemView.findViewById(R.id.templet);
        }

        public void bindTemplet(CollageLayout layout) {
            // The colour is reset to black on every bind because views are recycled;
            // onBindViewHolder then recolours the selected row.
            templetView.setColor(Color.BLACK);
            templetView.setRoundRadius(templetView.getResources().getDimension(R.dimen.collage_templet_round_radius));
            templetView.setTemplet(layout);
        }

        public void showDefault() {
            templetView.setColor(Color.BLACK);
        }

        public void showSelected() {
            Resources resources = templetView.getResources();
            templetView.setColor(resources.getColor(R.color.colorAccent));
        }
    }
}
