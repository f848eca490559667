/*
 * Room DAO for tb_typeface rows, mirroring the templet DAO: an ordered lookup by resource type, a
 * bulk replace-insert, an update and a delete by package name.
 */
package com.miritix.camera.android.database.text;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

@Dao
public interface TypefaceDao {

    @Query("SELECT * FROM tb_typeface WHERE res_type = :resourceType ORDER BY order_index ASC")
    List<TextTypeface> queryByResType(ResourceType resourceType);

    /**
     * A row that clashes on the unique package_name index is replaced rather than failing, so a
     * repeat typeface load overwrites existing entries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTypefaces(List<TextTypeface> typefaces);

    @Update(onConflict = OnConflictStrategy.ROLLBACK)
    void updateTypeface(TextTypeface typeface);

    @Query("DELETE FROM tb_typeface WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);

}
