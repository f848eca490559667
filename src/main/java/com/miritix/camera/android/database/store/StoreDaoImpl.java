/*
 * Keeps the tb_store table in step with lists of store beans. insertStoreBeans writes a whole
 * batch in one transaction through the insertion adapter. queryByResType reads back every row of
 * one resource type in ascending order_index, and deleteByResType removes them. All three turn the
 * resource type into its int with ResTypeConverter, so a row is found or deleted only under the
 * same type it was written with. Every query and shared statement is taken from a pool and handed
 * back in a finally block, so each method's acquire and release stay paired.
 */
package com.miritix.camera.android.database.store;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.miritix.camera.android.database.IntArrayConverter;
import com.miritix.camera.android.database.StringArrayConverter;
import com.miritix.camera.android.database.sticker.ResTypeConverter;
import com.miritix.camera.android.edit.base.ResourceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores DbStoreBean rows in the tb_store table through Room. Each bean field maps to one column.
 * List and enum fields go through the converters, and booleans are stored as 0 or 1.
 */
public class StoreDaoImpl implements StoreDao {
    /**
     * The insertion adapter and the delete statement built in the constructor are tied to this
     * database, and every transaction in this class runs on it.
     */
    public final RoomDatabase __db;
    /**
     * Performs the batch insert in insertStoreBeans. Its SQL uses INSERT OR REPLACE, so a bean
     * whose _id matches an existing row overwrites that row instead of failing.
     */
    public final EntityInsertionAdapter __insertionAdapterOfDbStoreBean;
    /**
     * Reusable DELETE by res_type. Callers must acquire it and hand it back with release(), as
     * deleteByResType does.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByResType;
    /**
     * The constructor only builds statement holders from __db; no query is executed here.
     */
    public StoreDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDbStoreBean = new EntityInsertionAdapter<DbStoreBean>(__db) {
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a bean that was never given an id
                // does not write the literal 0 into _id. The column list order here fixes the
                // placeholder numbers used in bind() below.
                return "INSERT OR REPLACE INTO `tb_store`(`_id`,`res_server_id`,`name`,`package_name`,`origin_url`,`effect_url`,`preview_url`,`banner_url`,`download_file_url`,`tab_icon_url`,`zip_path`,`sticker_images`,`size`,`is_banner`,`is_hot`,`is_new`,`install`,`type`,`lock`,`need_pay`,`res_type`,`store_type`,`order_index`,`page_index`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder numbers 1 to 24 must follow the column order in createQuery(). Adding,
            // removing or reordering a column means changing both places and the cursor mapping in
            // queryByResType.
            public void bind(SupportSQLiteStatement stmt, DbStoreBean value) {
                // With INSERT OR REPLACE, a bean with id 7 either creates row 7 or replaces the
                // row already stored under 7.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getServerId());
                // Every nullable string field follows the same shape: null becomes bindNull,
                // anything else becomes bindString. So a null field is stored as SQL NULL rather
                // than as text.
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPackageName());
                }
                if (value.getOriginUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOriginUrl());
                }
                if (value.getEffectUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEffectUrl());
                }
                if (value.getPreviewUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPreviewUrl());
                }
                if (value.getBannerUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getBannerUrl());
                }
                if (value.getDownloadFileUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDownloadFileUrl());
                }
                if (value.getTabUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTabUrl());
                }
                if (value.getZipPath() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getZipPath());
                }
                String _tmp;
                // The sticker image list is flattened into one text column. If the converter
                // returns null, the column is stored as SQL NULL.
                _tmp = StringArrayConverter.fromStringArray(value.getStickerImages());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp);
                }
                // Size is written as a double but read back with getFloat, so it only keeps float
                // precision.
                stmt.bindDouble(13, value.getSize());
                final int _tmp_1;
                // Booleans are written as 1 or 0. Reading treats any non-zero value as true.
                _tmp_1 = value.isBanner() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isHot() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isNew() ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isInstall() ? 1 : 0;
                stmt.bindLong(17, _tmp_4);
                // type is written as it is and read back with getInt in queryByResType.
                stmt.bindLong(18, value.getType());
                final int _tmp_5;
                _tmp_5 = value.isLock() ? 1 : 0;
                stmt.bindLong(19, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isNeedPay() ? 1 : 0;
                stmt.bindLong(20, _tmp_6);
                // res_type is stored as the int from ResTypeConverter. queryByResType and
                // deleteByResType use the same converter, so the mapping must stay stable or
                // existing rows stop matching.
                stmt.bindLong(21, ResTypeConverter.toInt(value.getResType()));
                String _tmp_7;
                // The store type array is flattened into one text column, and a null result
                // becomes SQL NULL.
                _tmp_7 = IntArrayConverter.fromIntArray(value.getStoreType());
                if (_tmp_7 == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, _tmp_7);
                }
                // order_index feeds the ORDER BY in queryByResType. page_index is only stored and
                // read back; no query in this class filters or sorts on it.
                stmt.bindLong(23, value.getOrderIndex());
                stmt.bindLong(24, value.getPageIndex());
            }
        };
        new EntityDeletionOrUpdateAdapter<DbStoreBean>(__db) {
            public String createQuery() {
                return "DELETE FROM `tb_store` WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, DbStoreBean value) {
                stmt.bindLong(1, value.getId());
            }
        };
        new EntityDeletionOrUpdateAdapter<DbStoreBean>(__db) {
            public String createQuery() {
                return "UPDATE OR ROLLBACK `tb_store` SET `_id` = ?,`res_server_id` = ?,`name` = ?,`package_name` = ?,`origin_url` = ?,`effect_url` = ?,`preview_url` = ?,`banner_url` = ?,`download_file_url` = ?,`tab_icon_url` = ?,`zip_path` = ?,`sticker_images` = ?,`size` = ?,`is_banner` = ?,`is_hot` = ?,`is_new` = ?,`install` = ?,`type` = ?,`lock` = ?,`need_pay` = ?,`res_type` = ?,`store_type` = ?,`order_index` = ?,`page_index` = ? WHERE `_id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, DbStoreBean value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getServerId());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPackageName());
                }
                if (value.getOriginUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOriginUrl());
                }
                if (value.getEffectUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEffectUrl());
                }
                if (value.getPreviewUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPreviewUrl());
                }
                if (value.getBannerUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getBannerUrl());
                }
                if (value.getDownloadFileUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDownloadFileUrl());
                }
                if (value.getTabUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getTabUrl());
                }
                if (value.getZipPath() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getZipPath());
                }
                String _tmp;
                _tmp = StringArrayConverter.fromStringArray(value.getStickerImages());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp);
                }
                stmt.bindDouble(13, value.getSize());
                final int _tmp_1;
                _tmp_1 = value.isBanner() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isHot() ? 1 : 0;
                stmt.bindLong(15, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isNew() ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isInstall() ? 1 : 0;
                stmt.bindLong(17, _tmp_4);
                stmt.bindLong(18, value.getType());
                final int _tmp_5;
                _tmp_5 = value.isLock() ? 1 : 0;
                stmt.bindLong(19, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.isNeedPay() ? 1 : 0;
                stmt.bindLong(20, _tmp_6);
                stmt.bindLong(21, ResTypeConverter.toInt(value.getResType()));
                String _tmp_7;
                _tmp_7 = IntArrayConverter.fromIntArray(value.getStoreType());
                if (_tmp_7 == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, _tmp_7);
                }
                stmt.bindLong(23, value.getOrderIndex());
                stmt.bindLong(24, value.getPageIndex());
                stmt.bindLong(25, value.getId());
            }
        };
        new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "DELETE FROM tb_store WHERE package_name = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByResType = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "DELETE FROM tb_store WHERE res_type = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "UPDATE tb_store SET install = 1 WHERE package_name = ?";
                return _query;
            }
        };
    }

    /**
     * Writes the given beans as one batch, so the table sees either all of them or none.
     */
    @Override
    public void insertStoreBeans(List<DbStoreBean> storeBeans) {
        // All beans are inserted in one transaction. If any row throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every row in the batch.
        __db.beginTransaction();
        try {
            // The compiled statement is bound and run once per bean, in list order. If two beans
            // share a non-zero id, the later one replaces the earlier. An empty list runs no
            // insert and commits an empty transaction.
            __insertionAdapterOfDbStoreBean.insert(storeBeans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every bean stored under the given type. For example, matching rows with order_index
     * 3, 1 and 2 come back in the order 1, 2, 3.
     */
    @Override
    public List<DbStoreBean> queryByResType(ResourceType resType) {
        // Results come back in ascending order_index. Rows that share an order_index have no
        // guaranteed order among themselves.
        final String _sql = "select * FROM tb_store WHERE res_type = ? ORDER BY order_index ASC";
        // Takes a pooled query with one argument slot. It is handed back in the finally block
        // below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // This is the only placeholder, which is why the query was acquired with an argument count
        // of 1.
        int _argIndex = 1;
        // The enum is matched through its int form, the same value that bind() wrote into
        // res_type.
        _statement.bindLong(_argIndex, ResTypeConverter.toInt(resType));
        // The cursor is opened before the try block, so if this call throws, only the pooled query
        // is left unreleased, and the finally block below never runs.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws if
            // the table lacks a column, for example after a schema change without a matching
            // migration.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("res_server_id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
            final int _cursorIndexOfOriginUrl = _cursor.getColumnIndexOrThrow("origin_url");
            final int _cursorIndexOfEffectUrl = _cursor.getColumnIndexOrThrow("effect_url");
            final int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("preview_url");
            final int _cursorIndexOfBannerUrl = _cursor.getColumnIndexOrThrow("banner_url");
            final int _cursorIndexOfDownloadFileUrl = _cursor.getColumnIndexOrThrow("download_file_url");
            final int _cursorIndexOfTabUrl = _cursor.getColumnIndexOrThrow("tab_icon_url");
            final int _cursorIndexOfZipPath = _cursor.getColumnIndexOrThrow("zip_path");
            final int _cursorIndexOfStickerImages = _cursor.getColumnIndexOrThrow("sticker_images");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfIsBanner = _cursor.getColumnIndexOrThrow("is_banner");
            final int _cursorIndexOfIsHot = _cursor.getColumnIndexOrThrow("is_hot");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfInstall = _cursor.getColumnIndexOrThrow("install");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfLock = _cursor.getColumnIndexOrThrow("lock");
            final int _cursorIndexOfNeedPay = _cursor.getColumnIndexOrThrow("need_pay");
            final int _cursorIndexOfResType = _cursor.getColumnIndexOrThrow("res_type");
            final int _cursorIndexOfStoreType = _cursor.getColumnIndexOrThrow("store_type");
            final int _cursorIndexOfOrderIndex = _cursor.getColumnIndexOrThrow("order_index");
            final int _cursorIndexOfPageIndex = _cursor.getColumnIndexOrThrow("page_index");
            // Sized from the row count. When no rows match, the result is an empty list, never
            // null.
            final List<DbStoreBean> _result = new ArrayList<DbStoreBean>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row 0. On
            // an empty cursor it returns false at once and the loop body never runs.
            while (_cursor.moveToNext()) {
                final DbStoreBean _item;
                // Each row gets its own bean, filled field by field from the column indexes found
                // before the loop.
                _item = new DbStoreBean();
                final long _tmpId;
                // _id is read as a long, while res_server_id is read as an int even though bind()
                // wrote it with bindLong.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                // _id is read back exactly as bind() wrote it at position 1, so a later insert of
                // this bean targets the same row.
                _item.setId(_tmpId);
                final int _tmpServerId;
                _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.setPackageName(_tmpPackageName);
                final String _tmpOriginUrl;
                _tmpOriginUrl = _cursor.getString(_cursorIndexOfOriginUrl);
                _item.setOriginUrl(_tmpOriginUrl);
                final String _tmpEffectUrl;
                _tmpEffectUrl = _cursor.getString(_cursorIndexOfEffectUrl);
                _item.setEffectUrl(_tmpEffectUrl);
                final String _tmpPreviewUrl;
                _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                _item.setPreviewUrl(_tmpPreviewUrl);
                final String _tmpBannerUrl;
                _tmpBannerUrl = _cursor.getString(_cursorIndexOfBannerUrl);
                _item.setBannerUrl(_tmpBannerUrl);
                final String _tmpDownloadFileUrl;
                _tmpDownloadFileUrl = _cursor.getString(_cursorIndexOfDownloadFileUrl);
                _item.setDownloadFileUrl(_tmpDownloadFileUrl);
                final String _tmpTabUrl;
                _tmpTabUrl = _cursor.getString(_cursorIndexOfTabUrl);
                _item.setTabUrl(_tmpTabUrl);
                final String _tmpZipPath;
                _tmpZipPath = _cursor.getString(_cursorIndexOfZipPath);
                _item.setZipPath(_tmpZipPath);
                final String[] _tmpStickerImages;
                final String _tmp;
                // A NULL sticker_images column reaches the converter as a null string.
                _tmp = _cursor.getString(_cursorIndexOfStickerImages);
                _tmpStickerImages = StringArrayConverter.toStringArray(_tmp);
                _item.setStickerImages(_tmpStickerImages);
                final float _tmpSize;
                // The value set here may differ in its low digits from what was written, because
                // of the float read noted at the write.
                _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final boolean _tmpIsBanner;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsBanner);
                // Anything other than 0 counts as true, not just 1.
                _tmpIsBanner = _tmp_1 != 0;
                _item.setBanner(_tmpIsBanner);
                final boolean _tmpIsHot;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsHot);
                _tmpIsHot = _tmp_2 != 0;
                _item.setHot(_tmpIsHot);
                final boolean _tmpIsNew;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsNew);
                _tmpIsNew = _tmp_3 != 0;
                _item.setNew(_tmpIsNew);
                final boolean _tmpInstall;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfInstall);
                _tmpInstall = _tmp_4 != 0;
                _item.setInstall(_tmpInstall);
                final int _tmpType;
                // Each int column is read through the index found before the loop, so a missing
                // column fails before any row is read.
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final boolean _tmpLock;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfLock);
                _tmpLock = _tmp_5 != 0;
                _item.setLock(_tmpLock);
                final boolean _tmpNeedPay;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfNeedPay);
                _tmpNeedPay = _tmp_6 != 0;
                _item.setNeedPay(_tmpNeedPay);
                final ResourceType _tmpResType;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfResType);
                // Converts the stored int back into a ResourceType. It relies on ResTypeConverter
                // keeping toInt and fromInt in step.
                _tmpResType = ResTypeConverter.fromInt(_tmp_7);
                _item.setResType(_tmpResType);
                final int[] _tmpStoreType;
                final String _tmp_8;
                // A NULL store_type column reaches the converter as a null string.
                _tmp_8 = _cursor.getString(_cursorIndexOfStoreType);
                // toIntArray is the reverse of the fromIntArray call in bind(). A change to either
                // converter's text form leaves rows written earlier unreadable in the new form.
                _tmpStoreType = IntArrayConverter.toIntArray(_tmp_8);
                _item.setStoreType(_tmpStoreType);
                final int _tmpOrderIndex;
                // order_index and page_index were written from int getters with bindLong, so
                // reading them with getInt gives back the same values.
                _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex);
                _item.setOrderIndex(_tmpOrderIndex);
                final int _tmpPageIndex;
                _tmpPageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
                _item.setPageIndex(_tmpPageIndex);
                _result.add(_item);
            }
            // The finally block still closes the cursor and releases the query after this return
            // value is computed.
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool. Both steps run even if
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Removes every row stored under the given type. The shared statement is reused across calls
     * instead of being compiled each time.
     */
    @Override
    public void deleteByResType(ResourceType resType) {
        // The shared statement is taken before the transaction starts. It is returned in the
        // finally block whether or not the delete succeeds, so it can be reused.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByResType.acquire();
        __db.beginTransaction();
        try {
            // Placeholder 1 is the only argument of the DELETE.
            int _argIndex = 1;
            // Uses the same int conversion as the insert and query paths, so only rows written
            // with this resType are removed.
            _stmt.bindLong(_argIndex, ResTypeConverter.toInt(resType));
            // Deletes every matching row in one statement. If none match, nothing changes and no
            // error is raised.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // If executeUpdateDelete threw, the transaction was never marked successful, so ending
            // it rolls the delete back.
            __db.endTransaction();
            __preparedStmtOfDeleteByResType.release(_stmt);
        }
    }
}
