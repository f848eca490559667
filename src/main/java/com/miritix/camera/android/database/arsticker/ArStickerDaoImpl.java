/*
 * Runs the SQL behind ArStickerDao against the tb_arsticker table of one RoomDatabase, turning
 * ArStickerBean objects into bound statement parameters and cursor rows back into fresh beans. The
 * constructor builds the insertion, deletion and update adapters and the prepared
 * delete-by-package and watch-time statements once; the write methods reuse them inside a begin,
 * mark-successful, end transaction, so a thrown exception leaves the write rolled back. The read
 * methods acquire a pooled RoomSQLiteQuery, map every column of each row, then close the cursor
 * and release the query in a finally block. Placeholder order in each SQL string must stay in step
 * with the numbered bind calls, and the read mapping must mirror the write mapping: booleans go in
 * as 1/0 and come out as non-zero tests, store type passes through IntArrayConverter and resource
 * type through ResTypeConverter.
 */
package com.miritix.camera.android.database.arsticker;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.miritix.camera.android.database.IntArrayConverter;
import com.miritix.camera.android.database.sticker.ResTypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below are declared with raw types, so passing beans and lists to them raises
 * unchecked warnings that this annotation silences for the whole class.
 */
@SuppressWarnings("unchecked")
public class ArStickerDaoImpl implements ArStickerDao {
    /**
     * The one database that every adapter and statement is bound to; its transaction calls wrap
     * each write, while the read methods query it directly without a transaction.
     */
    public final RoomDatabase __db;
    /**
     * Built once in the constructor and shared by insert and insertAll, so both use the same
     * INSERT OR REPLACE text and the same binding code.
     */
    public final EntityInsertionAdapter __insertionAdapterOfArStickerBean;
    /**
     * Matches rows by _id alone, so delete ignores every other field of the bean it is given.
     */
    public final EntityDeletionOrUpdateAdapter __deletionAdapterOfArStickerBean;
    /**
     * Writes all seventeen columns of the row whose _id equals the bean's id; shared by update and
     * updateAll.
     */
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfArStickerBean;
    /**
     * A SharedSQLiteStatement hands out one compiled statement while it is free, so each acquire
     * in deleteByPackageName must be paired with the release in its finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;
    /**
     * Same acquire and release pairing as the delete statement, used only by updateWatchVideoTime.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateWatchVideoTime;

    public ArStickerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfArStickerBean = new EntityInsertionAdapter<ArStickerBean>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a key is removed and the new one
                // inserted. nullif turns an id of 0 into NULL, so a bean whose id was never set is
                // written with a NULL _id and SQLite chooses the key, if _id is an integer primary
                // key.
                return "INSERT OR REPLACE INTO `tb_arsticker`(`_id`,`package_name`,`name`,`store_type`,`res_type`,`type`,`order_index`,`bundle_path`,`download_url`,`is_vip_resource`,`is_new`,`lock_status`,`is_download`,`icon_path`,`icon_background_path`,`need_pay`,`watch_video_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArStickerBean value) {
                // Position 1 is the id that nullif checks; every later position must follow the
                // column list above in the same order.
                stmt.bindLong(1, value.getDbId());
                // Android's SQLite binding rejects null in bindString, so each nullable text field
                // gets an explicit bindNull branch.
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
                final String _tmp;
                // The int array is stored as the text IntArrayConverter returns; it is that
                // string, not the array, that is null-checked before binding.
                _tmp = IntArrayConverter.fromIntArray(value.getStoreType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                // Resource type is stored as the number ResTypeConverter gives, with no null
                // branch of its own here.
                stmt.bindLong(5, ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getOrderIndex());
                if (value.getBundlePath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getBundlePath());
                }
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDownloadUrl());
                }
                final int _tmp_1;
                // Booleans are stored as 1 or 0; this is what lets the literal is_download = 1 in
                // getDownloadedType2Stickers match beans saved with isDownloaded true.
                _tmp_1 = value.isVipResource() ? 1 : 0;
                stmt.bindLong(10, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isNewSticker() ? 1 : 0;
                stmt.bindLong(11, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isLocked() ? 1 : 0;
                stmt.bindLong(12, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(13, _tmp_4);
                if (value.getIconPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getIconPath());
                }
                if (value.getIconBackgroundPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getIconBackgroundPath());
                }
                final int _tmp_5;
                _tmp_5 = value.isNeedPay() ? 1 : 0;
                stmt.bindLong(16, _tmp_5);
                // Same text column that updateWatchVideoTime overwrites by package name, so both
                // paths must agree on its format.
                if (value.getWatchVideoTime() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getWatchVideoTime());
                }
            }
        };
        this.__deletionAdapterOfArStickerBean = new EntityDeletionOrUpdateAdapter<ArStickerBean>(__db) {
            @Override
            public String createQuery() {
                // The statement has a single placeholder, the row id, and nothing else from the
                // bean is compared.
                return "DELETE FROM `tb_arsticker` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArStickerBean value) {
                // Only getDbId is read: a bean carrying just the right id deletes its row, and one
                // whose id matches no row deletes nothing.
                stmt.bindLong(1, value.getDbId());
            }
        };
        this.__updateAdapterOfArStickerBean = new EntityDeletionOrUpdateAdapter<ArStickerBean>(__db) {
            @Override
            public String createQuery() {
                // OR ROLLBACK means a constraint failure aborts the whole surrounding transaction,
                // so in updateAll one failing bean undoes the earlier beans of the same call too.
                return "UPDATE OR ROLLBACK `tb_arsticker` SET `_id` = ?,`package_name` = ?,`name` = ?,`store_type` = ?,`res_type` = ?,`type` = ?,`order_index` = ?,`bundle_path` = ?,`download_url` = ?,`is_vip_resource` = ?,`is_new` = ?,`lock_status` = ?,`is_download` = ?,`icon_path` = ?,`icon_background_path` = ?,`need_pay` = ?,`watch_video_time` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArStickerBean value) {
                // _id is set to the bean's own id, and position 18 selects the row by that same
                // id, so an update never moves a row to a new key.
                stmt.bindLong(1, value.getDbId());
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
                final String _tmp;
                _tmp = IntArrayConverter.fromIntArray(value.getStoreType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                // Kept identical to the insertion binding so a row written by update reads back
                // the same as one written by insert.
                stmt.bindLong(5, ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getOrderIndex());
                if (value.getBundlePath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getBundlePath());
                }
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDownloadUrl());
                }
                final int _tmp_1;
                _tmp_1 = value.isVipResource() ? 1 : 0;
                stmt.bindLong(10, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isNewSticker() ? 1 : 0;
                stmt.bindLong(11, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isLocked() ? 1 : 0;
                stmt.bindLong(12, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(13, _tmp_4);
                if (value.getIconPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getIconPath());
                }
                if (value.getIconBackgroundPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getIconBackgroundPath());
                }
                final int _tmp_5;
                _tmp_5 = value.isNeedPay() ? 1 : 0;
                stmt.bindLong(16, _tmp_5);
                if (value.getWatchVideoTime() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getWatchVideoTime());
                }
                // The WHERE placeholder comes after all seventeen SET values; a bean whose id
                // matches no row changes nothing and raises no error.
                stmt.bindLong(18, value.getDbId());
            }
        };
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Package name is matched exactly, so every row sharing that name is deleted, not
                // just the first.
                final String _query = "DELETE FROM tb_arsticker WHERE package_name = ?";
                return _query;
            }
        };
        // 以下两条语句只被创建，未被保存或使用
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE tb_arsticker SET order_index = ? WHERE _id = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE tb_arsticker SET order_index = ? WHERE package_name = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateWatchVideoTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new time and placeholder 2 the package name;
                // updateWatchVideoTime binds them in that order.
                final String _query = "UPDATE tb_arsticker SET watch_video_time = ? WHERE package_name = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<ArStickerBean> feStickerList) {
        // All beans go in under one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the rows already written in this call. An empty
        // list commits nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfArStickerBean.insert(feStickerList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(ArStickerBean feSticker) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, which is discarded here, so callers
            // cannot tell a missing row from a successful update.
            __updateAdapterOfArStickerBean.handle(feSticker);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(ArStickerBean feSticker) {
        __db.beginTransaction();
        try {
            // Same transaction pattern as update; the affected-row count is discarded as well.
            __deletionAdapterOfArStickerBean.handle(feSticker);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(ArStickerBean feSticker) {
        long _result;
        __db.beginTransaction();
        try {
            // insertAndReturnId gives the SQLite row id of the written row, for example a freshly
            // chosen key when the bean's id was 0. The bean's own id field is not set here, so
            // callers needing the new key must take it from this return value.
            _result = __insertionAdapterOfArStickerBean.insertAndReturnId(feSticker);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _result;
    }

    @Override
    public ArStickerBean getByPackageName(String stickerPageName) {
        final String _sql = "select * FROM tb_arsticker where package_name = ?";
        // The argument count 1 sizes the pooled query for the single package-name placeholder;
        // release in the finally block returns it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name is bound as NULL, and package_name = NULL is never true in SQL, so a null
        // argument always yields a null result.
        if (stickerPageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, stickerPageName);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved by name once, before any row is read;
            // getColumnIndexOrThrow throws if the table lacks one of these columns, even when no
            // row matches.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfStoreType = _cursor.getColumnIndexOrThrow("store_type");
            final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final int _cursorIndexOfBundlePath = _cursor.getColumnIndexOrThrow("bundle_path");
            final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            final int _cursorIndexOfIsVipResource = _cursor.getColumnIndexOrThrow("is_vip_resource");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfLockStatus = _cursor.getColumnIndexOrThrow("lock_status");
            final int _cursorIndexOfIsDownload = _cursor.getColumnIndexOrThrow("is_download");
            final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("icon_path");
            final int _cursorIndexOfIconBackgroundPath = _cursor.getColumnIndexOrThrow("icon_background_path");
            final int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            final int _cursorIndexOfWatchVideoTime = _cursor.getColumnIndexOrThrow("watch_video_time");
            final ArStickerBean _result;
            // Only the first matching row is mapped; if several rows share the package name, the
            // rest are ignored and which one comes first is not fixed by the query.
            if (_cursor.moveToFirst()) {
                _result = new ArStickerBean();
                _result.setDbId(_cursor.getInt(_cursorIndexOfId));
                _result.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStoreType);
                _result.setStoreType(IntArrayConverter.toIntArray(_tmp));
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfResType);
                // Resource type is read back through ResTypeConverter.fromInt, the inverse of the
                // toInt used when binding.
                _result.setResType(ResTypeConverter.fromInt(_tmp_1));
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                _result.setOrderIndex(_cursor.getInt(_cursorIndexOfOrderIndex));
                _result.setBundlePath(_cursor.getString(_cursorIndexOfBundlePath));
                _result.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsVipResource);
                // Any non-zero stored value reads as true, so only an exact 0 gives false.
                _result.setVipResource(_tmp_2 != 0);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsNew);
                _result.setNew(_tmp_3 != 0);
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfLockStatus);
                _result.setLocked(_tmp_4 != 0);
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsDownload);
                _result.setDownloaded(_tmp_5 != 0);
                _result.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
                _result.setIconBackgroundPath(_cursor.getString(_cursorIndexOfIconBackgroundPath));
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfNeedPay);
                _result.setNeedPay(_tmp_6 != 0);
                _result.setWatchVideoTime(_cursor.getString(_cursorIndexOfWatchVideoTime));
            } else {
                // No matching row returns null rather than an empty bean, so callers must
                // null-check.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool, on both the return path
            // and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateAll(ArStickerBean... stickers) {
        __db.beginTransaction();
        try {
            // handleMultiple runs every bean through the same compiled statement inside one
            // transaction; an empty argument list updates nothing but still commits.
            __updateAdapterOfArStickerBean.handleMultiple(stickers);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        // The statement is acquired before the transaction starts and released only after
        // endTransaction, so it stays reserved for the whole write.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (packageName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, packageName);
            }
            // The count of deleted rows is dropped, so an unknown package name passes silently.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPackageName.release(_stmt);
        }
    }

    @Override
    public void updateWatchVideoTime(String time, String packageName) {
        // Same acquire, transaction and release order as deleteByPackageName.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWatchVideoTime.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null time clears the column to NULL, while a null package name matches no row, so
            // nothing changes.
            if (time == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, time);
            }
            // Position 2 is the WHERE placeholder, after the SET value bound at position 1.
            _argIndex = 2;
            if (packageName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, packageName);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateWatchVideoTime.release(_stmt);
        }
    }

    @Override
    public int getMinOrderIndex() {
        final String _sql = "select MIN(order_index) FROM tb_arsticker";
        // No placeholders, so the pooled query is acquired with an argument count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // MIN over an empty table still returns one row holding NULL, so for an empty table
            // the result comes from getInt on that NULL value, not from the else branch.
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
    public List<ArStickerBean> getStickersByDownload(boolean isDownload) {
        final String _sql = "SELECT * FROM tb_arsticker WHERE is_download = ? ORDER BY order_index ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final int _tmp;
        // The flag is bound as 1 or 0 to match how the insert and update bindings store
        // is_download.
        _tmp = isDownload ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfStoreType = _cursor.getColumnIndexOrThrow("store_type");
            final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final int _cursorIndexOfBundlePath = _cursor.getColumnIndexOrThrow("bundle_path");
            final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            final int _cursorIndexOfIsVipResource = _cursor.getColumnIndexOrThrow("is_vip_resource");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfLockStatus = _cursor.getColumnIndexOrThrow("lock_status");
            final int _cursorIndexOfIsDownload = _cursor.getColumnIndexOrThrow("is_download");
            final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("icon_path");
            final int _cursorIndexOfIconBackgroundPath = _cursor.getColumnIndexOrThrow("icon_background_path");
            final int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            final int _cursorIndexOfWatchVideoTime = _cursor.getColumnIndexOrThrow("watch_video_time");
            // getCount only sizes the list's starting capacity; rows are still added one by one in
            // the loop.
            final List<ArStickerBean> _result = new ArrayList<ArStickerBean>(_cursor.getCount());
            // A new cursor starts before the first row, so moveToNext both advances and ends the
            // loop once the rows run out; no rows gives an empty list, never null.
            while (_cursor.moveToNext()) {
                final ArStickerBean _item;
                _item = new ArStickerBean();
                _item.setDbId(_cursor.getInt(_cursorIndexOfId));
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfStoreType);
                // Store type is rebuilt from its stored text through IntArrayConverter.toIntArray,
                // the inverse of fromIntArray.
                _item.setStoreType(IntArrayConverter.toIntArray(_tmp_1));
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfResType);
                _item.setResType(ResTypeConverter.fromInt(_tmp_2));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setOrderIndex(_cursor.getInt(_cursorIndexOfOrderIndex));
                _item.setBundlePath(_cursor.getString(_cursorIndexOfBundlePath));
                _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsVipResource);
                _item.setVipResource(_tmp_3 != 0);
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsNew);
                _item.setNew(_tmp_4 != 0);
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfLockStatus);
                _item.setLocked(_tmp_5 != 0);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsDownload);
                _item.setDownloaded(_tmp_6 != 0);
                _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
                _item.setIconBackgroundPath(_cursor.getString(_cursorIndexOfIconBackgroundPath));
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfNeedPay);
                _item.setNeedPay(_tmp_7 != 0);
                _item.setWatchVideoTime(_cursor.getString(_cursorIndexOfWatchVideoTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ArStickerBean> getDownloadedType2Stickers() {
        // Type 2 and is_download = 1 are fixed in the SQL, so this needs no bound arguments. ORDER
        // BY without a direction sorts ascending, and rows with equal order_index come back in no
        // fixed order.
        final String _sql = "select * FROM tb_arsticker WHERE type = 2  AND is_download = 1 ORDER BY order_index";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfStoreType = _cursor.getColumnIndexOrThrow("store_type");
            final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final int _cursorIndexOfBundlePath = _cursor.getColumnIndexOrThrow("bundle_path");
            final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            final int _cursorIndexOfIsVipResource = _cursor.getColumnIndexOrThrow("is_vip_resource");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfLockStatus = _cursor.getColumnIndexOrThrow("lock_status");
            final int _cursorIndexOfIsDownload = _cursor.getColumnIndexOrThrow("is_download");
            final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("icon_path");
            final int _cursorIndexOfIconBackgroundPath = _cursor.getColumnIndexOrThrow("icon_background_path");
            final int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            final int _cursorIndexOfWatchVideoTime = _cursor.getColumnIndexOrThrow("watch_video_time");
            // Same mapping as getStickersByDownload; a change to the column set must be made in
            // every read method.
            final List<ArStickerBean> _result = new ArrayList<ArStickerBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ArStickerBean _item;
                _item = new ArStickerBean();
                _item.setDbId(_cursor.getInt(_cursorIndexOfId));
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfStoreType);
                _item.setStoreType(IntArrayConverter.toIntArray(_tmp));
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfResType);
                _item.setResType(ResTypeConverter.fromInt(_tmp_1));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setOrderIndex(_cursor.getInt(_cursorIndexOfOrderIndex));
                _item.setBundlePath(_cursor.getString(_cursorIndexOfBundlePath));
                _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsVipResource);
                _item.setVipResource(_tmp_2 != 0);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsNew);
                _item.setNew(_tmp_3 != 0);
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfLockStatus);
                _item.setLocked(_tmp_4 != 0);
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsDownload);
                _item.setDownloaded(_tmp_5 != 0);
                _item.setIconPath(_cursor.getString(_cursorIndexOfIconPath));
                _item.setIconBackgroundPath(_cursor.getString(_cursorIndexOfIconBackgroundPath));
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfNeedPay);
                _item.setNeedPay(_tmp_6 != 0);
                _item.setWatchVideoTime(_cursor.getString(_cursorIndexOfWatchVideoTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ArStickerBean> queryAll() {
        // There is no ORDER BY, so rows come back in whatever order SQLite yields.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_arsticker", 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<ArStickerBean> _result = new ArrayList<ArStickerBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ArStickerBean _item = new ArStickerBean();
                // Unlike the other read methods, column positions are looked up by name for each
                // row, so an empty table never resolves them and a missing column only throws once
                // a row exists.
                _item.setDbId(_cursor.getInt(_cursor.getColumnIndexOrThrow("_id")));
                _item.setPackageName(_cursor.getString(_cursor.getColumnIndexOrThrow("package_name")));
                _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
                // The stored text goes straight into IntArrayConverter.toIntArray, so a NULL
                // column reaches the converter as null.
                _item.setStoreType(IntArrayConverter.toIntArray(_cursor.getString(_cursor.getColumnIndexOrThrow("store_type"))));
                _item.setResType(ResTypeConverter.fromInt(_cursor.getInt(_cursor.getColumnIndexOrThrow("res_type"))));
                _item.setType(_cursor.getInt(_cursor.getColumnIndexOrThrow("type")));
                _item.setOrderIndex(_cursor.getInt(_cursor.getColumnIndexOrThrow("order_index")));
                _item.setBundlePath(_cursor.getString(_cursor.getColumnIndexOrThrow("bundle_path")));
                _item.setDownloadUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("download_url")));
                // As in the other readers, any non-zero value reads as true.
                _item.setVipResource(_cursor.getInt(_cursor.getColumnIndexOrThrow("is_vip_resource")) != 0);
                _item.setNew(_cursor.getInt(_cursor.getColumnIndexOrThrow("is_new")) != 0);
                _item.setLocked(_cursor.getInt(_cursor.getColumnIndexOrThrow("lock_status")) != 0);
                _item.setDownloaded(_cursor.getInt(_cursor.getColumnIndexOrThrow("is_download")) != 0);
                _item.setIconPath(_cursor.getString(_cursor.getColumnIndexOrThrow("icon_path")));
                _item.setIconBackgroundPath(_cursor.getString(_cursor.getColumnIndexOrThrow("icon_background_path")));
                _item.setNeedPay(_cursor.getInt(_cursor.getColumnIndexOrThrow("need_pay")) != 0);
                _item.setWatchVideoTime(_cursor.getString(_cursor.getColumnIndexOrThrow("watch_video_time")));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
