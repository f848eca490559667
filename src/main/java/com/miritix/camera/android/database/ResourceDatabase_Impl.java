/*
 * Builds and opens the SQLite store behind ResourceDatabase through Room. A RoomOpenHelper
 * delegate creates the nine resource tables and their indexes from CREATE_STATEMENTS on first open
 * and drops them by the names in TABLES. On every open it records the database and starts the
 * invalidation tracker before passing the open on to the builder's callbacks. TABLES is shared by
 * dropping, clearing and the invalidation tracker, so a table added to CREATE_STATEMENTS must also
 * be named there. Each DAO getter builds its implementation on first call, returns that same
 * instance afterwards, and hands it this database for its transactions and queries.
 */
package com.miritix.camera.android.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import com.miritix.camera.android.database.arsticker.ArStickerDao;
import com.miritix.camera.android.database.arsticker.ArStickerDaoImpl;
import com.miritix.camera.android.database.cutout.CutoutDao;
import com.miritix.camera.android.database.cutout.CutoutDaoImpl;
import com.miritix.camera.android.database.filter.FilterDao;
import com.miritix.camera.android.database.filter.FilterDaoImpl;
import com.miritix.camera.android.database.livefilter.LiveFilterDao;
import com.miritix.camera.android.database.livefilter.LiveFilterDaoImpl;
import com.miritix.camera.android.database.sticker.StickerDao;
import com.miritix.camera.android.database.sticker.StickerDaoImpl;
import com.miritix.camera.android.database.store.StoreDao;
import com.miritix.camera.android.database.store.StoreDaoImpl;
import com.miritix.camera.android.database.text.TextTemplateDao;
import com.miritix.camera.android.database.text.TextTemplateDaoImpl;
import com.miritix.camera.android.database.text.TypefaceDao;
import com.miritix.camera.android.database.text.TypefaceDaoImpl;
import com.miritix.camera.android.database.type.StoreTypeDao;
import com.miritix.camera.android.database.type.StoreTypeDaoImpl;

/**
 * The implementation Room.databaseBuilder loads by name for ResourceDatabase: the tables of every
 * entity (their columns are those the DAO implementations read and write) and the DAO getters.
 */
public class ResourceDatabase_Impl extends ResourceDatabase {
    /**
     * RoomOpenHelper writes this hash into the database when it creates the tables and checks it
     * on each later open. A file that carries a different hash fails to open, so the hash must
     * change together with the schema and the version passed to the delegate.
     */
    private static final String IDENTITY_HASH = "b6c1f0e2a4d84e0f9c3a7d5e1f2b3c4d";

    /**
     * Names every table once, in no required order. dropAllTables, clearAllTables and the
     * InvalidationTracker all iterate this list, so a table missing here is never dropped, cleared
     * or observed.
     */
    private static final String[] TABLES = {"tb_filter", "tb_sticker", "tb_arsticker", "tb_store_type",
            "tb_live_filter", "tb_typeface", "tb_text_templet", "tb_store", "tb_cutout"};

    /**
     * createAllTables runs these in array order, so each table exists before its index. Every
     * table uses an autoincrement _id. Most have a unique index on the package name;
     * tb_arsticker's is on name and tb_store_type's on server_id plus res_type. With such an
     * index, an INSERT OR REPLACE like the one CutoutDaoImpl issues overwrites an existing row
     * with the same key. tb_store's index is not unique, so it does not do this.
     */
    private static final String[] CREATE_STATEMENTS = {
            "CREATE TABLE IF NOT EXISTS `tb_filter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `name` TEXT, `type` INTEGER NOT NULL, `res_type` INTEGER, `order_index` INTEGER NOT NULL, `zipPath` TEXT, `isNew` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `download_url` TEXT, `is_download` INTEGER NOT NULL, `need_pay` INTEGER NOT NULL, `watch_video_time` TEXT)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_filter_packageName` ON `tb_filter` (`packageName`)",
            "CREATE TABLE IF NOT EXISTS `tb_sticker` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `package_name` TEXT, `res_type` INTEGER, `order_index` INTEGER NOT NULL, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL, `download_url` TEXT, `zip_path` TEXT, `need_pay` INTEGER NOT NULL, `watch_video_time` TEXT)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_sticker_package_name` ON `tb_sticker` (`package_name`)",
            "CREATE TABLE IF NOT EXISTS `tb_arsticker` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `package_name` TEXT, `res_type` INTEGER, `type` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `bundle_path` TEXT, `download_url` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL, `need_pay` INTEGER NOT NULL, `store_type` TEXT, `watch_video_time` TEXT, `icon_path` TEXT, `icon_background_path` TEXT)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_arsticker_name` ON `tb_arsticker` (`name`)",
            "CREATE TABLE IF NOT EXISTS `tb_store_type` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `res_type` INTEGER, `server_id` INTEGER NOT NULL, `type_name` TEXT, `logo_url` TEXT, `order_index` INTEGER NOT NULL, `unique_notice` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_store_type_server_id_res_type` ON `tb_store_type` (`server_id`, `res_type`)",
            "CREATE TABLE IF NOT EXISTS `tb_live_filter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `name` TEXT, `type` INTEGER NOT NULL, `res_type` INTEGER, `order_index` INTEGER NOT NULL, `zipPath` TEXT, `isNew` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `download_url` TEXT, `is_download` INTEGER NOT NULL, `need_pay` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_live_filter_packageName` ON `tb_live_filter` (`packageName`)",
            "CREATE TABLE IF NOT EXISTS `tb_typeface` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `name` TEXT, `res_type` INTEGER, `type` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `typeface_path` TEXT, `download_url` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_typeface_package_name` ON `tb_typeface` (`package_name`)",
            "CREATE TABLE IF NOT EXISTS `tb_text_templet` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `name` TEXT, `res_type` INTEGER, `type` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `zip_path` TEXT, `download_url` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL, `typeface_base_path` TEXT)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_text_templet_package_name` ON `tb_text_templet` (`package_name`)",
            "CREATE TABLE IF NOT EXISTS `tb_store` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `res_server_id` INTEGER NOT NULL, `name` TEXT, `package_name` TEXT, `origin_url` TEXT, `effect_url` TEXT, `preview_url` TEXT, `banner_url` TEXT, `download_file_url` TEXT, `tab_icon_url` TEXT, `zip_path` TEXT, `sticker_images` TEXT, `size` REAL NOT NULL, `is_banner` INTEGER NOT NULL, `is_hot` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `install` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `need_pay` INTEGER NOT NULL, `res_type` INTEGER, `store_type` TEXT, `order_index` INTEGER NOT NULL, `page_index` INTEGER NOT NULL)",
            "CREATE INDEX IF NOT EXISTS `index_tb_store_package_name` ON `tb_store` (`package_name`)",
            "CREATE TABLE IF NOT EXISTS `tb_cutout` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `package_name` TEXT, `zip_path` TEXT, `icon_path` TEXT, `download_url` TEXT, `operation_photo_path` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `type` INTEGER NOT NULL, `store_type` TEXT, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL, `need_pay` INTEGER NOT NULL, `res_type` INTEGER, `order_index` INTEGER NOT NULL, `page_index` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_tb_cutout_package_name` ON `tb_cutout` (`package_name`)"
    };

    /**
     * DAO instances built lazily, one per database object, and set only inside the synchronized
     * getters below.
     */
    private FilterDao filterDao;
    private StickerDao stickerDao;
    private ArStickerDao arStickerDao;
    private LiveFilterDao liveFilterDao;
    private TypefaceDao typefaceDao;
    private TextTemplateDao textTemplateDao;
    private StoreTypeDao storeTypeDao;
    private StoreDao storeDao;
    private CutoutDao cutoutDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version Room compares against the version stored in the file
        // when it opens.
        RoomOpenHelper openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Called only when the database file is new, and IF NOT EXISTS makes a repeated
                // call harmless.
                for (String sql : CREATE_STATEMENTS) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    // Table names come only from TABLES, never from callers, and the backticks
                    // quote each one as an identifier.
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks holds the callbacks given to the database builder and is null when
                // none were added, hence the check.
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stored before the callbacks run, so any query they make goes through this open
                // handle. The tracker is initialised on the same handle before those callbacks can
                // change a table.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
            }
        }, IDENTITY_HASH);
        // Wraps the RoomOpenHelper as the callback of the platform helper. The factory from the
        // builder then opens the file named in the configuration and drives the create and open
        // steps above.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        // The builder's factory chooses the concrete SQLite helper. Nothing is opened until
        // getWritableDatabase or a first query needs the file.
        return configuration.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observes exactly the tables listed in TABLES; only writes to those tables notify
        // observers.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Getting the writable database also runs createAllTables on a fresh file, so the DELETEs
        // always find their tables.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All DELETEs run in one transaction: if any of them throws, endTransaction rolls back
            // and no table is left half cleared.
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // VACUUM runs after endTransaction because SQLite rejects it inside a transaction. It
            // rebuilds the file to give back the freed pages. Being in finally, it also runs after
            // a rolled-back clear.
            db.execSQL("VACUUM");
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances. Every getter
     * below repeats this pattern, each guarding its own field.
     */
    @Override
    public synchronized FilterDao filterDao() {
        if (filterDao == null) {
            filterDao = new FilterDaoImpl(this);
        }
        return filterDao;
    }

    @Override
    public synchronized StickerDao stickerDao() {
        if (stickerDao == null) {
            stickerDao = new StickerDaoImpl(this);
        }
        return stickerDao;
    }

    @Override
    public synchronized ArStickerDao arStickerDao() {
        if (arStickerDao == null) {
            arStickerDao = new ArStickerDaoImpl(this);
        }
        return arStickerDao;
    }

    @Override
    public synchronized LiveFilterDao liveFilterDao() {
        if (liveFilterDao == null) {
            liveFilterDao = new LiveFilterDaoImpl(this);
        }
        return liveFilterDao;
    }

    @Override
    public synchronized TypefaceDao typefaceDao() {
        if (typefaceDao == null) {
            typefaceDao = new TypefaceDaoImpl(this);
        }
        return typefaceDao;
    }

    /**
     * The getter keeps the name textTempletDao that ResourceDatabase declares, while the field it
     * fills is named textTemplateDao.
     */
    @Override
    public synchronized TextTemplateDao textTempletDao() {
        if (textTemplateDao == null) {
            textTemplateDao = new TextTemplateDaoImpl(this);
        }
        return textTemplateDao;
    }

    @Override
    public synchronized StoreTypeDao storeTypeDao() {
        if (storeTypeDao == null) {
            storeTypeDao = new StoreTypeDaoImpl(this);
        }
        return storeTypeDao;
    }

    @Override
    public synchronized StoreDao storeDao() {
        if (storeDao == null) {
            storeDao = new StoreDaoImpl(this);
        }
        return storeDao;
    }

    @Override
    public synchronized CutoutDao cutoutDao() {
        if (cutoutDao == null) {
            cutoutDao = new CutoutDaoImpl(this);
        }
        return cutoutDao;
    }
}
