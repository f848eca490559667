/*
 * Runs the cut-out queries by hand against the RoomDatabase it is given. insertAll binds each bean
 * into one prepared INSERT OR REPLACE inside a transaction. queryByType binds the tab text into a
 * pooled query and copies every cursor row back into a new CutoutBean. Both directions must keep
 * the column order and conversions of CutoutBean and the tb_cutout table in step.
 */
package com.miritix.camera.android.database.cutout;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.miritix.camera.android.database.IntArrayConverter;
import com.miritix.camera.android.database.sticker.ResTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class CutoutDaoImpl implements CutoutDao {
    public final RoomDatabase __db;

    /**
     * Compiles the insert statement once and reuses it for every bean in a batch.
     */
    public final EntityInsertionAdapter<CutoutBean> __insertionAdapterOfCutoutBean;

    public CutoutDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCutoutBean = new EntityInsertionAdapter<CutoutBean>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns the default id 0 into NULL, so a new bean gets an
                // autoincrement id while a bean read back with its id replaces that same row. OR
                // REPLACE also replaces a row whose package_name matches, through the unique
                // index.
                return "INSERT OR REPLACE INTO `tb_cutout`(`_id`,`name`,`package_name`,`zip_path`,`icon_path`,`download_url`,`operation_photo_path`,`is_vip_resource`,`is_new`,`type`,`store_type`,`lock_status`,`is_download`,`need_pay`,`res_type`,`order_index`,`page_index`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CutoutBean value) {
                // Parameters are bound by position and must follow the column list in createQuery;
                // booleans go in as 1 or 0.
                stmt.bindLong(1, value.id);
                bindString(stmt, 2, value.name);
                bindString(stmt, 3, value.packageName);
                bindString(stmt, 4, value.zipPath);
                bindString(stmt, 5, value.iconPath);
                bindString(stmt, 6, value.downloadUrl);
                bindString(stmt, 7, value.operationPhotoPath);
                stmt.bindLong(8, value.vipResource ? 1 : 0);
                stmt.bindLong(9, value.isNew ? 1 : 0);
                stmt.bindLong(10, value.type);
                // Bound as text through IntArrayConverter, the same form that queryByType matches
                // with LIKE.
                bindString(stmt, 11, IntArrayConverter.fromIntArray(value.storeType));
                stmt.bindLong(12, value.lock ? 1 : 0);
                stmt.bindLong(13, value.download ? 1 : 0);
                stmt.bindLong(14, value.needPay ? 1 : 0);
                stmt.bindLong(15, ResTypeConverter.toInt(value.resType));
                stmt.bindLong(16, value.orderIndex);
                stmt.bindLong(17, value.pageIndex);
            }
        };
    }

    /**
     * SQLite statements take NULL through bindNull rather than bindString, so every nullable text
     * column passes through here.
     */
    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertAll(List<CutoutBean> beans) {
        // One transaction covers the whole list: either all beans are written or, if one fails,
        // none are.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCutoutBean.insert(beans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<CutoutBean> queryByType(String storeType) {
        final String _sql = "SELECT * FROM tb_cutout WHERE store_type LIKE '%' || ? || '%' ORDER BY order_index ASC";
        // Takes a statement with one argument from Room's shared pool; it must be released
        // afterwards, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null tab makes the concatenated pattern NULL, and LIKE against NULL matches no row, so
        // the result is an empty list.
        if (storeType == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, storeType);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // The list is presized from the cursor's row count, so it does not grow while rows are
            // added.
            final List<CutoutBean> _result = new ArrayList<CutoutBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CutoutBean _item = new CutoutBean();
                // Each column index is looked up by name for every row; getColumnIndexOrThrow
                // throws if the table lacks that column.
                _item.id = _cursor.getInt(_cursor.getColumnIndexOrThrow("_id"));
                _item.name = _cursor.getString(_cursor.getColumnIndexOrThrow("name"));
                _item.packageName = _cursor.getString(_cursor.getColumnIndexOrThrow("package_name"));
                _item.zipPath = _cursor.getString(_cursor.getColumnIndexOrThrow("zip_path"));
                _item.iconPath = _cursor.getString(_cursor.getColumnIndexOrThrow("icon_path"));
                _item.downloadUrl = _cursor.getString(_cursor.getColumnIndexOrThrow("download_url"));
                _item.operationPhotoPath = _cursor.getString(_cursor.getColumnIndexOrThrow("operation_photo_path"));
                _item.vipResource = _cursor.getInt(_cursor.getColumnIndexOrThrow("is_vip_resource")) != 0;
                _item.isNew = _cursor.getInt(_cursor.getColumnIndexOrThrow("is_new")) != 0;
                _item.type = _cursor.getInt(_cursor.getColumnIndexOrThrow("type"));
                _item.storeType = IntArrayConverter.toIntArray(_cursor.getString(_cursor.getColumnIndexOrThrow("store_type")));
                _item.lock = _cursor.getInt(_cursor.getColumnIndexOrThrow("lock_status")) != 0;
                _item.download = _cursor.getInt(_cursor.getColumnIndexOrThrow("is_download")) != 0;
                _item.needPay = _cursor.getInt(_cursor.getColumnIndexOrThrow("need_pay")) != 0;
                _item.resType = ResTypeConverter.fromInt(_cursor.getInt(_cursor.getColumnIndexOrThrow("res_type")));
                _item.orderIndex = _cursor.getInt(_cursor.getColumnIndexOrThrow("order_index"));
                _item.pageIndex = _cursor.getInt(_cursor.getColumnIndexOrThrow("page_index"));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when a read throws, so the pool
            // always gets its statement back.
            _cursor.close();
            _statement.release();
        }
    }
}
