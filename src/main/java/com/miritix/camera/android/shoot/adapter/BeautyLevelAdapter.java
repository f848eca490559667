/*
 * Shows a fixed row of six round beauty-level buttons: slot 0 is a clear icon with no text, and
 * slots 1 to 5 show their number. A tap reports the level to the listener and moves the red
 * highlight there, while setSelectedLevel moves it from outside without calling the listener.
 * Every change rebinds all rows so the old and new highlights both redraw.
 */
package com.miritix.camera.android.shoot.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.magic.camera.R;

public class BeautyLevelAdapter extends RecyclerView.Adapter<BeautyLevelAdapter.LevelViewHolder> {

    private Context context;
    private int selectedLevel = 0;
    private LevelSelectListener listener;

    public BeautyLevelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The count is fixed and the position is used directly as the level, so levels run 0
        // through 5.
        return 6;
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.beauty_level_item_background, viewGroup, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LevelViewHolder holder, final int position) {
        if(position == 0) {
            holder.icon.setImageResource(R.mipmap.paster_clear_icon);
            holder.levelText.setText("");
        } else {
            // Resource 0 clears any clear icon left from an earlier bind of this recycled holder.
            holder.icon.setImageResource(0);
            holder.levelText.setText(String.valueOf(position));
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection moves only when a listener is set; with none, a tap leaves the
                // highlight where it was.
                if(listener != null) {
                    listener.onLevelSelected(position);
                    selectedLevel = position;
                    notifyDataSetChanged();
                }
            }
        });
        // The background is recomputed on every bind because holders are reused across positions.
        if(selectedLevel == position) {
            holder.layout.setBackgroundResource(R.drawable.red_circle_background);
        } else {
            holder.layout.setBackgroundResource(R.drawable.gray_circle_background);
        }
    }

    public void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
        notifyDataSetChanged();
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout layout;
        public ImageView icon;
        public TextView levelText;
        public LevelViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.level_iv);
            levelText = itemView.findViewById(R.id.level_tv);
            layout = itemView.findViewById(R.id.level_layout);
        }
    }

    public interface LevelSelectListener{
        void onLevelSelected(int level);
    }

    public void setListener(LevelSelectListener listener) {
        this.listener = listener;
    }
}
