/*
 * Shows the hair colours as a horizontal list and reports the user's pick to a HairColorListener.
 * Row 0 is an extra "original" entry put in front of the given colours, so adapter row n holds
 * colour n-1. selectedPos holds the chosen row, and pendingPos holds the one before it, so a click
 * only rebinds those two rows. Rows after 1 need VIP. As a VipSubscribeListener, the adapter
 * rebinds everything after a subscription so the PRO badges go away.
 */
package com.miritix.camera.android.edit.beauty.hair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.edit.beauty.hair.bean.HairColor;
import com.miritix.camera.android.edit.beauty.hair.utils.HairColorListener;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.vip.util.VipSubscribeListener;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;

public class HairAdapter extends RecyclerView.Adapter implements VipSubscribeListener {

    /**
     * Starts on row 1, the first real colour, not the original row.
     */
    private int selectedPos = 1;
    /**
     * Previous selection, kept only so refreshSelectedItems can rebind it. It is -1 until the
     * first click and again after release.
     */
    private int pendingPos = -1;
    private ArrayList<HairColor> items;
    private Context context;
    private HairColorListener hairSelectListener;

    //原图
    private HairColor originalItem = new HairColor(-1, -1);

    public HairAdapter(Context context, ArrayList<HairColor> items) {
        this.context = context;
        // The adapter fills its own list so the original row can be put first without changing the
        // caller's list. A null argument leaves it empty.
        this.items = new ArrayList<>();
        setItems(items);
    }

    public void registerVip() {
        VipUtil.addListener(this);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_hair_list, parent, false);
        return new HairViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HairViewHolder viewHolder = (HairViewHolder) holder;
        final HairColor item = items.get(position);
        viewHolder.imageLayout.setVisibility(View.VISIBLE);
        viewHolder.originalLayout.setVisibility(View.GONE);
        // Row 0 shows the original-image tile instead of a colour icon. Every row first gets the
        // colour layout back, because holders are recycled.
        if (position == 0) {
            viewHolder.originalImage.setBackgroundResource(R.drawable.filter_item_no_select_original_cornor_bg);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.originalLayout.setVisibility(View.VISIBLE);
        }
        Bitmap scaledBitmap = BitmapFactory.decodeResource(context.getResources(), item.getIconRes());
        RoundedBitmapDrawable roundBitmap = createRoundBitmap(scaledBitmap);
        viewHolder.hairIcon.setImageDrawable(roundBitmap);

        viewHolder.itemRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing and sends no event.
                if (position == selectedPos) {
                    return;
                }
                EventTracker.trackEventLabel(context, "HairPositionClick", "" + position);
                // Non-VIP users may pick only rows 0 and 1. For example, tapping row 3 opens the
                // subscribe screen and leaves the selection unchanged.
                if (!VipUtil.isVip() && position > 1) {
                    SubscribeActivity.startActivity(context, 17);
                    return;
                }
                pendingPos = selectedPos;
                selectedPos = position;
                if (hairSelectListener != null) {
                    // The original row is reported as null, and any other row as its item. Because
                    // of the offset, row 2 gives the provider's colour at index 1.
                    if (selectedPos == 0) {
                        hairSelectListener.onHairColorSelected(null);
                    } else {
                        hairSelectListener.onHairColorSelected(items.get(selectedPos));
                    }
                }

                refreshSelectedItems();
            }
        });

        // While the original row is selected, no row shows the check mark, and the original tile
        // switches to its selected background.
        if (selectedPos == 0) {
            viewHolder.selectIcon.setVisibility(View.GONE);
            viewHolder.originalImage.setBackgroundResource(R.drawable.filter_item_select_original_cornor_bg);
        } else {
            viewHolder.selectIcon.setVisibility(position == selectedPos ? View.VISIBLE : View.GONE);
        }

        //原色没有PRO
        if (VipUtil.isVip()) {
            viewHolder.proIcon.setVisibility(View.GONE);
        } else {
            // Non-VIP users see the PRO badge on rows after 1, matching the tap check above.
            viewHolder.proIcon.setVisibility(position <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void subSuccess() {
        // Called after a subscription succeeds, so every row rebinds with the badges hidden and is
        // tappable again.
        notifyDataSetChanged();
    }

    private class HairViewHolder extends RecyclerView.ViewHolder {

        private ImageView hairIcon;
        private ImageView originalImage;
        private ImageView selectIcon;
        private final RelativeLayout imageLayout;
        private final RelativeLayout originalLayout;
        private final RelativeLayout itemRootLayout;
        private ImageView proIcon;

        HairViewHolder(View itemView) {
            super(itemView);
            hairIcon = itemView.findViewById(R.id.hair_icon);
            originalImage = itemView.findViewById(R.id.original_image);
            selectIcon = itemView.findViewById(R.id.hair_select_icon);
            originalLayout = itemView.findViewById(R.id.original_layout);
            imageLayout = itemView.findViewById(R.id.image_layout);
            itemRootLayout = itemView.findViewById(R.id.hair_item_root_layout);
            proIcon = itemView.findViewById(R.id.hair_icon_pro);
        }
    }

    private void setItems(ArrayList<HairColor> items) {
        if (items != null) {
            this.items.clear();
            this.items.add(originalItem);
            this.items.addAll(items);
        }
    }

    /**
     * Puts the selection back on row 1 and unregisters from VIP updates. registerVip must be
     * called again before subscription changes are seen.
     */
    public void release() {
        selectedPos = 1;
        pendingPos = -1;
        VipUtil.removeListener(this);
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    private void refreshSelectedItems() {
        // Only the old and new selected rows are rebound.
        notifyItemChanged(pendingPos);
        notifyItemChanged(selectedPos);
    }

    public RoundedBitmapDrawable createRoundBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // The 5 dp radius is converted to pixels for the current screen density.
        drawable.setCornerRadius(DensityUtil.dpToPx(context, 5.0F));
        drawable.setAntiAlias(true);
        return drawable;
    }

    public void setHairSelectListener(HairColorListener hairSelectListener) {
        this.hairSelectListener = hairSelectListener;
    }

}
