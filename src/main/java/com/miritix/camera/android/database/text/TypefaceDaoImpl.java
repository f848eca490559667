/*
 * Stores and reads TextTypeface rows in tb_typeface through the RoomDatabase passed to the
 * constructor. The constructor builds each SQL statement once and keeps the ones the methods use
 * in final fields. Each write runs inside a transaction: the insertion adapter, the update adapter
 * or the shared package-delete statement. The transaction commits only if setTransactionSuccessful
 * is reached, so an exception leaves the table as it was. The read binds a resource type, walks
 * the cursor and copies each column into a new TextTypeface. Integer flags become booleans, and
 * the resource type is converted through ResTypeConverter.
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

public class TypefaceDaoImpl implements TypefaceDao {
  /**
   * Every adapter and statement below is built on this database, and every method opens its
   * transactions and cursors here.
   */
  public final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a row whose key collides with a stored one replaces that row
   * instead of failing the batch.
   */
  public final EntityInsertionAdapter __insertionAdapterOfTextTypeface;

  /**
   * Rewrites all twelve columns of the row whose _id equals the entity's id.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfTextTypeface;

  /**
   * One compiled statement, shared across calls; deleteByPackageName acquires it, binds the
   * package name and releases it each time.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeletePackage;

  public TypefaceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTextTypeface = new EntityInsertionAdapter<TextTypeface>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL, so an entity whose id was never set does not write the
        // literal key 0.
        return "INSERT OR REPLACE INTO `tb_typeface`(`_id`,`package_name`,`name`,`res_type`,`type`,`order_index`,`typeface_path`,`download_url`,`is_vip_resource`,`is_new`,`lock_status`,`is_download`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextTypeface value) {
        // Parameter positions follow the column list of the INSERT: 1 is _id, 2 to 8 the text and
        // number fields, 9 to 12 the four flags.
        stmt.bindLong(1, value.getId());
        // A missing string is bound as SQL NULL. The same check repeats for name, typeface path
        // and download URL.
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
        // The enum is stored as the integer ResTypeConverter returns for it. queryByResType binds
        // its filter the same way, so both sides must use this converter.
        stmt.bindLong(4, ResTypeConverter.toInt(value.getResType()));
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getOrderIndex());
        if (value.getTypefacePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTypefacePath());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadUrl());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. The query maps any nonzero value back to true.
        _tmp = value.isVipResource() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isNew() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLockStatus() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDownload() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
      }
    };
    new EntityDeletionOrUpdateAdapter<TextTypeface>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_typeface` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextTypeface value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTextTypeface = new EntityDeletionOrUpdateAdapter<TextTypeface>(__db) {
      @Override
      public String createQuery() {
        // With OR ROLLBACK, a constraint failure aborts the statement and rolls back the whole
        // enclosing transaction, so updateTypeface commits nothing.
        return "UPDATE OR ROLLBACK `tb_typeface` SET `_id` = ?,`package_name` = ?,`name` = ?,`res_type` = ?,`type` = ?,`order_index` = ?,`typeface_path` = ?,`download_url` = ?,`is_vip_resource` = ?,`is_new` = ?,`lock_status` = ?,`is_download` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextTypeface value) {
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
        stmt.bindLong(4, ResTypeConverter.toInt(value.getResType()));
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getOrderIndex());
        if (value.getTypefacePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTypefacePath());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadUrl());
        }
        final int _tmp;
        _tmp = value.isVipResource() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isNew() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isLockStatus() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isDownload() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        // Parameter 13 is the WHERE key, read from the same getId as parameter 1, so the row keeps
        // its key. Example: id 7 gives SET _id = 7 … WHERE _id = 7; if no row has id 7, nothing
        // changes.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfDeletePackage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL, package_name = NULL is never true, so a null package name deletes no rows.
        final String _query = "DELETE FROM tb_typeface WHERE package_name = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_typeface SET typeface_path = ? AND is_download = 1 WHERE _id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_typeface SET order_index = ? WHERE _id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tb_typeface SET order_index = ? WHERE package_name = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertTypefaces(List<TextTypeface> typefaces) {
    // Makes the list insert all-or-nothing. If any row throws, endTransaction runs without the
    // success mark and the rows already inserted are rolled back. An empty list runs an empty
    // transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTextTypeface.insert(typefaces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTypeface(TextTypeface typeface) {
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE. An id that matches no row changes nothing and
      // raises no error.
      __updateAdapterOfTextTypeface.handle(typeface);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPackageName(String packageName) {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePackage.acquire();
    __db.beginTransaction();
    try {
      if (packageName == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, packageName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePackage.release(_stmt);
    }
  }

  @Override
  public List<TextTypeface> queryByResType(ResourceType type) {
    // Rows come back sorted by order_index ascending. Rows with equal order_index have no defined
    // relative order.
    final String _sql = "SELECT * FROM tb_typeface WHERE res_type = ? ORDER BY order_index ASC";
    // The 1 reserves a single bind slot for the resource type. release in finally hands the query
    // object back to Room.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, ResTypeConverter.toInt(type));
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop. getColumnIndexOrThrow fails at once
      // if the result lacks a column this mapping reads.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
      final int _cursorIndexOfTypefacePath = _cursor.getColumnIndexOrThrow("typeface_path");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfIsVipResource = _cursor.getColumnIndexOrThrow("is_vip_resource");
      final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOfLockStatus = _cursor.getColumnIndexOrThrow("lock_status");
      final int _cursorIndexOfIsDownload = _cursor.getColumnIndexOrThrow("is_download");
      // Sized from the row count so the list does not grow while filling. No matching rows gives
      // an empty list, not null.
      final List<TextTypeface> _result = new ArrayList<TextTypeface>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TextTypeface _item;
        _item = new TextTypeface();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final ResourceType _tmpResType;
        // The stored integer is turned back into a ResourceType by ResTypeConverter, the same
        // converter used when binding.
        _tmpResType = ResTypeConverter.fromInt(_cursor.getInt(_cursorIndexOfResType));
        _item.setResType(_tmpResType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        _item.setOrderIndex(_tmpOrderIndex);
        final String _tmpTypefacePath;
        _tmpTypefacePath = _cursor.getString(_cursorIndexOfTypefacePath);
        _item.setTypefacePath(_tmpTypefacePath);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final boolean _tmpIsVipResource;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVipResource);
        // Any nonzero integer counts as true, matching the 1 or 0 the adapters write. The other
        // three flags follow the same rule.
        _tmpIsVipResource = _tmp != 0;
        _item.setVipResource(_tmpIsVipResource);
        final boolean _tmpIsNew;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        _tmpIsNew = _tmp_1 != 0;
        _item.setNew(_tmpIsNew);
        final boolean _tmpLockStatus;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLockStatus);
        _tmpLockStatus = _tmp_2 != 0;
        _item.setLockStatus(_tmpLockStatus);
        final boolean _tmpIsDownload;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownload);
        _tmpIsDownload = _tmp_3 != 0;
        _item.setDownload(_tmpIsDownload);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
