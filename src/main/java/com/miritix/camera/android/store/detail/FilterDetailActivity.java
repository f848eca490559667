/*
 * Lists the filters of one store type. The bean list and the StoreTypeBean arrive through the
 * intent. The title is set from the type's name, and the beans are handed to FilterDetailAdapter
 * in a vertical RecyclerView. The entrance value read from the intent is held with a getter and
 * setter. When the screen is destroyed, the ResourceDownloader singleton is asked to drop
 * listeners tied to this activity.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.store.adapter.FilterDetailAdapter;

import java.util.ArrayList;

import com.sq.magic.camera.R;

public class FilterDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TYPE_DATA = "type_datas";
    public static final String EXTRA_TYPE_BEAN = "type_bean";
    public ArrayList<DbStoreBean> beans;
    public RecyclerView recyclerView;
    public TextView titleView;
    public int entrance;

    public StoreTypeBean typeBean;
    /**
     * Both the list and the type are put in the intent as Serializable extras, so every
     * DbStoreBean in the list travels as a copy.
     */
    public static void startActivityForResult(Activity context, ArrayList<DbStoreBean> beans, StoreTypeBean type,int entrance, int requestCode) {
        Intent intent = new Intent(context, FilterDetailActivity.class);
        intent.putExtra(EXTRA_TYPE_DATA, beans);
        intent.putExtra(EXTRA_TYPE_BEAN,type);
        intent.putExtra("extra_entrance",entrance);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sq.magic.camera.R.layout.filter_detail_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast: the extra is assumed to be the ArrayList put in by
            // startActivityForResult.
            beans = (ArrayList<DbStoreBean>) getIntent().getSerializableExtra(EXTRA_TYPE_DATA);
            entrance = intent.getIntExtra("extra_entrance",0);
            typeBean = (StoreTypeBean) getIntent().getSerializableExtra(EXTRA_TYPE_BEAN);
            // A missing or empty list, or a missing type, closes the screen, since there is nothing to show.
            if (beans == null ||beans.size() == 0 || typeBean == null) {
                finish();
                return;
            }
        }

        // The views must be looked up first, because setupContent writes to titleView and
        // recyclerView.
        findViews();
        setupContent();
    }

    public final void setupContent(){
        titleView.setText(typeBean.getName());
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        FilterDetailAdapter adapter = new FilterDetailAdapter(this,beans,typeBean);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Overwrites the entrance value read from the intent.
     */
    public void setStoreEntrance(int entrance) {
        this.entrance = entrance;
    }

    public int getStoreEntrance() {
        return entrance;
    }

    public final void findViews(){
        findViewById(R.id.back).setOnClickListener(this);
        titleView = findViewById(com.sq.magic.camera.R.id.type_name);
        recyclerView = findViewById(com.sq.magic.camera.R.id.recylerview);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.back)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any listeners tied to this activity would otherwise stay with the shared downloader
        // after the screen is gone.
        ResourceDownloader.getInstance().removeListenersOf(this);
    }
}
