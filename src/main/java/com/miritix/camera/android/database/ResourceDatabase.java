/*
 * Declares a Room database holding the app's resource tables, one per listed entity, with three
 * type converters and schema version 1. Callers get one shared instance through getInstance and
 * then reach each table through its abstract DAO accessor, whose body Room generates;
 * FilterRepository reaches filters this way. preloadResources does not touch the instance. It
 * checks only whether the database file exists, clears the asset resource root directory when it
 * does not, and then calls AssetResourceManager.initAll in either case, all inside a Runnable
 * passed to TaskRunner.execute.
 */
package com.miritix.camera.android.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.util.Log;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.arsticker.ArStickerDao;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.database.cutout.CutoutDao;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.filter.FilterDao;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.livefilter.LiveFilterDao;
import com.miritix.camera.android.database.sticker.ResTypeConverter;
import com.miritix.camera.android.database.sticker.StickerDao;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreDao;
import com.miritix.camera.android.database.text.TextTemplateDao;
import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.database.text.TextTypeface;
import com.miritix.camera.android.database.text.TypefaceDao;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.database.type.StoreTypeDao;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.util.TaskRunner;

/**
 * Converters declared on the database class are in scope for every entity and DAO registered here,
 * so any of them may rely on these three for field types SQLite cannot store directly. Room
 * records a hash of this schema in the database file and refuses to open an existing file whose
 * hash differs at the same version, so changing the entity list or an entity's fields means
 * raising version.
 */
@TypeConverters(value = {ResTypeConverter.class, IntArrayConverter.class, StringArrayConverter.class})
@Database(entities = {FilterBean.class, StickerEntity.class, ArStickerBean.class,
        StoreTypeBean.class, LiveFilterBean.class, TextTypeface.class, TextTemplet.class, DbStoreBean.class,CutoutBean.class},
        version = 1)
public abstract class ResourceDatabase extends RoomDatabase {

    // Volatile so that a thread taking the unlocked fast path in getInstance sees the fully built
    // database, not a reference published before construction finished. Code that reads the field
    // directly gets null until the first getInstance call.
    public volatile static ResourceDatabase instance;

    static {
        /**
         * 加入滤镜资源表tb_live_filter
         */
        new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `tb_live_filter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `name` TEXT, `type` INTEGER NOT NULL, `res_type` INTEGER, `order_index` INTEGER NOT NULL, `zipPath` TEXT, `isNew` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `download_url` TEXT, `is_download` INTEGER NOT NULL)");
                database.execSQL("CREATE UNIQUE INDEX `index_tb_live_filter_packageName` ON `tb_live_filter` (`packageName`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `tb_typeface` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `name` TEXT, `res_type` INTEGER, `type` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `typeface_path` TEXT, `download_url` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL)");
                database.execSQL("CREATE UNIQUE INDEX `index_tb_typeface_package_name` ON `tb_typeface` (`package_name`)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `tb_text_templet` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `name` TEXT, `res_type` INTEGER, `type` INTEGER NOT NULL, `order_index` INTEGER NOT NULL, `zip_path` TEXT, `download_url` TEXT, `is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL, `typeface_base_path` TEXT)");
                database.execSQL("CREATE UNIQUE INDEX `index_tb_text_templet_package_name` ON `tb_text_templet` (`package_name`)");
                database.execSQL("ALTER TABLE tb_arsticker  ADD COLUMN icon_background_path TEXT");
            }
        };

        /**
         * 数据库版本迁移，加入need_pay字段
         */
        new Migration(2, 3) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                Log.d("MIGRATION", "MIGRATION_2_3 " + Thread.currentThread());
                database.execSQL("ALTER TABLE tb_filter  ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE tb_sticker  ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE tb_arsticker  ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE tb_live_filter  ADD COLUMN need_pay INTEGER NOT NULL DEFAULT 0");
            }
        };

        new Migration(3, 4) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `tb_store` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `package_name` TEXT, `origin_url` TEXT, `effect_url` TEXT, `preview_url` TEXT, `banner_url` TEXT, `download_file_url` TEXT, `tab_icon_url` TEXT, `zip_path` TEXT, `sticker_images` TEXT, `size` REAL NOT NULL, `is_banner` INTEGER NOT NULL, `is_hot` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `install` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lock` INTEGER NOT NULL, `need_pay` INTEGER NOT NULL, `res_type` INTEGER, `store_type` TEXT, `order_index` INTEGER NOT NULL, `page_index` INTEGER NOT NULL)");
                database.execSQL("CREATE  INDEX `index_tb_store_package_name` ON `tb_store` (`package_name`)");
            }
        };
        new Migration(4, 5) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `tb_cutout` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `package_name` TEXT,`zip_path` TEXT,`icon_path` TEXT, `download_url` TEXT, `operation_photo_path` TEXT,`is_vip_resource` INTEGER NOT NULL, `is_new` INTEGER NOT NULL,`type` INTEGER NOT NULL,`store_type` TEXT , `lock_status` INTEGER NOT NULL, `is_download` INTEGER NOT NULL,`need_pay` INTEGER NOT NULL, `res_type` INTEGER, `order_index` INTEGER NOT NULL, `page_index` INTEGER NOT NULL)");
                database.execSQL("CREATE UNIQUE INDEX `index_tb_cutout_package_name` ON `tb_cutout` (`package_name`)");
            }
        };
        new Migration(5, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("ALTER TABLE tb_filter  ADD COLUMN watch_video_time TEXT ");
                database.execSQL("ALTER TABLE tb_sticker  ADD COLUMN watch_video_time TEXT ");
                database.execSQL("ALTER TABLE tb_arsticker  ADD COLUMN watch_video_time TEXT");

            }
        };
    }

    // Each accessor is abstract because Room generates the subclass that implements it at build
    // time. A DAO is reachable only through an instance obtained from getInstance.
    public abstract FilterDao filterDao();

    public abstract StickerDao stickerDao();

    public abstract ArStickerDao arStickerDao();

    public abstract LiveFilterDao liveFilterDao();

    public abstract TypefaceDao typefaceDao();

    public abstract TextTemplateDao textTempletDao();

    public abstract StoreTypeDao storeTypeDao();

    public abstract StoreDao storeDao();
    public abstract CutoutDao cutoutDao();

    // Double-checked locking: the outer test skips the lock once the instance exists, and the
    // inner test, made under the class lock, stops a thread that waited on the lock from building
    // a second one. If two threads call while instance is null, both pass the outer test. The
    // first to take the lock builds the database, the second then finds it non-null, and both
    // return the same object. The context matters only on the call that builds; later calls ignore
    // it.
    public static ResourceDatabase getInstance(Context context){
        if(instance == null){
            synchronized(ResourceDatabase.class){
                if(instance == null){
                    // The application context keeps this long-lived singleton from holding an
                    // Activity. allowMainThreadQueries turns off Room's check that throws when a
                    // query runs on the main thread, so DAO calls such as those in
                    // FilterRepository may run there and block it. The file name must match the
                    // one preloadResources looks up.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            ResourceDatabase.class, "resource.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }

        return instance;
    }

    /**
     * 启动预加载预置资源
     */
    public static void preloadResources(){
        // Deletion must run before initAll, so files left from an earlier run do not mix with the
        // fresh copies. It runs only while there is no database: the rows of an existing one
        // point at these files, store downloads included. Code reading the root directory while
        // this task runs may find it missing or only partly filled.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                //删除文件夹，重新初始化
                if (!CameraApp.getApplication().getDatabasePath("resource.db").exists()) {
                    FileUtils.deleteDirectory(AssetResourceManager.rootDir);
                }
                // initAll runs whether or not the directory was deleted, so with an existing
                // database it works over the files left from earlier runs.
                AssetResourceManager.initAll();
            }
        });
    }
}
