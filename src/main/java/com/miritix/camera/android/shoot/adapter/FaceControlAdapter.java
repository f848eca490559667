/*
 * Lists BeautyParam items as icon-and-name cells with one selected entry, which gets a tinted icon
 * and a purple label while the rest are tinted black with grey text. A tap on a new cell passes
 * its BeautyParam to the listener, then stores the position and rebinds every row. A tap on the
 * already selected cell does nothing. setItems replaces the list and resets the selection to the
 * first item.
 */
package com.miritix.camera.android.shoot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.shoot.bean.BeautyParam;
import com.miritix.camera.android.shoot.utils.DisplayUtil;
import com.sq.magic.camera.R;

import java.util.List;

public class FaceControlAdapter extends RecyclerView.Adapter<FaceControlAdapter.FaceViewHolder>{

    private Context context;
    /**
     * Position of the highlighted cell. It starts at 0, so the first item shows as selected before
     * any tap, though the listener is not called for it.
     */
    private int selectedIndex = 0;
    private FaceSelectListener listener;
    private List<BeautyParam> items;

    public FaceControlAdapter(Context context, List<BeautyParam> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public FaceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.face_control_face_item, viewGroup, false);
        return new FaceViewHolder(view);
    }

    public void setItems(List<BeautyParam> items) {
        this.items = items;
        // The old index may not exist or may mean something else in the new list, so the selection
        // goes back to the first entry.
        this.selectedIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FaceViewHolder holder, final int position) {
        final BeautyParam beauty = items.get(position);
        holder.icon.setImageResource(beauty.getIcon());
        holder.nameText.setText(beauty.getName());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-tapping the current cell returns early so the listener is not told again
                // about an item it already has.
                if(selectedIndex == position) {
                    return;
                }
                if(listener != null) {
                    listener.onItemSelected(beauty);
                }
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        if(selectedIndex == position) {
            // The tint is applied after the plain icon set above, so every bind ends with the icon
            // recoloured for its selected or unselected state.
            DisplayUtil.tintImage(beauty.getIcon(), R.color.icon_selector_tint, holder.icon, context);
            holder.nameText.setTextColor(Color.parseColor("#7735FF"));
        } else {
            DisplayUtil.tintImage(beauty.getIcon(), R.color.icon_black, holder.icon, context);
            holder.nameText.setTextColor(Color.parseColor("#FFA8A8A8"));
        }
    }

    public class FaceViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public TextView nameText;
        public ConstraintLayout layout;

        public FaceViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.face_beauty_iv);
            nameText = itemView.findViewById(R.id.face_beauty_name);
            layout = itemView.findViewById(R.id.face_control_layout);
        }
    }

    public interface FaceSelectListener{
        void onItemSelected(BeautyParam beauty);
    }

    public void setListener(FaceSelectListener listener) {
        this.listener = listener;
    }
}
