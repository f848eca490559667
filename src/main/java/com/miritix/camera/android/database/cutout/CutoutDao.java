/*
 * Declares the two operations on tb_cutout, both implemented by CutoutDaoImpl. REPLACE makes
 * re-inserting a template with an existing package name overwrite its row through the unique
 * index.
 */
package com.miritix.camera.android.database.cutout;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface CutoutDao {

    /**
     * storeType is one tab in IntArrayConverter form, e.g. "|1|"; a row lists every tab it shows on.
     */
    @Query("SELECT * FROM tb_cutout WHERE store_type LIKE '%' || :storeType || '%' ORDER BY order_index ASC")
    List<CutoutBean> queryByType(String storeType);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CutoutBean> beans);
}
