/*
 * Room data access for tb_store: a bulk insert that replaces on conflict, plus a delete and an
 * ordered query, both by resource type.
 */
package com.miritix.camera.android.database.store;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

/**
 * REPLACE conflicts are decided only by the _id primary key, because the package_name index is not
 * unique.
 */
@Dao
public interface StoreDao {
    /**
     * 插入数据，如果表中的记录存在，则替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStoreBeans(List<DbStoreBean> beans);

    @Query("DELETE FROM tb_store WHERE res_type = :type")
    void deleteByResType(ResourceType type);

    /**
     * Rows are returned sorted by order_index ascending; rows with equal order_index come back in
     * no fixed order.
     */
    @Query("select * FROM tb_store WHERE res_type = :type " +
            "ORDER BY order_index ASC")
    List<DbStoreBean> queryByResType(ResourceType type);

}
