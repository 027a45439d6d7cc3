/*
 * Implements UserDao on a Room database: it inserts users (rows that break a table constraint are
 * skipped), adds one to a user's download counter, reads one user by id, and exposes a LiveData
 * list of the most-downloaded users. The two writes run inside a transaction and must not be
 * called on the main thread. Both read paths turn each cursor row into a User, with SQL NULL text
 * columns becoming null fields. The LiveData query is run again when Room's invalidation tracker
 * reports that the users table has changed.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.model.User;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UserDaoImpl implements UserDao {
    /**
     * Shared by every method below, and passed to the adapter and shared statement so they compile
     * against the same database.
     */
    public final RoomDatabase database;
    /**
     * Because the SQL uses INSERT OR IGNORE, a row that would break a key or uniqueness constraint
     * of users is dropped quietly and no exception is thrown.
     */
    public final EntityInsertionAdapter<User> insertionAdapter;
    public final SharedSQLiteStatement incrementStatement;

    public UserDaoImpl(RoomDatabase database) {
         this.database = database;
         this.insertionAdapter = new EntityInsertionAdapter<User>(database) {
   public String createQuery(){
     return "INSERT OR IGNORE INTO `users` (`full_name`,`user_name`,`profile_image_url`,`user_id`,`downloading_count`,`last_time_download`) VALUES (?,?,?,?,?,?)";
   };

   // Placeholder positions 1 to 6 follow the column order in createQuery. Null strings are bound
   // as SQL NULL so that bindString never receives null.
   public void bind(final SupportSQLiteStatement stmt,final User entity){
     if(entity.fullName==null){
       stmt.bindNull(1    );
     }else{
       stmt.bindString(1 ,entity.fullName);
     }
     if(entity.username==null){
       stmt.bindNull(2    );
     }else{
       stmt.bindString(2 ,entity.username);
     }
     if(entity.profilePicUrl==null){
       stmt.bindNull(3    );
     }else{
       stmt.bindString(3 ,entity.profilePicUrl);
     }
     if(entity.userId==null){
       stmt.bindNull(4    );
     }else{
       stmt.bindString(4 ,entity.userId);
     }
     // The count is widened to long because SQLite binds only 64-bit integers.
     stmt.bindLong(5,entity.downloadingCount);
     stmt.bindLong(6,entity.lastTimeDownload);
   };
 };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Compiled once and reused between calls. Each acquire() must be paired with release(), as
        // incrementDownloadingCount does in its finally block.
        this.incrementStatement = new SharedSQLiteStatement(database) {
   public String createQuery(){
     // A null id binds NULL, and "user_id = NULL" matches no row, so that call updates nothing. An
     // unknown id also updates nothing.
     return "UPDATE users SET downloading_count = downloading_count + 1 WHERE user_id = ?";
   };
 };
    }

    @Override
    public void insert(User user) {
         // Both assertions throw before the transaction starts, so a rejected call leaves no
         // transaction open.
         database.assertNotMainThread();
         database.assertNotSuspendingTransaction();
         database.beginTransaction();
        // setTransactionSuccessful() is reached only when the insert did not throw, while
        // endTransaction() runs in every case.
        try {
               insertionAdapter.insert(user);
               database.setTransactionSuccessful();
        } finally {
               database.endTransaction();
        }
    }
    @Override
    public void incrementDownloadingCount(final String userId) {
         database.assertNotMainThread();
        // The statement is bound before the transaction begins. It is released only in the finally
        // block, after endTransaction.
        final SupportSQLiteStatement stmt=incrementStatement.acquire();
        int _argIndex=1;
        if(userId==null) {
           stmt.bindNull(_argIndex);
        }else {
           stmt.bindString(_argIndex,userId);
        }
         database.assertNotSuspendingTransaction();
         database.beginTransaction();
        // setTransactionSuccessful() follows only a successful executeUpdateDelete(). The finally
        // block ends the transaction and releases stmt whether or not execution throws.
        try {
             // If a user's count goes from 5 to 6, that user newly passes the "> 5" filter in
             // observeAll, and observers are notified.
             stmt.executeUpdateDelete();
             database.setTransactionSuccessful();
        } finally {
             database.endTransaction();
             incrementStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<User>> observeAll() {
         // It takes no bind arguments, which is why the count is 0. Example: with counts 3, 6 and
         // 9, the result is the users with 9 and 6, in that order. Users with a count of 5 or
         // lower never appear, and at most 12 rows come back.
         final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE downloading_count > 5 ORDER BY downloading_count DESC LIMIT 12", 0);
        // The tracker watches only the "users" table, and false means the query is not wrapped in
        // a transaction. call() is re-run after each change while the LiveData is active.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"users"}, false, new Callable<List<User>>() {
            public List<User> call(){
                // false asks for no cursor copy, and null means the query cannot be cancelled.
                Cursor _cursor = DBUtil.query(database, sql, false, null);
                try {
                   // Column indexes are looked up by name once per query, not per row. A missing
                   // column throws instead of giving a wrong value.
                   int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
                   int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
                   int _cursorIndexOfProfileImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_image_url");
                   int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                   int _cursorIndexOfDownloadingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_count");
                   int _cursorIndexOfLastTimeDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time_download");
                   // The cursor's row count sets the list capacity, so the list does not grow
                   // while rows are added.
                   List<User> _result = new ArrayList<User>(_cursor.getCount());
                  while(_cursor.moveToNext()) {
                      final User _item;
                     String _tmpFullName;
                    _tmpFullName = null;
                    if (!_cursor.isNull(_cursorIndexOfFullName)) {
                       _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                    }

                     String _tmpUserName;
                    _tmpUserName = null;
                    if (!_cursor.isNull(_cursorIndexOfUserName)) {
                       _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                    }

                     String _tmpProfileImageUrl;
                    _tmpProfileImageUrl = null;
                    if (!_cursor.isNull(_cursorIndexOfProfileImageUrl)) {
                       _tmpProfileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
                    }

                     String _tmpUserId;
                    _tmpUserId = null;
                    if (!_cursor.isNull(_cursorIndexOfUserId)) {
                       _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                    }
                     final int _tmpDownloadingCount;
                    // The numeric columns are read directly, without the isNull check used for the
                    // text fields.
                    _tmpDownloadingCount = _cursor.getInt(_cursorIndexOfDownloadingCount);
                     final long _tmpLastTimeDownload;
                    _tmpLastTimeDownload = _cursor.getLong(_cursorIndexOfLastTimeDownload);
                   // Argument order must match the User constructor: names, image URL, id, then
                   // count and time.
                   _item = new User(_tmpFullName,_tmpUserName,_tmpProfileImageUrl,_tmpUserId,_tmpDownloadingCount,_tmpLastTimeDownload);
                     _result.add(_item);
                  }
                   return _result;
                 } finally {
                   _cursor.close();
                }
             }

            // The same sql object is reused on every call(), so release() runs only here and not after
            // each query.
            public void finalize() {
                sql.release();
            }
        });
    }

    @Override
    public User getById(String userId) {
        User result = null;
        // One placeholder, so the acquired query holds one bind slot.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE user_id = ?", 1);
        int sqlIndex = 1;
        // A null id binds NULL, which matches no row, so the method returns null.
        if (userId == null) sql.bindNull(sqlIndex);
        else sql.bindString(sqlIndex, userId);
         this.database.assertNotMainThread();
         Cursor _cursor = DBUtil.query(this.database, sql, false, null);
        try {
               int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
               int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
               int _cursorIndexOfProfileImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_image_url");
               int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
               int _cursorIndexOfDownloadingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_count");
               int _cursorIndexOfLastTimeDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time_download");
              // Only the first row is read. If there is no match, result stays null, and any extra
              // matching rows are ignored.
              if(_cursor.moveToFirst()) {
                   String _tmpFullName;
                  _tmpFullName = null;
                  if (!_cursor.isNull(_cursorIndexOfFullName)) {
                     _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                  }

                   String _tmpUserName;
                  _tmpUserName = null;
                  if (!_cursor.isNull(_cursorIndexOfUserName)) {
                     _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                  }

                   String _tmpProfileImageUrl;
                  _tmpProfileImageUrl = null;
                  if (!_cursor.isNull(_cursorIndexOfProfileImageUrl)) {
                     _tmpProfileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
                  }

                   String _tmpUserId;
                  _tmpUserId = null;
                  if (!_cursor.isNull(_cursorIndexOfUserId)) {
                     _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                  }
                   final int _tmpDownloadingCount;
                  _tmpDownloadingCount = _cursor.getInt(_cursorIndexOfDownloadingCount);
                   final long _tmpLastTimeDownload;
                  _tmpLastTimeDownload = _cursor.getLong(_cursorIndexOfLastTimeDownload);
                 result = new User(_tmpFullName,_tmpUserName,_tmpProfileImageUrl,_tmpUserId,_tmpDownloadingCount,_tmpLastTimeDownload);
              }

           }
             finally {
               // The cursor is closed before sql is released back to Room's pool, and sql must not
               // be used after release().
               _cursor.close();
              sql.release();
            }

        return result;
    }
}
