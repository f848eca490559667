package com.miritix.camera.android.database.arsticker;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * ArStickerBean操作数据库的类
 */
@Dao
public interface ArStickerDao {

    /**
     * 插入数据，如果出现主键冲突，就替换这条数据
     *
     * @param feSticker 贴纸的实体类
     * @return long
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ArStickerBean feSticker);

    /**
     * 插入数据，如果出现主键冲突，就替换这条数据
     *
     * @param feStickerList 装有贴纸bean实体类的集合
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ArStickerBean> feStickerList);

    /**
     * 删除数据，如果数据库没查到这条记录，就不删除任何内容
     *
     * @param feSticker 贴纸的实体类
     */
    @Delete
    void delete(ArStickerBean feSticker);

    /**
     * 根据包名查询贴纸
     *
     * @param stickerPageName stickerPageName
     * @return ArStickerBean
     */
    @Query("select * FROM tb_arsticker where package_name = :stickerPageName")
    ArStickerBean getByPackageName(String stickerPageName);

    /**
     * 根据包名删除贴纸
     *
     * @param packageName packageName
     */
    @Query("DELETE FROM tb_arsticker WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);

    /**
     * 更新数据
     *
     * @param feSticker 贴纸的实体类
     */
    @Update(onConflict = OnConflictStrategy.ROLLBACK)
    void update(ArStickerBean feSticker);

    /**
     * 更新数据
     *
     * @param stickers stickers
     */
    @Update(onConflict = OnConflictStrategy.ROLLBACK)
    void updateAll(ArStickerBean... stickers);

    /**
     * 根据包名更新watch_video_time字段
     *
     * @param time        time
     * @param packageName packageName
     */
    @Query("UPDATE tb_arsticker SET watch_video_time = :time WHERE package_name = :packageName")
    void updateWatchVideoTime(String time, String packageName);

    /**
     * 获取最小的order_index
     *
     * @return int
     */
    @Query("select MIN(order_index) FROM tb_arsticker")
    int getMinOrderIndex();

    /**
     * 根据isdownload字段，获取对应的贴纸信息，并根据order_Index由小到大排序
     *
     * @param isDownload isDownload
     * @return List<ArStickerBean>
     */
    @Query("SELECT * FROM tb_arsticker WHERE is_download = :isDownload ORDER BY order_index ASC")
    List<ArStickerBean> getStickersByDownload(boolean isDownload);

    /**
     * 获取type为2且已下载的贴纸，按order_index排序
     *
     * @return List<ArStickerBean>
     */
    @Query("select * FROM tb_arsticker WHERE type = 2  AND is_download = 1 ORDER BY order_index")
    List<ArStickerBean> getDownloadedType2Stickers();

    @Query("SELECT * FROM tb_arsticker")
    List<ArStickerBean> queryAll();
}
