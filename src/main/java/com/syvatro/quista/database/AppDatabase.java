/*
 * Process-wide Room database, built once on first request and shared by all callers through a
 * static instance.
 */
package com.syvatro.quista.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.data.DownloadTaskDao;
import app.data.UserDao;
import app.data.UnfinishedTaskDao;

/**
 * The app's Room database: saved_posts, users and unfinished_download_tasks (AppDatabase_Impl).
 * unfinishedTaskDao() serves the unfinished tasks, postDao() the saved posts and userDao() the users.
 */
public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    public abstract UnfinishedTaskDao unfinishedTaskDao();

    public abstract DownloadTaskDao postDao();

    public abstract UserDao userDao();

    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null) {
            // The application context keeps the database from holding an activity. The builder
            // does not allow main-thread queries, so DAO calls belong on background threads.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "quista_database").build();
        }
        return instance;
    }

    /**
     * Plain alias of getDatabase, with the same locking and the same instance.
     */
    public static AppDatabase getInstance(Context context) {
        return getDatabase(context);
    }
}
