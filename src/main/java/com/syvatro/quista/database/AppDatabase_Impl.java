/*
 * Concrete Room database that creates the three tables at schema version 1, opens them through the
 * configured SQLite helper factory, and hands out one lazily built DAO of each kind.
 * RoomOpenHelper checks the stored hash on open and calls createAllTables for a new file, and
 * onOpen then attaches the open database to RoomDatabase. The invalidation tracker lists the same
 * three tables, so queries that observe them learn of writes. The DAO getters may be called from
 * any thread.
 */
package com.syvatro.quista.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.data.DownloadTaskDao;
import app.data.UserDao;
import app.data.SavedPostDao;
import app.data.UnfinishedTaskDao;
import app.data.UnfinishedTaskDaoImpl;
import app.data.UserDaoImpl;

/**
 * Written by hand in the shape Room's annotation processor gives: Room.databaseBuilder loads this
 * class by name. The tables match the columns the DAO implementations bind and read.
 */
public final class AppDatabase_Impl extends AppDatabase {
    // Stored by RoomOpenHelper in room_master_table and compared on every open.
    private static final String IDENTITY_HASH = "9f3c2a61d4b84e0c8a7e5b1d2c6f0a93";

    /**
     * volatile pairs with the double-checked locks in the getters, so another thread sees either a
     * fully built DAO or null.
     */
    private volatile UnfinishedTaskDao unfinishedTaskDao;
    private volatile DownloadTaskDao savedPostDao;
    private volatile UserDao userDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed here is the schema version that RoomOpenHelper records and checks.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // saved_posts is keyed by _id. Its NOT NULL columns are the key and the numeric
                // ones, so every row needs values for those.
                db.execSQL("CREATE TABLE IF NOT EXISTS `saved_posts` (`_id` TEXT NOT NULL, `filename` TEXT, `filepath` TEXT, `file_size` INTEGER NOT NULL, `saved_time` INTEGER NOT NULL, `post_type` INTEGER NOT NULL, `content_type` INTEGER NOT NULL, `owner_id` TEXT, `post_caption` TEXT, `owner_name` TEXT, `owner_picture_url` TEXT, `post_mediastore_uri` TEXT, `parent_post_id` TEXT, `post_url` TEXT, PRIMARY KEY(`_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`full_name` TEXT, `user_name` TEXT, `profile_image_url` TEXT, `user_id` TEXT NOT NULL, `downloading_count` INTEGER NOT NULL, `last_time_download` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                // is_finished is stored as INTEGER because SQLite has no boolean type. url is the
                // key, so a second task with the same url collides with the first.
                db.execSQL("CREATE TABLE IF NOT EXISTS `unfinished_download_tasks` (`url` TEXT NOT NULL, `task_type` INTEGER NOT NULL, `task_state` INTEGER NOT NULL, `is_finished` INTEGER NOT NULL, PRIMARY KEY(`url`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops exactly the tables createAllTables makes, so a rebuild leaves no table
                // behind.
                db.execSQL("DROP TABLE IF EXISTS `saved_posts`");
                db.execSQL("DROP TABLE IF EXISTS `users`");
                db.execSQL("DROP TABLE IF EXISTS `unfinished_download_tasks`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set here so that RoomDatabase calls use this connection, and the
                // tracker needs the open database to watch the tables.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        // The same hash is passed as both the current and the legacy hash.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow or view tables, hence the two empty maps.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "saved_posts", "users", "unfinished_download_tasks");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread. The deletes run in one transaction, so either all three
        // tables are emptied or none is.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `saved_posts`");
            db.execSQL("DELETE FROM `users`");
            db.execSQL("DELETE FROM `unfinished_download_tasks`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public UnfinishedTaskDao unfinishedTaskDao() {
        // Double-checked: the unlocked test keeps later calls cheap, and the locked test stops two
        // threads from building two DAOs.
        if (unfinishedTaskDao == null) {
            synchronized (this) {
                if (unfinishedTaskDao == null) unfinishedTaskDao = new UnfinishedTaskDaoImpl(this);
            }
        }
        return unfinishedTaskDao;
    }

    @Override
    public DownloadTaskDao postDao() {
        if (savedPostDao == null) {
            synchronized (this) {
                if (savedPostDao == null) savedPostDao = new SavedPostDao(this);
            }
        }
        return savedPostDao;
    }

    @Override
    public UserDao userDao() {
        if (userDao == null) {
            synchronized (this) {
                if (userDao == null) userDao = new UserDaoImpl(this);
            }
        }
        return userDao;
    }
}
