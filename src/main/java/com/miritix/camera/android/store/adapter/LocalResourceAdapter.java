/*
 * Base adapter for editable lists of locally installed resources, with drag reordering, multiple
 * selection and deletion after confirmation. Subclasses supply the binding and refreshData,
 * deleteItems and onItemSwapped. This class swaps list entries on onItemMove, tracks the
 * selection, and raises the modified and deleted flags. The delete path shows a confirmation
 * dialog, then a progress dialog around the subclass's deleteItems. A bitmap cache of up to 50
 * entries, evicted by least recent use, is kept for subclasses and can be cleared to free memory.
 */
package com.miritix.camera.android.store.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.android.store.LocalResourceActivity;
import com.miritix.camera.android.store.util.ItemMoveListener;
import com.miritix.camera.android.store.view.MyBaseLocalView;
import com.miritix.camera.android.util.DialogUtils;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 在这个Adapter里面处理的两种情况
 * 1.拖动变化了某一个元素的位置，此时调用onItemSwapped()方法(各个Adapter独自实现)
 * 2.删除了某一个元素，调用deleteItems()
 */
public abstract class LocalResourceAdapter<E> extends RecyclerView.Adapter implements ItemMoveListener {

    // 资源列表
    ArrayList<E> items;

    // Activity
    LocalResourceActivity activity;

    /**
     * Items the user has picked for deletion; selectAll copies the whole list into it.
     */
    ArrayList<E> selectedItems;

    /**
     * Created on first use and shown again for later deletes.
     */
    AlertDialog deleteDialog;
    ProgressDialog progressDialog;

    /**
     * Boolean wrappers starting at false: modified is set by drags and read through getModified,
     * and deleted is set by a confirmed delete.
     */
    Boolean deleted = false;
    Boolean modified = false;

    /**
     * Must be set through setLocalView before selectAll runs, because selectAll dereferences it.
     */
    MyBaseLocalView localView;

    // 资源缓存
    LinkedHashMap<String, RoundedBitmapDrawable> bitmapCache;

    /**
     * 构造器
     */
    public LocalResourceAdapter(Context activity, ArrayList<E> items) {
        this.activity = (LocalResourceActivity) activity;
        this.items = items;
        this.selectedItems = new ArrayList<>();
        /* 最多缓存50张图片 */
        this.bitmapCache = new LinkedHashMap<String, RoundedBitmapDrawable>(50, 0.5f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, RoundedBitmapDrawable> eldest) {
                // When a put takes the size to 51, the least recently used entry is evicted, which
                // caps the cache at 50.
                if (size() > 50) {
                    return true;
                }
                return super.removeEldestEntry(eldest);
            }
        };
    }

    public void setLocalView(MyBaseLocalView view) {
        localView = view;
    }


    // 列表项ViewHolder
    public class LocalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public ImageView icon;
        public TextView nameText;
        public ImageView vipMask;
        public ImageView selectImage;

        public LocalViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.local_icon);
            vipMask = itemView.findViewById(R.id.vip_mask);
            nameText = (TextView) itemView.findViewById(R.id.local_name);
            selectImage = (ImageView) itemView.findViewById(R.id.local_select_img);
            rootLayout = itemView.findViewById(R.id.item_root_layout);
        }
    }


    /**
     * 以下方法由子类实现
     */
    public abstract void refreshData();

    public abstract void deleteItems();

    public abstract void onItemSwapped(int fromPos, int toPos);

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The backing list is swapped before notifyItemMoved so that the RecyclerView and the data
        // agree; onItemSwapped then lets the subclass react to the new order.
        java.util.Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        onItemSwapped(fromPosition, toPosition);
        modified = true;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // A null list leaves everything untouched. The local view receives whether anything ended
        // up selected, which is false when the list is empty.
        if (items != null) {
            selectedItems.clear();
            selectedItems.addAll(items);
            localView.resetDeleteBtnBg(selectedItems.size() > 0);
            notifyDataSetChanged();
        }
    }


    /**
     * 清空选择
     */
    public void clearSelection() {
        // An empty selection skips the redraw.
        if (selectedItems.size() > 0) {
            selectedItems.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * 删除选中的资源，先弹出确认框
     */
    public void deleteSelected() {
        // An empty selection shows no dialog.
        if (selectedItems.size() > 0) {
            showDeleteDialog();
        }
    }


    /**
     * 删除dialog显示
     */
    public void showDeleteDialog() {
        // 弹出确定删除的dialog
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion runs synchronously between showing and dismissing the progress
                    // dialog, so deleted is set before that dialog closes.
                    showProgressDialog();
                    deleteItems();
                    deleted = true;
                    dismissProgress();
                }
            });
            builder.setMessage(R.string.local_delete_tip);
            deleteDialog = builder.create();
            deleteDialog.setCancelable(true);
            // Back cancels the dialog, but touches outside it do not.
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            deleteDialog.show();
        }
    }

    /**
     * 展示Progress
     */
    private void showProgressDialog() {
        // The first call obtains the dialog from DialogUtils with both flags false; later calls
        // show the same instance again.
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(activity, false, false);
        } else {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        // Needs showProgressDialog to have run first, since progressDialog starts as null.
        progressDialog.dismiss();
    }

    public Boolean getModified() {
        return modified;
    }

    /**
     * 清理缓存，减少内存占用
     */
    public void clearCache() {
        bitmapCache.clear();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout, whatever its viewType.
        View v = LayoutInflater.from(activity).inflate(R.layout.local_resource_adapter_layout, parent, false);
        LocalViewHolder holder = new LocalViewHolder(v);
        return holder;
    }
}
