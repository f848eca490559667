/*
 * Room data-access interface for the tb_sticker table. Reads filter on type, res_type and the
 * download flag and sort by order_index. Inserts replace any row that clashes on the unique
 * package_name index or the primary key, while updates roll back on conflict. Because package_name
 * is unique, the package-name methods touch at most one row.
 */
package com.miritix.camera.android.database.sticker;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

@Dao
public interface StickerDao {

    /**
     * Smallest order_index over all rows, whatever their type or download state; the list queries
     * here sort ascending on this column.
     */
    @Query("select MIN(order_index) FROM tb_sticker")
    int getMinOrderIndex();

    /**
     * res_type is compared with the stored integer 1, not with a ResourceType argument as in
     * findByResTypeAndDownloaded.
     */
    @Query("select * FROM tb_sticker WHERE type = :type AND res_type = 1 AND is_download= :isDownload ORDER BY order_index")
    List<StickerEntity> findByTypeAndDownloaded(int type, boolean isDownload);

    /**
     * The enum argument is bound as its integer value, so it must match what
     * ResTypeConverter.toInt wrote.
     */
    @Query("SELECT * FROM tb_sticker WHERE res_type = :resourceType AND is_download = :isDownload ORDER BY order_index ASC")
    List<StickerEntity> findByResTypeAndDownloaded(ResourceType resourceType, boolean isDownload);

    @Query("SELECT * FROM tb_sticker")
    List<StickerEntity> queryAll();

    @Query("SELECT * FROM tb_sticker WHERE is_download = 1 ORDER BY order_index ASC")
    List<StickerEntity> findDownloaded();

    /**
     * REPLACE deletes a row that clashes on package_name before inserting, so the re-added sticker
     * takes a new _id when rowId is 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<StickerEntity> topicEntities);

    /**
     * Returns the SQLite row id of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(StickerEntity topicEntities);

    /**
     * Matches the row by its _id primary key; a conflict, such as a package_name already used by
     * another row, rolls the transaction back.
     */
    @Update(onConflict = OnConflictStrategy.ROLLBACK)
    void update(StickerEntity topicEntities);

    @Update(onConflict = OnConflictStrategy.ROLLBACK)
    void updateAll(StickerEntity... StickerEntities);

    @Delete
    void delete(StickerEntity StickerEntity);

    @Query("DELETE FROM tb_sticker WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);

    /**
     * Sets watch_video_time only on the row with this package name; no row changes if none
     * matches.
     */
    @Query("UPDATE tb_sticker SET watch_video_time = :time WHERE package_name = :packageName")
    void updateWatchVideoTime(String time, String packageName);

    /**
     * Returns null when no row has this package name.
     */
    @Query("select * FROM tb_sticker where package_name = :packageName")
    StickerEntity findByPackageName(String packageName);
}
