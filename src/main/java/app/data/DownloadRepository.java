/*
 * Opens the app database once in the constructor and keeps its two DAOs in public fields, which
 * callers use directly because there are no wrapper methods.
 */
package app.data;

import android.app.Application;

import com.syvatro.quista.database.AppDatabase;

/**
 * The DAOs DownloadViewModel and its callers use: saved posts and unfinished tasks. Their calls
 * must run off the main thread.
 */
public class DownloadRepository {
    public DownloadTaskDao downloadTaskDao;
    public UnfinishedTaskDao unfinishedTaskDao;

    public DownloadRepository(Application application) {
        AppDatabase database = AppDatabase.getDatabase(application);
        downloadTaskDao = database.postDao();
        unfinishedTaskDao = database.unfinishedTaskDao();
    }
}
