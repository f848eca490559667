/*
 * Implements StoreTypeDao against tb_store_type, using statements the constructor builds once on
 * the given RoomDatabase. Inserts and the update go through entity adapters. The two deletes use
 * shared compiled statements that are acquired, bound and released on each call. Every write runs
 * in its own transaction, so it commits fully or not at all. Each query takes a RoomSQLiteQuery,
 * maps cursor rows into StoreTypeBean through its setters, and frees the cursor and query in
 * finally.
 */
package com.miritix.camera.android.database.type;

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

public class StoreTypeDaoImpl implements StoreTypeDao {
  /**
   * Source of every transaction and cursor in this class.
   */
  public final RoomDatabase __db;

  /**
   * Shared by insertAll, insertAndReturnId and insertList. Each call binds the beans one at a time
   * into the same INSERT OR REPLACE.
   */
  public final EntityInsertionAdapter __insertionAdapterOfStoreTypeBean;

  /**
   * Used only by update.
   */
  public final EntityDeletionOrUpdateAdapter __updateAdapterOfStoreTypeBean;

  /**
   * Acquired and released per call by deleteByServerIdAndResType.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByServerIdAndResType;

  /**
   * Acquired and released per call by deleteByResType.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteByResType;

  public StoreTypeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoreTypeBean = new EntityInsertionAdapter<StoreTypeBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_store_type`(`_id`,`server_id`,`type_name`,`res_type`,`logo_url`,`order_index`,`unique_notice`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreTypeBean value) {
        // Seven parameters follow the column list. Nullable strings bind as NULL, and the enum
        // goes through ResTypeConverter.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getServerId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, ResTypeConverter.toInt(value.getResType()));
        if (value.getLogoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoUrl());
        }
        stmt.bindLong(6, value.getOrderIndex());
        stmt.bindLong(7, value.getUnique_notice());
      }
    };
    new EntityDeletionOrUpdateAdapter<StoreTypeBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_store_type` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreTypeBean value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfStoreTypeBean = new EntityDeletionOrUpdateAdapter<StoreTypeBean>(__db) {
      @Override
      public String createQuery() {
        // OR ROLLBACK means a constraint failure aborts the statement and rolls back the whole
        // surrounding transaction.
        return "UPDATE OR ROLLBACK `tb_store_type` SET `_id` = ?,`server_id` = ?,`type_name` = ?,`res_type` = ?,`logo_url` = ?,`order_index` = ?,`unique_notice` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreTypeBean value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getServerId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, ResTypeConverter.toInt(value.getResType()));
        if (value.getLogoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoUrl());
        }
        stmt.bindLong(6, value.getOrderIndex());
        stmt.bindLong(7, value.getUnique_notice());
        // Parameter 8, the WHERE key, comes from the same getId as parameter 1, so _id never
        // changes. A bean whose id matches no stored row updates nothing and raises no error.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByServerIdAndResType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_store_type WHERE server_id = ? AND res_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByResType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tb_store_type WHERE res_type = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(StoreTypeBean... typeBeans) {
    __db.beginTransaction();
    try {
      // The varargs array and the list in insertList use the same adapter. If one bean throws, the
      // beans before it are rolled back too.
      __insertionAdapterOfStoreTypeBean.insert(typeBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertAndReturnId(StoreTypeBean stickerTypeBean) {
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports, which for this integer primary key is the new _id. When
      // REPLACE removed a conflicting row, the value is the new row's id, not the old one. The
      // value is captured before finally commits the transaction.
      long _result = __insertionAdapterOfStoreTypeBean.insertAndReturnId(stickerTypeBean);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<StoreTypeBean> typeBeans) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStoreTypeBean.insert(typeBeans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<StoreTypeBean> queryByResType(ResourceType resourceType) {
    final String _sql = "SELECT * FROM tb_store_type WHERE res_type = ? ORDER BY order_index ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The enum is bound as the integer ResTypeConverter returns, the same form the insert adapter
    // stores.
    _statement.bindLong(_argIndex, ResTypeConverter.toInt(resourceType));
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("type_name");
      final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo_url");
      final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
      final int _cursorIndexOfUniqueNotice = _cursor.getColumnIndexOrThrow("unique_notice");
      // No matching rows gives an empty list, not null.
      final List<StoreTypeBean> _result = new ArrayList<StoreTypeBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoreTypeBean _item;
        _item = new StoreTypeBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpServerId;
        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final ResourceType _tmpResType;
        _tmpResType = ResTypeConverter.fromInt(_cursor.getInt(_cursorIndexOfResType));
        _item.setResType(_tmpResType);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.setLogoUrl(_tmpLogoUrl);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        _item.setOrderIndex(_tmpOrderIndex);
        final int _tmpUnique_notice;
        _tmpUnique_notice = _cursor.getInt(_cursorIndexOfUniqueNotice);
        _item.setUnique_notice(_tmpUnique_notice);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(StoreTypeBean bean) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE OR ROLLBACK. A constraint failure throws before
      // setTransactionSuccessful, so nothing is committed.
      __updateAdapterOfStoreTypeBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByServerIdAndResType(int serverId, ResourceType resourceType) {
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement comes back even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServerIdAndResType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Bind positions follow the WHERE clause: 1 is server_id, 2 is res_type.
      _stmt.bindLong(_argIndex, serverId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, ResTypeConverter.toInt(resourceType));
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByServerIdAndResType.release(_stmt);
    }
  }

  @Override
  public void deleteByResType(ResourceType resourceType) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByResType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Deletes every category row of this resource type in one statement.
      _stmt.bindLong(_argIndex, ResTypeConverter.toInt(resourceType));
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByResType.release(_stmt);
    }
  }

  @Override
  public int getMaxOrderIndex() {
    // MAX runs over the whole table with no res_type filter, so the result covers every resource
    // type.
    final String _sql = "select MAX(order_index) FROM tb_store_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query returns one row, so moveToFirst normally succeeds. MAX over an empty
      // table gives NULL in that row, not an empty cursor. The 0 branch is taken only when the
      // cursor holds no row.
      if(_cursor.moveToFirst()) {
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
  public List<StoreTypeBean> queryByServerIdAndResType(int serverId,
      ResourceType resourceType) {
    final String _sql = "SELECT * FROM tb_store_type WHERE server_id = ? AND res_type = ? ORDER BY order_index ASC";
    // Two bind slots are needed: server id first, then resource type.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, ResTypeConverter.toInt(resourceType));
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("type_name");
      final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo_url");
      final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
      final int _cursorIndexOfUniqueNotice = _cursor.getColumnIndexOrThrow("unique_notice");
      // The unique index on (server_id, res_type) lets at most one row match, but the result is
      // still a list, empty when nothing matches.
      final List<StoreTypeBean> _result = new ArrayList<StoreTypeBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoreTypeBean _item;
        _item = new StoreTypeBean();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpServerId;
        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final ResourceType _tmpResType;
        _tmpResType = ResTypeConverter.fromInt(_cursor.getInt(_cursorIndexOfResType));
        _item.setResType(_tmpResType);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.setLogoUrl(_tmpLogoUrl);
        final int _tmpOrderIndex;
        _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
        _item.setOrderIndex(_tmpOrderIndex);
        final int _tmpUnique_notice;
        _tmpUnique_notice = _cursor.getInt(_cursorIndexOfUniqueNotice);
        _item.setUnique_notice(_tmpUnique_notice);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
