/*
 * Declares the live filter table operations: all rows ordered by order_index, lookup or delete by
 * package name, and insert or update with REPLACE conflict handling, each implemented by
 * LiveFilterDaoImpl.
 */
package com.miritix.camera.android.database.livefilter;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface LiveFilterDao {
    @Query("select * FROM tb_live_filter ORDER BY order_index")
    List<LiveFilterBean> getAllFilters();

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateFilter(LiveFilterBean bean);

    @Query("DELETE FROM tb_live_filter WHERE packageName = :packageName")
    void deleteByPackageName(String packageName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LiveFilterBean> filterList);

    /**
     * Yields null when no row matches; the unique index allows at most one.
     */
    @Query("select * FROM tb_live_filter where packageName = :packageName")
    LiveFilterBean getByPackageName(String packageName);
}
