/*
 * Implements LiveFilterDao by hand on a RoomDatabase, mapping LiveFilterBean fields to
 * tb_live_filter columns. The constructor builds the statement adapters once. insertAll and
 * updateFilter bind every column from the bean's getters inside a transaction, and
 * deleteByPackageName reuses one shared prepared statement. The read methods acquire a pooled
 * RoomSQLiteQuery, map cursor rows into new beans through the setters, and close the cursor and
 * release the query in a finally block. resType passes between the enum and an int through
 * ResTypeConverter in both directions.
 */
package com.miritix.camera.android.database.livefilter;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.miritix.camera.android.database.sticker.ResTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class LiveFilterDaoImpl implements LiveFilterDao {
    /**
     * Every query, transaction and statement below runs on this database.
     */
    public final RoomDatabase __db;
    /**
     * Holds the INSERT OR REPLACE statement; insertAll hands it the whole list, and each bean is
     * bound and executed in turn.
     */
    public final EntityInsertionAdapter __insertionAdapterOfLiveFilterBean;
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfLiveFilterBean;
    /**
     * Pooled DELETE statement, acquired and released around each deleteByPackageName call.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    public LiveFilterDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLiveFilterBean = new EntityInsertionAdapter<LiveFilterBean>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes NULL for an id of 0, so SQLite assigns a new _id, while any
                // other id is kept as given. OR REPLACE first deletes a row clashing on _id or the
                // unique packageName. For example, inserting packageName "a" with id 0 while "a"
                // sits at _id 5 removes row 5 and adds "a" under a newly assigned _id.
                return "INSERT OR REPLACE INTO `tb_live_filter`(`_id`,`packageName`,`name`,`type`,`res_type`,`order_index`,`zipPath`,`isNew`,`lock`,`download_url`,`is_download`,`need_pay`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LiveFilterBean value) {
                // Index 1 is _id, and indexes 2 to 12 follow the column list in createQuery, so a
                // column added there must be bound here at the same position.
                stmt.bindLong(1, (long)value.getFilterId());
                // Nullable strings bind SQL NULL explicitly because bindString rejects null.
                if (value.getPackageName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageName());
                }

                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }

                stmt.bindLong(4, (long)value.getType());
                // The enum is stored as the int from ResTypeConverter.toInt; both readers turn it
                // back with fromInt.
                stmt.bindLong(5, (long) ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(6, (long)value.getOrderIndex());
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }

                // Booleans are stored as 1 or 0, and the readers treat any non-zero value as true.
                stmt.bindLong(8, (long)(value.isNew() ? 1 : 0));
                stmt.bindLong(9, (long)(value.isLock() ? 1 : 0));
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDownloadUrl());
                }

                stmt.bindLong(11, (long)(value.isDownload() ? 1 : 0));
                stmt.bindLong(12, (long)(value.isNeedPay() ? 1 : 0));
            }
        };
        new EntityDeletionOrUpdateAdapter<LiveFilterBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tb_live_filter` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LiveFilterBean value) {
                stmt.bindLong(1, (long)value.getFilterId());
            }
        };
        // Rewrites every column of the row found by the bean's current _id.
        this.__updateAdapterOfLiveFilterBean = new EntityDeletionOrUpdateAdapter<LiveFilterBean>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a new packageName equal to that of a different row deletes that
                // other row so the unique index holds. An _id with no row updates nothing.
                return "UPDATE OR REPLACE `tb_live_filter` SET `_id` = ?,`packageName` = ?,`name` = ?,`type` = ?,`res_type` = ?,`order_index` = ?,`zipPath` = ?,`isNew` = ?,`lock` = ?,`download_url` = ?,`is_download` = ?,`need_pay` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LiveFilterBean value) {
                // Bindings 1 to 12 mirror the insert adapter, including the null handling for the
                // string columns.
                stmt.bindLong(1, (long)value.getFilterId());
                if (value.getPackageName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageName());
                }

                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }

                stmt.bindLong(4, (long)value.getType());
                stmt.bindLong(5, (long) ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(6, (long)value.getOrderIndex());
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }

                stmt.bindLong(8, (long)(value.isNew() ? 1 : 0));
                stmt.bindLong(9, (long)(value.isLock() ? 1 : 0));
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDownloadUrl());
                }

                stmt.bindLong(11, (long)(value.isDownload() ? 1 : 0));
                stmt.bindLong(12, (long)(value.isNeedPay() ? 1 : 0));
                // The 13th binding fills the WHERE clause, so the row is matched by the same id it
                // keeps.
                stmt.bindLong(13, (long)value.getFilterId());
            }
        };
        // Compiled once and reused across calls; each acquire must be paired with a release so the
        // statement can be handed out again.
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM tb_live_filter WHERE packageName = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE tb_live_filter SET order_index = ? WHERE _id = ?";
            }
        };
    }

    @Override
    public void insertAll(List<LiveFilterBean> filterList) {
        // The whole batch runs in one transaction, so if any insert throws, none of the list is
        // kept.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfLiveFilterBean.insert(filterList);
            this.__db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached and otherwise
            // rolls back.
            this.__db.endTransaction();
        }

    }

    @Override
    public LiveFilterBean getByPackageName(String packageName) {
        String query = "select * FROM tb_live_filter where packageName = ?";
        // Takes a query with one argument slot from Room's pool, and the finally block gives it
        // back through release.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        // A null name binds NULL. packageName = NULL matches no row in SQL, so the method then
        // returns null.
        if(packageName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, packageName);
        }

        Cursor _cursor = this.__db.query(statement);

        LiveFilterBean bean;
        try {
            // Column positions are looked up once by name before any row is read; a missing column
            // throws IllegalArgumentException.
            int _cursorIndexOfFilterId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            int _cursorIndexOfZipPath = _cursor.getColumnIndexOrThrow("zipPath");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("isNew");
            int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("lock");
            int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            int _cursorIndexOfIsDownload = _cursor.getColumnIndexOrThrow("is_download");
            int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            LiveFilterBean _result = null;
            // Only the first row is mapped, since the unique index allows no second one, and an
            // empty cursor leaves the result null.
            if(_cursor.moveToFirst()) {
                _result = new LiveFilterBean();
                _result.setFilterId(_cursor.getInt(_cursorIndexOfFilterId));
                _result.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setType(_cursor.getInt(_cursorIndexOfType));

                // Reverses the int that the adapters wrote through ResTypeConverter.toInt.
                _result.setResType(ResTypeConverter.fromInt(_cursor.getInt(_cursorIndexOfResType)));

                _result.setOrderIndex(_cursor.getInt(_cursorIndexOfOrderIndex));
                _result.setZipPath(_cursor.getString(_cursorIndexOfZipPath));
                // Any non-zero value reads as true, matching the 1 or 0 the adapters write.
                _result.setNew(_cursor.getInt(_cursorIndexOfIsNew) != 0);
                _result.setLock(_cursor.getInt(_cursorIndexOfLock) != 0);
                _result.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
                _result.setDownload(_cursor.getInt(_cursorIndexOfIsDownload) != 0);
                _result.setNeedPay(_cursor.getInt(_cursorIndexOfNeedPay) != 0);
            }

            bean = _result;
        } finally {
            // Runs even when mapping throws, so the cursor is closed and the pooled query is
            // returned on every path.
            _cursor.close();
            statement.release();
        }

        return bean;
    }

    @Override
    public void updateFilter(LiveFilterBean bean) {
        // The update runs in its own transaction; handle binds the bean and executes the UPDATE,
        // which touches at most the one row with that _id.
        this.__db.beginTransaction();

        try {
            this.__updateAdapterOfLiveFilterBean.handle(bean);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public void deleteByPackageName(String packageName) {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement is returned even when the delete throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteByPackageName.acquire();
        this.__db.beginTransaction();

        try {
            // A null name binds NULL, which matches no row, so nothing is deleted.
            if(packageName == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, packageName);
            }

            // Removes at most one row, because packageName is unique.
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByPackageName.release(stmt);
        }

    }

    @Override
    public List<LiveFilterBean> getAllFilters() {
        String query = "select * FROM tb_live_filter ORDER BY order_index";
        // Zero argument slots, since this query takes no parameters.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        Cursor _cursor = this.__db.query(statement);

        List<LiveFilterBean> filters;
        try {
            int _cursorIndexOfFilterId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            int _cursorIndexOfZipPath = _cursor.getColumnIndexOrThrow("zipPath");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("isNew");
            int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("lock");
            int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            int _cursorIndexOfIsDownload = _cursor.getColumnIndexOrThrow("is_download");
            int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            // Sized to the row count up front; an empty table gives an empty list, not null.
            List<LiveFilterBean> _result = new ArrayList<>(_cursor.getCount());

            // Starting before the first row, moveToNext visits every row in ascending order_index
            // order and stops after the last one.
            while(_cursor.moveToNext()) {
                LiveFilterBean _item = new LiveFilterBean();
                _item.setFilterId(_cursor.getInt(_cursorIndexOfFilterId));
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setResType(ResTypeConverter.fromInt(_cursor.getInt(_cursorIndexOfResType)));
                _item.setOrderIndex(_cursor.getInt(_cursorIndexOfOrderIndex));
                _item.setZipPath(_cursor.getString(_cursorIndexOfZipPath));
                _item.setNew(_cursor.getInt(_cursorIndexOfIsNew) != 0);
                _item.setLock(_cursor.getInt(_cursorIndexOfLock) != 0);
                _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
                _item.setDownload(_cursor.getInt(_cursorIndexOfIsDownload) != 0);
                _item.setNeedPay(_cursor.getInt(_cursorIndexOfNeedPay) != 0);
                _result.add(_item);
            }

            filters = _result;
        } finally {
            // Closes the cursor and returns the pooled query even if mapping a row throws.
            _cursor.close();
            statement.release();
        }

        return filters;
    }
}
