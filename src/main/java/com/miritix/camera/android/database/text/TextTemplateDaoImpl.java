/*
 * Implements TextTemplateDao over a Room database by hand. Each method reuses a statement holder,
 * binds TextTemplet fields by position and runs inside a transaction that commits only once
 * setTransactionSuccessful is reached. The column order in the insert and update SQL must match
 * bind positions 1 to 13 exactly. Booleans are stored as 1 or 0, the resource type goes through
 * ResTypeConverter, and null strings are bound with bindNull. The statement holders are created
 * once in the constructor and reused for the life of this object.
 */
package com.miritix.camera.android.database.text;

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

public class TextTemplateDaoImpl implements TextTemplateDao {
    /**
     * Every statement and transaction in this class runs against this database.
     */
    public final RoomDatabase __db;
    /**
     * Reused for each insert call; binds one whole TextTemplet per row.
     */
    public final EntityInsertionAdapter __insertionAdapterOfTextTemplet;
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfTextTemplet;
    /**
     * Shared statement holder: acquire before use and release afterwards, as deleteByPackageName
     * does in its finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    public TextTemplateDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTextTemplet = new EntityInsertionAdapter<TextTemplet>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new _id. A templet
                // built by the catalog constructor has id 0 and gets a fresh key, while a row read
                // back from the table keeps its id. OR REPLACE removes any existing row with the
                // same package_name or _id before the insert.
                return "INSERT OR REPLACE INTO `tb_text_templet`(`_id`,`package_name`,`name`,`res_type`,`type`,`order_index`,`zip_path`,`download_url`,`is_vip_resource`,`is_new`,`lock_status`,`is_download`,`typeface_base_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TextTemplet value) {
                // Position 1 is _id; the other twelve positions follow the column list in
                // createQuery order.
                stmt.bindLong(1, (long) value.getId());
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
                // The enum is stored as the integer ResTypeConverter.toInt returns; queryByResType
                // binds the same conversion, so lookups match stored rows.
                stmt.bindLong(4, (long) ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(5, (long) value.getType());
                stmt.bindLong(6, (long) value.getOrderIndex());
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDownloadUrl());
                }
                // true is written as 1 and false as 0; the query side reads any nonzero value as
                // true.
                stmt.bindLong(9, (long) (value.isVipResource() ? 1 : 0));
                stmt.bindLong(10, (long) (value.isNew() ? 1 : 0));
                stmt.bindLong(11, (long) (value.isLockStatus() ? 1 : 0));
                stmt.bindLong(12, (long) (value.isDownload() ? 1 : 0));
                if (value.getTypefaceBasePath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getTypefaceBasePath());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<TextTemplet>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tb_text_templet` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TextTemplet value) {
                stmt.bindLong(1, (long) value.getId());
            }
        };
        this.__updateAdapterOfTextTemplet = new EntityDeletionOrUpdateAdapter<TextTemplet>(__db) {
            @Override
            public String createQuery() {
                // With OR ROLLBACK, a constraint failure rolls back the enclosing transaction and
                // the call throws, rather than leaving a partial change. An example is setting
                // package_name to a value another row already has.
                return "UPDATE OR ROLLBACK `tb_text_templet` SET `_id` = ?,`package_name` = ?,`name` = ?,`res_type` = ?,`type` = ?,`order_index` = ?,`zip_path` = ?,`download_url` = ?,`is_vip_resource` = ?,`is_new` = ?,`lock_status` = ?,`is_download` = ?,`typeface_base_path` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TextTemplet value) {
                // _id is bound twice: at position 1 it is rewritten to its own value, and at
                // position 14 it selects the row. With id 5, both positions get 5.
                stmt.bindLong(1, (long) value.getId());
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
                stmt.bindLong(4, (long) ResTypeConverter.toInt(value.getResType()));
                stmt.bindLong(5, (long) value.getType());
                stmt.bindLong(6, (long) value.getOrderIndex());
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDownloadUrl());
                }
                stmt.bindLong(9, (long) (value.isVipResource() ? 1 : 0));
                stmt.bindLong(10, (long) (value.isNew() ? 1 : 0));
                stmt.bindLong(11, (long) (value.isLockStatus() ? 1 : 0));
                stmt.bindLong(12, (long) (value.isDownload() ? 1 : 0));
                if (value.getTypefaceBasePath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getTypefaceBasePath());
                }
                // The WHERE key; an id not present in the table updates no row and raises no
                // error.
                stmt.bindLong(14, (long) value.getId());
            }
        };
        // Removes every row with the given package name; the unique index keeps that to at most
        // one.
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM tb_text_templet WHERE package_name = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE tb_text_templet SET zip_path = ? AND is_download = 1 WHERE _id = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE tb_text_templet SET order_index = ? WHERE _id = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE tb_text_templet SET order_index = ? WHERE package_name = ?";
            }
        };
    }

    @Override
    public void insertTemplets(List<TextTemplet> temples) {
        // The whole list goes in one transaction: if any row throws, endTransaction runs without
        // the success mark and none of the rows are kept.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfTextTemplet.insert(temples);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateTemplet(TextTemplet temple) {
        this.__db.beginTransaction();
        try {
            // handle binds this one entity and runs the update.
            this.__updateAdapterOfTextTemplet.handle(temple);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageName(String pkgName) {
        // Acquired before the transaction begins and released in finally after endTransaction, so
        // the shared statement is returned even when execution throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByPackageName.acquire();
        this.__db.beginTransaction();
        try {
            // A null name is bound as NULL, and since = NULL never matches in SQL, nothing is
            // deleted.
            if (pkgName == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, pkgName);
            }
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByPackageName.release(_stmt);
        }
    }

    @Override
    public List<TextTemplet> queryByResType(ResourceType resourceType) {
        // Acquires a pooled query with one argument slot; the cursor is closed and the statement
        // released in finally, even if reading fails.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_text_templet WHERE res_type = ? ORDER BY order_index ASC", 1);
        _statement.bindLong(1, (long) ResTypeConverter.toInt(resourceType));
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws if the table lacks any of these columns.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            int _cursorIndexOfZipPath = _cursor.getColumnIndexOrThrow("zip_path");
            int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
            int _cursorIndexOfVipResource = _cursor.getColumnIndexOrThrow("is_vip_resource");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfLockStatus = _cursor.getColumnIndexOrThrow("lock_status");
            int _cursorIndexOfDownload = _cursor.getColumnIndexOrThrow("is_download");
            int _cursorIndexOfTypefaceBasePath = _cursor.getColumnIndexOrThrow("typeface_base_path");
            // Sized from the row count. Rows arrive ordered by order_index, so the built-in
            // catalog reads back from Simple at 1 to Montserrat at 10.
            List<TextTemplet> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Built with the no-argument constructor, so type, download and every other field
                // come only from the row, not from constructor defaults.
                TextTemplet _item = new TextTemplet();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setResType(ResTypeConverter.fromInt(_cursor.getInt(_cursorIndexOfResType)));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setOrderIndex(_cursor.getInt(_cursorIndexOfOrderIndex));
                _item.setZipPath(_cursor.getString(_cursorIndexOfZipPath));
                _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
                boolean _tmp = false;
                _item.setVipResource(_cursor.getInt(_cursorIndexOfVipResource) != 0);
                _item.setNew(_cursor.getInt(_cursorIndexOfIsNew) != 0);
                // Same nonzero test as the other booleans, written through a temporary.
                if (_cursor.getInt(_cursorIndexOfLockStatus) != 0) {
                    _tmp = true;
                }
                _item.setLockStatus(_tmp);
                _item.setDownload(_cursor.getInt(_cursorIndexOfDownload) != 0);
                // textSource is not a column and stays null here; getTextSource builds it on
                // demand.
                _item.setTypefaceBasePath(_cursor.getString(_cursorIndexOfTypefaceBasePath));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
