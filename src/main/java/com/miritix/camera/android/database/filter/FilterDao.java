/*
 * Declares the reads and writes on tb_filter that FilterDaoImpl carries out, with each write
 * running in its own transaction.
 */
package com.miritix.camera.android.database.filter;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface FilterDao {

    /**
     * REPLACE means a row sharing the id or the unique packageName is deleted and the new one
     * inserted in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(List<FilterBean> filters);

    @Delete
    public void delete(FilterBean filter);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(FilterBean filter);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public void update(FilterBean filter);

    @Update
    public void updateAll(FilterBean... filter);

    /**
     * Only rows with is_download set, sorted by order_index ascending.
     */
    @Query("select * FROM tb_filter WHERE is_download= 1 ORDER BY order_index")
    public List<FilterBean> getDownloadedFilters();

    @Query("select * FROM tb_filter WHERE type = 2 AND is_download= 1 ORDER BY order_index")
    public List<FilterBean> getDownloadedTypeTwo();

    @Query("SELECT * FROM tb_filter")
    public List<FilterBean> queryAll();


    /**
     * At most one row can match, as packageName is unique; null comes back when none does.
     */
    @Query("select * FROM tb_filter where packageName = :packageName")
    public FilterBean findByPackageName(String packageName);

    /**
     * The smallest order_index in the table, whether downloaded or not.
     */
    @Query("select MIN(order_index) FROM tb_filter")
    public int getMinOrderIndex();

    @Query("DELETE FROM tb_filter WHERE packageName = :packageName")
    public void deleteByPackageName(String packageName);

    @Query("UPDATE tb_filter SET watch_video_time = :time WHERE packageName = :packageName")
    public void updateWatchVideoTime(String time, String packageName);

}
