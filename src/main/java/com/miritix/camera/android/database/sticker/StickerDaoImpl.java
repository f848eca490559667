/*
 * Maps StickerEntity objects to rows of tb_sticker and back through hand-written Room calls.
 * Writes go through three adapters built in the constructor. Insert and update share bindColumns,
 * so both fill the same fourteen positions in COLUMNS order. queryList turns any full-row SELECT
 * over the table into entities and then frees its statement. Every write runs in its own __db
 * transaction, and the two shared statements are acquired before that transaction and released
 * after it. Booleans are stored as 0 or 1, and the resource type is stored as the int from
 * ResTypeConverter in both directions.
 */
package com.miritix.camera.android.database.sticker;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.ArrayList;
import java.util.List;

public class StickerDaoImpl implements StickerDao {
    /**
     * This order fixes placeholders 1 to 14 in the insert SQL and in bindColumns. The update SQL
     * repeats the same order by hand, so a column change must touch all three.
     */
    private static final String COLUMNS = "`_id`,`type`,`name`,`package_name`,`res_type`,`order_index`,`is_vip_resource`,`is_new`,`lock_status`,`is_download`,`download_url`,`zip_path`,`need_pay`,`watch_video_time`";

    /**
     * Every query, transaction and compiled statement in this class runs against this database.
     */
    public final RoomDatabase __db;

    /**
     * Backs both insert and insertAll. Because its SQL is INSERT OR REPLACE, an entity whose row
     * id matches an existing row overwrites that row instead of failing.
     */
    public final EntityInsertionAdapter<StickerEntity> __insertionAdapterOfStickerEntity;

    public final EntityDeletionOrUpdateAdapter<StickerEntity> __deletionAdapterOfStickerEntity;

    public final EntityDeletionOrUpdateAdapter<StickerEntity> __updateAdapterOfStickerEntity;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    public final SharedSQLiteStatement __preparedStmtOfUpdateWatchVideoTime;

    public StickerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStickerEntity = new EntityInsertionAdapter<StickerEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a row id of 0 into NULL, so an entity that never got an id
                // does not write the literal 0 into _id.
                return "INSERT OR REPLACE INTO `tb_sticker`(" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
                bindColumns(stmt, value);
            }
        };
        this.__deletionAdapterOfStickerEntity = new EntityDeletionOrUpdateAdapter<StickerEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tb_sticker` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
                // Only the row id takes part in a delete. An entity with row id 9 removes row 9
                // whatever its other fields hold.
                stmt.bindLong(1, value.getRowId());
            }
        };
        this.__updateAdapterOfStickerEntity = new EntityDeletionOrUpdateAdapter<StickerEntity>(__db) {
            @Override
            public String createQuery() {
                // With UPDATE OR ROLLBACK, a constraint failure rolls back the whole surrounding
                // transaction. In updateAll that transaction covers every entity in the call.
                return "UPDATE OR ROLLBACK `tb_sticker` SET `_id` = ?,`type` = ?,`name` = ?,`package_name` = ?,`res_type` = ?,`order_index` = ?,`is_vip_resource` = ?,`is_new` = ?,`lock_status` = ?,`is_download` = ?,`download_url` = ?,`zip_path` = ?,`need_pay` = ?,`watch_video_time` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerEntity value) {
                bindColumns(stmt, value);
                // Position 15 is the WHERE key. The same row id is also written back as _id at
                // position 1, so the row keeps its id.
                stmt.bindLong(15, value.getRowId());
            }
        };
        // This statement is reused across calls. deleteByPackageName must acquire it and hand it
        // back with release.
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM tb_sticker WHERE package_name = ?";
            }
        };
        this.__preparedStmtOfUpdateWatchVideoTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets the time on every row that carries the given package name, not just one
                // row.
                return "UPDATE tb_sticker SET watch_video_time = ? WHERE package_name = ?";
            }
        };
    }

    /**
     * Binds positions 1 to 14 in the order of COLUMNS.
     */
    static void bindColumns(SupportSQLiteStatement stmt, StickerEntity value) {
        // The row id goes first. In the insert SQL it passes through nullif, while the update SQL
        // writes it unchanged.
        stmt.bindLong(1, value.getRowId());
        stmt.bindLong(2, value.getType());
        bindString(stmt, 3, value.getName());
        bindString(stmt, 4, value.getPackageName());
        // The enum is stored as the converter's int, and the query methods compare against that
        // same int.
        stmt.bindLong(5, ResTypeConverter.toInt(value.getResType()));
        stmt.bindLong(6, value.getOrderIndex());
        // Each flag is stored as 1 for true and 0 for false. queryList reads any non-zero value
        // back as true.
        stmt.bindLong(7, value.isVipResource() ? 1 : 0);
        stmt.bindLong(8, value.isNew() ? 1 : 0);
        stmt.bindLong(9, value.isLocked() ? 1 : 0);
        stmt.bindLong(10, value.isDownloaded() ? 1 : 0);
        bindString(stmt, 11, value.getDownloadUrl());
        bindString(stmt, 12, value.getZipPath());
        stmt.bindLong(13, value.isNeedPay() ? 1 : 0);
        bindString(stmt, 14, value.getWatchVideoTime());
    }

    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        // A null Java string is stored as SQL NULL instead of being passed to bindString.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Runs the query and reads every row into an entity; the statement is released at the end.
     */
    List<StickerEntity> queryList(RoomSQLiteQuery _statement) {
        // getColumnIndexOrThrow runs inside the loop, so each column name is looked up again for
        // every row. It throws if the result lacks any of these columns, so only full-row queries
        // over tb_sticker fit here.
        final Cursor _cursor = __db.query(_statement);
        try {
            // When no rows match, the result is an empty list, never null.
            final List<StickerEntity> _result = new ArrayList<StickerEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final StickerEntity _item = new StickerEntity();
                // _id is read as an int here.
                _item.setRowId(_cursor.getInt(_cursor.getColumnIndexOrThrow("_id")));
                _item.setType(_cursor.getInt(_cursor.getColumnIndexOrThrow("type")));
                _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
                _item.setPackageName(_cursor.getString(_cursor.getColumnIndexOrThrow("package_name")));
                _item.setResType(ResTypeConverter.fromInt(_cursor.getInt(_cursor.getColumnIndexOrThrow("res_type"))));
                _item.setOrderIndex(_cursor.getInt(_cursor.getColumnIndexOrThrow("order_index")));
                _item.setVipResource(_cursor.getInt(_cursor.getColumnIndexOrThrow("is_vip_resource")) != 0);
                _item.setNew(_cursor.getInt(_cursor.getColumnIndexOrThrow("is_new")) != 0);
                _item.setLocked(_cursor.getInt(_cursor.getColumnIndexOrThrow("lock_status")) != 0);
                _item.setDownloaded(_cursor.getInt(_cursor.getColumnIndexOrThrow("is_download")) != 0);
                _item.setDownloadUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("download_url")));
                _item.setZipPath(_cursor.getString(_cursor.getColumnIndexOrThrow("zip_path")));
                _item.setNeedPay(_cursor.getInt(_cursor.getColumnIndexOrThrow("need_pay")) != 0);
                _item.setWatchVideoTime(_cursor.getString(_cursor.getColumnIndexOrThrow("watch_video_time")));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Callers pass in a freshly acquired query. They must not use or release it after this
            // call.
            _statement.release();
        }
    }

    @Override
    public int getMinOrderIndex() {
        // MIN always yields exactly one row, and that row holds NULL on an empty table. So the 0
        // fallback below is not what handles the empty case; getInt decides what that NULL
        // becomes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select MIN(order_index) FROM tb_sticker", 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<StickerEntity> findByTypeAndDownloaded(int type, boolean isDownload) {
        // res_type is fixed to the stored int 1 here rather than going through ResTypeConverter.
        // For example, type 3 and true return the rows with type 3, res_type 1 and is_download 1,
        // in ascending order_index.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * FROM tb_sticker WHERE type = ? AND res_type = 1 AND is_download= ? ORDER BY order_index", 2);
        _statement.bindLong(1, type);
        _statement.bindLong(2, isDownload ? 1 : 0);
        return queryList(_statement);
    }

    @Override
    public List<StickerEntity> findByResTypeAndDownloaded(ResourceType resourceType, boolean isDownload) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_sticker WHERE res_type = ? AND is_download = ? ORDER BY order_index ASC", 2);
        _statement.bindLong(1, ResTypeConverter.toInt(resourceType));
        _statement.bindLong(2, isDownload ? 1 : 0);
        return queryList(_statement);
    }

    @Override
    public List<StickerEntity> queryAll() {
        // There is no ORDER BY, so the row order is left to SQLite.
        return queryList(RoomSQLiteQuery.acquire("SELECT * FROM tb_sticker", 0));
    }

    @Override
    public List<StickerEntity> findDownloaded() {
        return queryList(RoomSQLiteQuery.acquire("SELECT * FROM tb_sticker WHERE is_download = 1 ORDER BY order_index ASC", 0));
    }

    @Override
    public StickerEntity findByPackageName(String packageName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * FROM tb_sticker where package_name = ?", 1);
        // A null name binds SQL NULL. Since "package_name = NULL" never matches in SQL, the method
        // then returns null.
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        List<StickerEntity> list = queryList(_statement);
        // There is no ORDER BY. When several rows share the package name, which one comes back
        // first is not fixed.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insertAll(List<StickerEntity> topicEntities) {
        // The whole batch runs in one transaction. An exception on any entity skips
        // setTransactionSuccessful, so endTransaction rolls back every row of the batch.
        __db.beginTransaction();
        try {
            __insertionAdapterOfStickerEntity.insert(topicEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(StickerEntity topicEntities) {
        __db.beginTransaction();
        try {
            // Returns the row id SQLite reports for the row just written.
            long _result = __insertionAdapterOfStickerEntity.insertAndReturnId(topicEntities);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(StickerEntity topicEntities) {
        __db.beginTransaction();
        try {
            // The row is matched by row id. If no row has that id, nothing changes and no error is
            // raised.
            __updateAdapterOfStickerEntity.handle(topicEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateAll(StickerEntity... StickerEntities) {
        __db.beginTransaction();
        try {
            __updateAdapterOfStickerEntity.handleMultiple(StickerEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(StickerEntity StickerEntity) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfStickerEntity.handle(StickerEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        // The statement is acquired before the transaction begins and released only after
        // endTransaction, even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
        __db.beginTransaction();
        try {
            // A null package name binds NULL, which matches no row, so nothing is deleted.
            bindString(_stmt, 1, packageName);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPackageName.release(_stmt);
        }
    }

    @Override
    public void updateWatchVideoTime(String time, String packageName) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWatchVideoTime.acquire();
        __db.beginTransaction();
        try {
            // Placeholder 1 takes the new time and placeholder 2 the package name, the same order
            // as the parameters. A null time is stored as SQL NULL.
            bindString(_stmt, 1, time);
            bindString(_stmt, 2, packageName);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateWatchVideoTime.release(_stmt);
        }
    }
}
