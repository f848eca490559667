/*
 * Implements FilterDao against a RoomDatabase by binding FilterBean fields to SQLite statements
 * and reading cursor rows back into beans. The constructor builds the insertion, deletion and
 * update adapters and the shared statements once. Each write method wraps its adapter or statement
 * in beginTransaction, setTransactionSuccessful and endTransaction, so changes commit only when
 * the call finishes without throwing. Each read acquires a RoomSQLiteQuery and runs it through
 * __db.query. It then maps every row column by column, using ResTypeConverter for res_type and
 * treating any nonzero integer as true for booleans, and closes the cursor and releases the query
 * in finally.
 */
package com.miritix.camera.android.database.filter;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.miritix.camera.android.database.sticker.ResTypeConverter;
import com.miritix.camera.android.edit.base.ResourceType;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FilterDaoImpl implements FilterDao {
    /**
     * The database every adapter and shared statement compiles against; all transactions in this
     * class are opened on it.
     */
    public final RoomDatabase __db;

    /**
     * Shared by insert and insertAll, so both write the same thirteen columns in the same order.
     */
    public final EntityInsertionAdapter __insertionAdapterOfFilterbean;

    /**
     * Removes rows by _id only, so the bean passed in must carry the id it was stored under.
     */
    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfFilterbean;

    /**
     * Shared by update and updateAll; it rewrites every column of the row matched by _id.
     */
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfFilterbean;

    /**
     * Compiled once and reused; each use acquires it and releases it in finally so the next call
     * can take it again.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    public final SharedSQLiteStatement __preparedStmtOfUpdateWatchVideoTime;

    public FilterDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Column order in this statement fixes the bind indices below, so adding a column means
        // changing both together.
        this.__insertionAdapterOfFilterbean = new EntityInsertionAdapter<FilterBean>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next rowid: a bean
                // from the seeding constructor gets a fresh id, while a bean with id 5 replaces
                // row 5. A clash on the unique packageName index also replaces the older row.
                return "INSERT OR REPLACE INTO `tb_filter`(`_id`,`packageName`,`name`,`type`,`res_type`,`order_index`,`zipPath`,`isNew`,`lock`,`download_url`,`is_download`,`need_pay`,`watch_video_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterBean value) {
                // The raw id is bound here; the zero-to-NULL step happens in the SQL, not in Java.
                stmt.bindLong(1, value.getId());
                // bindString does not take null, so every nullable String column is bound with
                // bindNull when empty.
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
                stmt.bindLong(4, value.getType());
                // res_type is stored as the integer that ResTypeConverter.toInt gives; reads turn
                // it back with fromInt.
                stmt.bindLong(5, ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(6, value.getOrderIndex());
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }
                // Booleans are stored as 1 or 0, and reading treats any nonzero value as true, so
                // a round trip keeps the flag.
                final int _tmp;
                _tmp = value.isNew() ? 1 : 0;
                stmt.bindLong(8, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isLock() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDownloadUrl());
                }
                final int _tmp_2;
                _tmp_2 = value.isDownload() ? 1 : 0;
                stmt.bindLong(11, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isNeedPay() ? 1 : 0;
                stmt.bindLong(12, _tmp_3);
                if (value.getWatchVideoTime() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getWatchVideoTime());
                }
            }
        };
        // A bean whose id is 0 matches no row inserted through the insertion adapter, since nullif
        // never lets 0 be stored as an id.
        this.__deletionAdapterOfFilterbean = new EntityDeletionOrUpdateAdapter<FilterBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tb_filter` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterBean value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // OR REPLACE applies to the unique packageName too: changing a bean's package name to one
        // another row already holds deletes that other row.
        this.__updateAdapterOfFilterbean = new EntityDeletionOrUpdateAdapter<FilterBean>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `tb_filter` SET `_id` = ?,`packageName` = ?,`name` = ?,`type` = ?,`res_type` = ?,`order_index` = ?,`zipPath` = ?,`isNew` = ?,`lock` = ?,`download_url` = ?,`is_download` = ?,`need_pay` = ?,`watch_video_time` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterBean value) {
                // Index 1 sets _id and index 14 selects the row; both come from getId(), so the id
                // itself never changes through this statement.
                stmt.bindLong(1, value.getId());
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
                stmt.bindLong(4, value.getType());
                // Uses the same converter as the insert so reads decode updated rows the same way.
                stmt.bindLong(5, ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(6, value.getOrderIndex());
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }
                final int _tmp;
                _tmp = value.isNew() ? 1 : 0;
                stmt.bindLong(8, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isLock() ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDownloadUrl());
                }
                final int _tmp_2;
                _tmp_2 = value.isDownload() ? 1 : 0;
                stmt.bindLong(11, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isNeedPay() ? 1 : 0;
                stmt.bindLong(12, _tmp_3);
                if (value.getWatchVideoTime() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getWatchVideoTime());
                }
                // The WHERE argument; if no row has this id, nothing is updated and no error is
                // raised.
                stmt.bindLong(14, value.getId());
            }
        };
        // Used by deleteByPackageName; the single placeholder takes the package name.
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM tb_filter WHERE packageName = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE tb_filter SET order_index = ? WHERE _id = ?";
                return _query;
            }
        };
        // Used by updateWatchVideoTime: placeholder 1 is the time, placeholder 2 the package name.
        this.__preparedStmtOfUpdateWatchVideoTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE tb_filter SET watch_video_time = ? WHERE packageName = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<FilterBean> filters) {
        // The whole list goes in one transaction: if any row throws, setTransactionSuccessful is
        // never reached and endTransaction rolls every row back, so none are stored.
        __db.beginTransaction();
        try {
            // Rows are inserted in list order; with REPLACE, two beans sharing a package name
            // leave only the later one.
            __insertionAdapterOfFilterbean.insert(filters);
            __db.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure; the transaction commits only when it was marked
            // successful first.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(FilterBean filter) {
        __db.beginTransaction();
        try {
            // The count of deleted rows that handle returns is discarded, so callers cannot tell
            // whether anything matched.
            __deletionAdapterOfFilterbean.handle(filter);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(FilterBean filter) {
        __db.beginTransaction();
        try {
            // Same statement and rules as insertAll, for a single bean.
            __insertionAdapterOfFilterbean.insert(filter);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<FilterBean> getDownloadedFilters() {
        final String _sql = "select * FROM tb_filter WHERE is_download= 1 ORDER BY order_index";
        // The second argument is the number of bind arguments, here none; the query object is
        // returned to its pool by release in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
            // the table lacks a column, before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final int _cursorIndexOfZipPath = _cursor.getColumnIndexOrThrow("zipPath");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("isNew");
            final int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("lock");
            final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            final int _cursorIndexOfDownload = _cursor.getColumnIndexOrThrow("is_download");
            final int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            final int _cursorIndexOfWatchVideoTime = _cursor.getColumnIndexOrThrow("watch_video_time");
            // Sized to the row count up front; an empty result gives an empty list, never null.
            final List<FilterBean> _result = new ArrayList<FilterBean>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row in
            // order_index order and stops after the last.
            while (_cursor.moveToNext()) {
                final FilterBean _item;
                // Built with the no-argument constructor so every field, including isDownload and
                // needPay, comes from the row rather than from defaults.
                _item = new FilterBean();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final ResourceType _tmpResType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfResType);
                // The stored integer goes back through ResTypeConverter.fromInt, the inverse of
                // the toInt used when writing.
                _tmpResType = ResTypeConverter.fromInt(_tmp);
                _item.setResType(_tmpResType);
                final int _tmpOrderIndex;
                _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                _item.setOrderIndex(_tmpOrderIndex);
                final String _tmpZipPath;
                _tmpZipPath = _cursor.getString(_cursorIndexOfZipPath);
                _item.setZipPath(_tmpZipPath);
                final boolean _tmpIsNew;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
                // Any nonzero value counts as true, matching the 1 or 0 the adapters write.
                _tmpIsNew = _tmp_1 != 0;
                _item.setNew(_tmpIsNew);
                final boolean _tmpLock;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfLock);
                _tmpLock = _tmp_2 != 0;
                _item.setLock(_tmpLock);
                final String _tmpDownloadUrl;
                _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                _item.setDownloadUrl(_tmpDownloadUrl);
                final boolean _tmpDownload;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDownload);
                _tmpDownload = _tmp_3 != 0;
                _item.setDownload(_tmpDownload);
                final boolean _tmpNeedPay;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfNeedPay);
                _tmpNeedPay = _tmp_4 != 0;
                _item.setNeedPay(_tmpNeedPay);
                final String _tmpWatchVideoTime;
                _tmpWatchVideoTime = _cursor.getString(_cursorIndexOfWatchVideoTime);
                _item.setWatchVideoTime(_tmpWatchVideoTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query happen even when mapping throws, so
            // neither is left open.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(FilterBean filter) {
        __db.beginTransaction();
        try {
            // One row is rewritten in its own transaction; the bean's id picks the row.
            __updateAdapterOfFilterbean.handle(filter);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public FilterBean findByPackageName(String packageName) {
        final String _sql = "select * FROM tb_filter where packageName = ?";
        // One bind argument, filled just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name is bound as SQL NULL, and packageName = NULL is never true in SQL, so the
        // method then returns null.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final int _cursorIndexOfZipPath = _cursor.getColumnIndexOrThrow("zipPath");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("isNew");
            final int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("lock");
            final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            final int _cursorIndexOfDownload = _cursor.getColumnIndexOrThrow("is_download");
            final int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            final int _cursorIndexOfWatchVideoTime = _cursor.getColumnIndexOrThrow("watch_video_time");
            final FilterBean _result;
            // Only the first row is read; the unique index on packageName allows no second one.
            if (_cursor.moveToFirst()) {
                _result = new FilterBean();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _result.setPackageName(_tmpPackageName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final ResourceType _tmpResType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfResType);
                _tmpResType = ResTypeConverter.fromInt(_tmp);
                _result.setResType(_tmpResType);
                final int _tmpOrderIndex;
                _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                _result.setOrderIndex(_tmpOrderIndex);
                final String _tmpZipPath;
                _tmpZipPath = _cursor.getString(_cursorIndexOfZipPath);
                _result.setZipPath(_tmpZipPath);
                final boolean _tmpIsNew;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
                _tmpIsNew = _tmp_1 != 0;
                _result.setNew(_tmpIsNew);
                final boolean _tmpLock;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfLock);
                _tmpLock = _tmp_2 != 0;
                _result.setLock(_tmpLock);
                final String _tmpDownloadUrl;
                _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                _result.setDownloadUrl(_tmpDownloadUrl);
                final boolean _tmpDownload;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDownload);
                _tmpDownload = _tmp_3 != 0;
                _result.setDownload(_tmpDownload);
                final boolean _tmpNeedPay;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfNeedPay);
                _tmpNeedPay = _tmp_4 != 0;
                _result.setNeedPay(_tmpNeedPay);
                final String _tmpWatchVideoTime;
                _tmpWatchVideoTime = _cursor.getString(_cursorIndexOfWatchVideoTime);
                _result.setWatchVideoTime(_tmpWatchVideoTime);
            } else {
                // No match gives null, so callers must check before use.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getMinOrderIndex() {
        // MIN over the whole table, downloaded or not.
        final String _sql = "select MIN(order_index) FROM tb_filter";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // An aggregate query without GROUP BY yields one row even on an empty table, where
            // that row holds NULL read through getInt; the 0 branch runs only if the cursor comes
            // back empty.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateAll(FilterBean... filter) {
        __db.beginTransaction();
        try {
            // Every bean in the varargs array is updated inside one transaction, so a failure
            // partway rolls back the ones already written; an empty array updates nothing.
            __updateAdapterOfFilterbean.handleMultiple(filter);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        // The shared statement is taken before the transaction opens and given back after it ends,
        // so it stays held for the whole call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null name binds NULL, which matches no row, so nothing is deleted.
            if (packageName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, packageName);
            }
            // The number of deleted rows is not returned; deleting a missing package is silent.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPackageName.release(_stmt);
        }
    }

    @Override
    public void updateWatchVideoTime(String time, String packageName) {
        // Same acquire, bind, execute and release order as deleteByPackageName, with two
        // arguments.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWatchVideoTime.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null time clears the column to NULL for the matched row.
            if (time == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, time);
            }
            _argIndex = 2;
            if (packageName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, packageName);
            }
            // Zero rows change when no row has this package name, and no error is raised.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateWatchVideoTime.release(_stmt);
        }
    }

    @Override
    public List<FilterBean> getDownloadedTypeTwo() {
        // Like getDownloadedFilters, but also limited to rows whose type column equals 2.
        final String _sql = "select * FROM tb_filter WHERE type = 2 AND is_download= 1 ORDER BY order_index";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final int _cursorIndexOfZipPath = _cursor.getColumnIndexOrThrow("zipPath");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("isNew");
            final int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("lock");
            final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            final int _cursorIndexOfDownload = _cursor.getColumnIndexOrThrow("is_download");
            final int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            final int _cursorIndexOfWatchVideoTime = _cursor.getColumnIndexOrThrow("watch_video_time");
            final List<FilterBean> _result = new ArrayList<FilterBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FilterBean _item;
                _item = new FilterBean();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final ResourceType _tmpResType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfResType);
                _tmpResType = ResTypeConverter.fromInt(_tmp);
                _item.setResType(_tmpResType);
                final int _tmpOrderIndex;
                _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                _item.setOrderIndex(_tmpOrderIndex);
                final String _tmpZipPath;
                _tmpZipPath = _cursor.getString(_cursorIndexOfZipPath);
                _item.setZipPath(_tmpZipPath);
                final boolean _tmpIsNew;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
                _tmpIsNew = _tmp_1 != 0;
                _item.setNew(_tmpIsNew);
                final boolean _tmpLock;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfLock);
                _tmpLock = _tmp_2 != 0;
                _item.setLock(_tmpLock);
                final String _tmpDownloadUrl;
                _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                _item.setDownloadUrl(_tmpDownloadUrl);
                final boolean _tmpDownload;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDownload);
                _tmpDownload = _tmp_3 != 0;
                _item.setDownload(_tmpDownload);
                final boolean _tmpNeedPay;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfNeedPay);
                _tmpNeedPay = _tmp_4 != 0;
                _item.setNeedPay(_tmpNeedPay);
                final String _tmpWatchVideoTime;
                _tmpWatchVideoTime = _cursor.getString(_cursorIndexOfWatchVideoTime);
                _item.setWatchVideoTime(_tmpWatchVideoTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FilterBean> queryAll() {
        // No ORDER BY, so rows come back in whatever order SQLite returns them, not by
        // order_index.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_filter", 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Sized to the row count; an empty table gives an empty list.
            final List<FilterBean> _result = new ArrayList<FilterBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FilterBean _item = new FilterBean();
                // Column positions are looked up again for each column of each row, unlike the
                // other reads, which look them up once before the loop.
                _item.setId(_cursor.getInt(_cursor.getColumnIndexOrThrow("_id")));
                _item.setPackageName(_cursor.getString(_cursor.getColumnIndexOrThrow("packageName")));
                _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
                _item.setType(_cursor.getInt(_cursor.getColumnIndexOrThrow("type")));
                _item.setResType(ResTypeConverter.fromInt(_cursor.getInt(_cursor.getColumnIndexOrThrow("res_type"))));
                _item.setOrderIndex(_cursor.getInt(_cursor.getColumnIndexOrThrow("order_index")));
                _item.setZipPath(_cursor.getString(_cursor.getColumnIndexOrThrow("zipPath")));
                _item.setNew(_cursor.getInt(_cursor.getColumnIndexOrThrow("isNew")) != 0);
                _item.setLock(_cursor.getInt(_cursor.getColumnIndexOrThrow("lock")) != 0);
                _item.setDownloadUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("download_url")));
                _item.setDownload(_cursor.getInt(_cursor.getColumnIndexOrThrow("is_download")) != 0);
                _item.setNeedPay(_cursor.getInt(_cursor.getColumnIndexOrThrow("need_pay")) != 0);
                _item.setWatchVideoTime(_cursor.getString(_cursor.getColumnIndexOrThrow("watch_video_time")));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup runs whether or not mapping succeeds.
            _cursor.close();
            _statement.release();
        }
    }
}
