/*
 * Declares the Room operations on tb_store_type that StoreTypeDaoImpl implements. They are three
 * replacing inserts, one update, and reads and deletes filtered by resource type and optionally
 * server id. A last query returns the largest order index in the table.
 */
package com.miritix.camera.android.database.type;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

/**
 * REPLACE also applies to the unique (server_id, res_type) index. A bean that repeats a stored
 * pair removes that row and is inserted in its place.
 */
@Dao
public interface StoreTypeDao {

    /**
     * 插入多条数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(StoreTypeBean... typeBeans);

    /**
     * 插入数据, 并返回主键id
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertAndReturnId(StoreTypeBean stickerTypeBean);

    /**
     * 插入list集合
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<StoreTypeBean> typeBeans);


    /**
     * Matches the row by _id, so the bean must carry the key it was stored with. ROLLBACK undoes
     * the whole enclosing transaction if a constraint fails, for example a server id and type pair
     * another row already holds.
     */
    @Update(onConflict = OnConflictStrategy.ROLLBACK)
    void update(StoreTypeBean bean);
    /**
     * 通过类型，查询所有对应的表
     */
    @Query("SELECT * FROM tb_store_type WHERE res_type = :resourceType ORDER BY order_index ASC")
    List<StoreTypeBean> queryByResType(ResourceType resourceType);

    /**
     * 通过类型和服务器id查询所有对应的表
     */
    @Query("SELECT * FROM tb_store_type WHERE server_id = :serverId AND res_type = :resourceType ORDER BY order_index ASC")
    List<StoreTypeBean> queryByServerIdAndResType(int serverId, ResourceType resourceType);

    /**
     * 通过类型，删除所有资源
     */
    @Query("DELETE FROM tb_store_type WHERE res_type = :resourceType")
    void deleteByResType(ResourceType resourceType);

    /**
     * 通过服务器ID和资源类型，删除资源
     */
    @Query("DELETE FROM tb_store_type WHERE server_id = :serverId AND res_type = :resourceType")
    void deleteByServerIdAndResType(int serverId, ResourceType resourceType);
    /**
     * 获取资源表中最大的排序值
     */
    @Query("select MAX(order_index) FROM tb_store_type")
    int getMaxOrderIndex();
}
