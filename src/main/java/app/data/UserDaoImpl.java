package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.model.DownloadError;

import app.task.b0_2;
import app.task.e0_2;
import app.task.o_2;
import app.task.z_2;

import h1.b_2;
import h1.c_2;

import i1.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UserDaoImpl implements PostDao {
    public final z_2 database;
    public final o_2<DownloadError> insertionAdapter;
    public final e0_2 incrementStatement;

    public UserDaoImpl(z_2 database) {
         this.database = database;
         this.insertionAdapter = new o_2<DownloadError>(database) {
   public String c(){
     // OR IGNORE means a row that clashes with an existing key or unique constraint is skipped
     // without error, so insert never overwrites a stored user or its count.
     return "INSERT OR IGNORE INTO `users` (`full_name`,`user_name`,`profile_image_url`,`user_id`,`downloading_count`,`last_time_download`) VALUES (?,?,?,?,?,?)";
   };

   // Placeholder positions 1–6 follow the column order of the INSERT above, so changing that list
   // means renumbering every bind here.
   public void e(final e_2 stmt,final DownloadError entity){
     if(entity.fullName==null){
       stmt.y(1    );
     }else{
       stmt.q(1 ,entity.fullName);
     }
     if(entity.userName==null){
       stmt.y(2    );
     }else{
       stmt.q(2 ,entity.userName);
     }
     if(entity.profileImageUrl==null){
       stmt.y(3    );
     }else{
       stmt.q(3 ,entity.profileImageUrl);
     }
     if(entity.userId==null){
       stmt.y(4    );
     }else{
       stmt.q(4 ,entity.userId);
     }
     // The two numeric fields are bound with no null branch, so they are never inserted as NULL.
     stmt.L(5,entity.downloadingCount);
     stmt.L(6,entity.lastTimeDownload);
   };
 };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.incrementStatement = new e0_2(database) {
   public String c(){
     return "UPDATE users SET downloading_count = downloading_count + 1 WHERE user_id = ?";
   };
 };
    }

    @Override
    public void insert(DownloadError user) {
         database.b();
         database.a();
         database.g();
        // l() is reached only when the insert did not throw, while h() runs in every case.
        try {
               insertionAdapter.f(user);
               database.l();
        } finally {
               database.h();
        }
    }
    @Override
    public void deleteById(final String userId) {
         database.b();
        final e_2 stmt=incrementStatement.a();
        int _argIndex=1;
        if(userId==null) {
           stmt.y(_argIndex);
        }else {
           stmt.q(_argIndex,userId);
        }
         database.a();
         database.g();
        // l() follows only a successful u(). The finally block runs h() and d(stmt) whether or not
        // execution throws.
        try {
             stmt.u();
             database.l();
        } finally {
             database.h();
             incrementStatement.d(stmt);
        }
    }

    @Override
    public LiveData<List<DownloadError>> observeAll() {
         // Only users with downloading_count above 5 are listed, highest count first, at most 12
         // rows. A user at exactly 5 is left out and one at 6 is included. Rows with equal counts
         // come back in no defined order.
         final b0_2 sql = b0_2.x("SELECT * FROM users WHERE downloading_count > 5 ORDER BY downloading_count DESC LIMIT 12", 0);
        // The table list names users, the only table this query reads.
        return this.database.e.b(new String[]{"users"}, false, new Callable<List<DownloadError>>() {
            public List<DownloadError> call(){
                Cursor _cursor = c_2.c(database, sql, false, null);
                try {
                   int _cursorIndexOfFullName = b_2.a(_cursor, "full_name");
                   int _cursorIndexOfUserName = b_2.a(_cursor, "user_name");
                   int _cursorIndexOfProfileImageUrl = b_2.a(_cursor, "profile_image_url");
                   int _cursorIndexOfUserId = b_2.a(_cursor, "user_id");
                   int _cursorIndexOfDownloadingCount = b_2.a(_cursor, "downloading_count");
                   int _cursorIndexOfLastTimeDownload = b_2.a(_cursor, "last_time_download");
                   // The capacity comes from the row count, which the LIMIT keeps at 12 or fewer.
                   List<DownloadError> _result = new ArrayList<DownloadError>(_cursor.getCount());
                  while(_cursor.moveToNext()) {
                      final DownloadError _item;
                     String _tmpFullName;
                    _tmpFullName = null;
                    // Text columns that hold NULL stay null instead of being read. The count and
                    // timestamp below are read with no null check.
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
                   _item = new DownloadError(_tmpFullName,_tmpUserName,_tmpProfileImageUrl,_tmpUserId,_tmpDownloadingCount,_tmpLastTimeDownload);
                     _result.add(_item);
                  }
                   return _result;
                 } finally {
                   _cursor.close();
                }
             }

            // The same sql object is reused on every call(), so f0 runs only here and not after
            // each query.
            public void finalize() {
                sql.f0();
            }
        });
    }

    @Override
    public DownloadError getById(String userId) {
        DownloadError result = null;
        // Returns null when no user_id matches. If several rows matched, only the first would be
        // used.
        final b0_2 sql = b0_2.x("SELECT * FROM users WHERE user_id = ?", 1);
        int sqlIndex = 1;
        if (userId == null) sql.y(sqlIndex);
        else sql.q(sqlIndex, userId);
         this.database.b();
         Cursor _cursor = c_2.c(this.database, sql, false, null);
        try {
               int _cursorIndexOfFullName = b_2.a(_cursor, "full_name");
               int _cursorIndexOfUserName = b_2.a(_cursor, "user_name");
               int _cursorIndexOfProfileImageUrl = b_2.a(_cursor, "profile_image_url");
               int _cursorIndexOfUserId = b_2.a(_cursor, "user_id");
               int _cursorIndexOfDownloadingCount = b_2.a(_cursor, "downloading_count");
               int _cursorIndexOfLastTimeDownload = b_2.a(_cursor, "last_time_download");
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
                 result = new DownloadError(_tmpFullName,_tmpUserName,_tmpProfileImageUrl,_tmpUserId,_tmpDownloadingCount,_tmpLastTimeDownload);
              }

           }
             finally {
               _cursor.close();
              sql.f0();
            }

        return result;
    }
}
