/*
 * Reads and writes rows of the saved_posts table as SavedPost objects through a Room database.
 * Writes go through three reusable statements built in the constructor: an upsert, a batch update
 * keyed by _id, and a delete by _id. Each write first checks that it is off the main thread and
 * then runs inside its own transaction. The blocking reads acquire a pooled query, bind any ids,
 * map every cursor row with the same column-to-field steps, and close the cursor and release the
 * query in a finally block. observeAll instead returns LiveData that reruns its query whenever the
 * invalidation tracker reports a change to saved_posts.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.model.SavedPost;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SavedPostDao implements DownloadTaskDao {
  /**
   * Every method routes its thread checks, transactions and queries through this one handle, and
   * the two adapters and the delete statement below are built against the same instance, so their
   * writes share its connection and its transaction state.
   */
  public final RoomDatabase database;

  /**
   * Used only by insert(). It keeps one compiled INSERT statement that is created the first time
   * it is acquired and then reused, so the query text is read once rather than on each call.
   */
  public final EntityInsertionAdapter<SavedPost> insertionAdapter;

  /**
   * Used only by updatePosts(). The adapter type can also delete, but here it is given an UPDATE
   * query, so handleMultiple() only ever updates rows.
   */
  public final EntityDeletionOrUpdateAdapter<SavedPost> updateAdapter;

  /**
   * One compiled DELETE is shared by every deleteById() call. Each acquire() must be paired with a
   * release(), and deleteById does this on both its success path and its exception path so the
   * slot can be reused.
   */
  public final SharedSQLiteStatement deleteStatement;

  /**
   * None of the three writers compiles SQL here. Each createQuery() is consulted only when its
   * statement is first acquired, so a malformed query would surface on the first write, not when
   * the DAO is built.
   */
  public SavedPostDao(RoomDatabase __db) {
    this.database = __db;
    // Parameters 1 to 14 follow the order of the column list in createQuery(), so a new column needs a
    // matching position here and in the update adapter. With OR REPLACE, inserting a post whose
    // _id already exists overwrites that whole row instead of failing.
    this.insertionAdapter = new EntityInsertionAdapter<SavedPost>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `saved_posts` (`_id`,`filename`,`filepath`,`file_size`,`saved_time`,`post_type`,`content_type`,`owner_id`,`post_caption`,`owner_name`,`owner_picture_url`,`post_mediastore_uri`,`parent_post_id`,`post_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SavedPost value) {
        // Each String field is nullable, so it binds SQL NULL when null and text otherwise. The
        // four primitive fields at positions 4 to 7 cannot be null and are bound directly.
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
        if (value.fileName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.fileName);
        }
        if (value.fullPath == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.fullPath);
        }
        statement.bindLong(4, value.fileSize);
        statement.bindLong(5, value.savedTime);
        // type and status are ints widened to long by bindLong. The content_type column takes its
        // value from status, and every read puts that column back into _tmpStatus, so the pairing
        // holds in both directions.
        statement.bindLong(6, value.type);
        statement.bindLong(7, value.status);
        if (value.userId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.userId);
        }
        if (value.caption == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.caption);
        }
        if (value.username == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.username);
        }
        if (value.profilePictureUrl == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.profilePictureUrl);
        }
        if (value.mediaStoreUri == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.mediaStoreUri);
        }
        if (value.parentPostId == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.parentPostId);
        }
        if (value.postUrl == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.postUrl);
        }
      }
    };
    // Positions 1 to 14 repeat the insert's binding order exactly, and position 15 feeds the WHERE
    // clause. If no row has the given _id, zero rows change and no exception is raised. With OR
    // ABORT, a constraint violation fails the statement instead of replacing a row.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SavedPost>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `saved_posts` SET `_id` = ?,`filename` = ?,`filepath` = ?,`file_size` = ?,`saved_time` = ?,`post_type` = ?,`content_type` = ?,`owner_id` = ?,`post_caption` = ?,`owner_name` = ?,`owner_picture_url` = ?,`post_mediastore_uri` = ?,`parent_post_id` = ?,`post_url` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SavedPost value) {
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.id);
        }
        if (value.fileName == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.fileName);
        }
        if (value.fullPath == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.fullPath);
        }
        statement.bindLong(4, value.fileSize);
        statement.bindLong(5, value.savedTime);
        statement.bindLong(6, value.type);
        statement.bindLong(7, value.status);
        if (value.userId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.userId);
        }
        if (value.caption == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.caption);
        }
        if (value.username == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.username);
        }
        if (value.profilePictureUrl == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.profilePictureUrl);
        }
        if (value.mediaStoreUri == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.mediaStoreUri);
        }
        if (value.parentPostId == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.parentPostId);
        }
        if (value.postUrl == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.postUrl);
        }
        // Position 15 receives the same id as position 1, so the row is found by the id the object
        // already carries and its key is rewritten to the same value. A null id binds NULL, and
        // _id = NULL is never true in SQL, so such a post updates nothing.
        if (value.id == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.id);
        }
      }
    };
    // Only the row whose _id equals the bound value is removed. Rows whose parent_post_id points
    // at that id are left in place by this statement. A missing id deletes zero rows without
    // error.
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM saved_posts WHERE _id=?";
      }
    };
  }

  @Override
  public void deleteById(final String id) {
    // Room throws here when the call comes from the main thread, unless the database was built to
    // allow main-thread queries. This keeps the blocking delete off the UI thread.
    this.database.assertNotMainThread();
    final SupportSQLiteStatement stmt = this.deleteStatement.acquire();
    // The value is bound before the transaction starts. A null id binds NULL, which _id=? can
    // never match, so deleteById(null) completes without removing anything.
    if (id == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, id);
    }
    // begin the transaction
    this.database.assertNotSuspendingTransaction();
    // The transaction wraps a single statement so that a failure can be undone through
    // endTransaction() without a successful mark, as the catch block below does.
    this.database.beginTransaction();
    try {
      // The returned count of affected rows is discarded, so callers cannot tell whether a row
      // with that id existed.
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } catch (Throwable e) {
      database.endTransaction();
      this.deleteStatement.release(stmt);
      throw e;
    }
    // This is reached only after setTransactionSuccessful() has run. A throw from
    // executeUpdateDelete() or setTransactionSuccessful() goes through the catch instead.
    database.endTransaction();
    // release the shared statement
    this.deleteStatement.release(stmt);
  }

  /**
   * OR REPLACE in the insert adapter makes this an upsert keyed by _id. The finally makes
   * endTransaction() run even when the insert throws, and in that case setTransactionSuccessful()
   * is never reached.
   */
  @Override
  public void insert(final SavedPost post) {
    // Like every blocking write here, insert fails fast on the main thread before any transaction
    // is opened.
    this.database.assertNotMainThread();
    // begin the transaction
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The adapter acquires its shared statement, fills positions 1 to 14 through bind(),
      // executes the statement and releases it. The new row id it returns is discarded.
      this.insertionAdapter.insert(post);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns every row, including child rows that have a parent_post_id. With no ORDER BY, the
   * order is whatever SQLite yields.
   */
  @Override
  public List<SavedPost> getAll() {
    final String _sql = "SELECT * FROM saved_posts";
    // The query object comes from a shared pool sized for 0 arguments. It must go back through
    // release(), which the finally block does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotMainThread();
    // The false argument asks for no copy of the cursor, and the null means there is no
    // cancellation signal, so the query runs to completion on the calling thread.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the order of SELECT *
      // columns does not matter. A renamed or dropped column throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfFullPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "post_caption");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
      final int _cursorIndexOfProfilePictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_picture_url");
      final int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "post_mediastore_uri");
      final int _cursorIndexOfParentPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_post_id");
      final int _cursorIndexOfPostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "post_url");
      // getCount() presizes the list. An empty table yields an empty list, never null.
      final List<SavedPost> _result = new ArrayList<SavedPost>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SavedPost _item;
        final String _tmpId;
        // Only the String columns are tested with isNull. The numeric columns at file_size,
        // saved_time, post_type and content_type are read directly, so their values come straight
        // from getLong and getInt.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final String _tmpFullPath;
        if (_cursor.isNull(_cursorIndexOfFullPath)) {
          _tmpFullPath = null;
        } else {
          _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        final String _tmpProfilePictureUrl;
        if (_cursor.isNull(_cursorIndexOfProfilePictureUrl)) {
          _tmpProfilePictureUrl = null;
        } else {
          _tmpProfilePictureUrl = _cursor.getString(_cursorIndexOfProfilePictureUrl);
        }
        final String _tmpMediaStoreUri;
        if (_cursor.isNull(_cursorIndexOfMediaStoreUri)) {
          _tmpMediaStoreUri = null;
        } else {
          _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
        }
        final String _tmpParentPostId;
        if (_cursor.isNull(_cursorIndexOfParentPostId)) {
          _tmpParentPostId = null;
        } else {
          _tmpParentPostId = _cursor.getString(_cursorIndexOfParentPostId);
        }
        final String _tmpPostUrl;
        if (_cursor.isNull(_cursorIndexOfPostUrl)) {
          _tmpPostUrl = null;
        } else {
          _tmpPostUrl = _cursor.getString(_cursorIndexOfPostUrl);
        }
        // The constructor's argument order differs from the column order: postUrl is fourth and
        // caption is last. Changing the SavedPost constructor means updating all five identical
        // calls in this class.
        _item = new SavedPost(_tmpId,_tmpFileName,_tmpFullPath,_tmpPostUrl,_tmpFileSize,_tmpSavedTime,_tmpType,_tmpStatus,_tmpUserId,_tmpUsername,_tmpProfilePictureUrl,_tmpMediaStoreUri,_tmpParentPostId,_tmpCaption);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both a normal return and an
      // exception. This way the pooled query is never reused while its cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only direct children, meaning rows whose parent_post_id equals parentId; grandchildren
   * are not followed. A null parentId binds NULL, and "= NULL" matches nothing, so the result is
   * an empty list rather than the top-level posts.
   */
  @Override
  public List<SavedPost> getChildren(final String parentId) {
    final String _sql = "SELECT * FROM saved_posts WHERE parent_post_id = ?";
    // The pooled query is sized for one argument, which must be bound before DBUtil.query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (parentId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, parentId);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfFullPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "post_caption");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
      final int _cursorIndexOfProfilePictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_picture_url");
      final int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "post_mediastore_uri");
      final int _cursorIndexOfParentPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_post_id");
      final int _cursorIndexOfPostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "post_url");
      final List<SavedPost> _result = new ArrayList<SavedPost>(_cursor.getCount());
      // Each row is mapped with the same steps as getAll(), so a change to the column-to-field
      // mapping must be made in every read method.
      while (_cursor.moveToNext()) {
        final SavedPost _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final String _tmpFullPath;
        if (_cursor.isNull(_cursorIndexOfFullPath)) {
          _tmpFullPath = null;
        } else {
          _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        final String _tmpProfilePictureUrl;
        if (_cursor.isNull(_cursorIndexOfProfilePictureUrl)) {
          _tmpProfilePictureUrl = null;
        } else {
          _tmpProfilePictureUrl = _cursor.getString(_cursorIndexOfProfilePictureUrl);
        }
        final String _tmpMediaStoreUri;
        if (_cursor.isNull(_cursorIndexOfMediaStoreUri)) {
          _tmpMediaStoreUri = null;
        } else {
          _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
        }
        final String _tmpParentPostId;
        if (_cursor.isNull(_cursorIndexOfParentPostId)) {
          _tmpParentPostId = null;
        } else {
          _tmpParentPostId = _cursor.getString(_cursorIndexOfParentPostId);
        }
        final String _tmpPostUrl;
        if (_cursor.isNull(_cursorIndexOfPostUrl)) {
          _tmpPostUrl = null;
        } else {
          _tmpPostUrl = _cursor.getString(_cursorIndexOfPostUrl);
        }
        // This uses the same non-column argument order as the other reads, with postUrl fourth and
        // caption last.
        _item = new SavedPost(_tmpId,_tmpFileName,_tmpFullPath,_tmpPostUrl,_tmpFileSize,_tmpSavedTime,_tmpType,_tmpStatus,_tmpUserId,_tmpUsername,_tmpProfilePictureUrl,_tmpMediaStoreUri,_tmpParentPostId,_tmpCaption);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single row by exact _id. LIMIT 1 stops the scan after the first match.
   */
  @Override
  public SavedPost getById(final String id) {
    final String _sql = "SELECT * FROM saved_posts WHERE _id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfFullPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "post_caption");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
      final int _cursorIndexOfProfilePictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_picture_url");
      final int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "post_mediastore_uri");
      final int _cursorIndexOfParentPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_post_id");
      final int _cursorIndexOfPostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "post_url");
      final SavedPost _result;
      // moveToFirst() returns false when no row matched. In that case the result is null, which
      // also happens for a null id, since _id=NULL never matches.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final String _tmpFullPath;
        if (_cursor.isNull(_cursorIndexOfFullPath)) {
          _tmpFullPath = null;
        } else {
          _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        final String _tmpProfilePictureUrl;
        if (_cursor.isNull(_cursorIndexOfProfilePictureUrl)) {
          _tmpProfilePictureUrl = null;
        } else {
          _tmpProfilePictureUrl = _cursor.getString(_cursorIndexOfProfilePictureUrl);
        }
        final String _tmpMediaStoreUri;
        if (_cursor.isNull(_cursorIndexOfMediaStoreUri)) {
          _tmpMediaStoreUri = null;
        } else {
          _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
        }
        final String _tmpParentPostId;
        if (_cursor.isNull(_cursorIndexOfParentPostId)) {
          _tmpParentPostId = null;
        } else {
          _tmpParentPostId = _cursor.getString(_cursorIndexOfParentPostId);
        }
        final String _tmpPostUrl;
        if (_cursor.isNull(_cursorIndexOfPostUrl)) {
          _tmpPostUrl = null;
        } else {
          _tmpPostUrl = _cursor.getString(_cursorIndexOfPostUrl);
        }
        _result = new SavedPost(_tmpId,_tmpFileName,_tmpFullPath,_tmpPostUrl,_tmpFileSize,_tmpSavedTime,_tmpType,_tmpStatus,_tmpUserId,_tmpUsername,_tmpProfilePictureUrl,_tmpMediaStoreUri,_tmpParentPostId,_tmpCaption);
      } else {
        // Callers must handle a null result for a missing post.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No thread check happens here because the returned LiveData runs the query itself on Room's
   * background executor once it is observed.
   */
  @Override
  public LiveData<List<SavedPost>> observeAll() {
    // Only top-level posts (parent_post_id IS NULL) are included, newest first. For example, rows
    // with saved_time 200 and 100 arrive as 200 then 100, and any child of either row is left out.
    final String _sql = "SELECT * FROM saved_posts WHERE parent_post_id IS NULL ORDER by saved_time DESC";
    // The query is acquired once, here, not on each run. Every rerun of the Callable reuses it,
    // and it is released only in finalize().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming saved_posts makes the invalidation tracker rerun call() after any committed write to
    // that table, including this DAO's insert, update and delete, and the LiveData then emits the
    // fresh list. The false argument means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"saved_posts"}, false, new Callable<List<SavedPost>>() {
      @Override
      public List<SavedPost> call() throws Exception {
        // A new cursor is opened on every rerun, reading through the shared query acquired above.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfFullPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_time");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
          final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "post_caption");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
          final int _cursorIndexOfProfilePictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_picture_url");
          final int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "post_mediastore_uri");
          final int _cursorIndexOfParentPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_post_id");
          final int _cursorIndexOfPostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "post_url");
          final List<SavedPost> _result = new ArrayList<SavedPost>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SavedPost _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpFullPath;
            if (_cursor.isNull(_cursorIndexOfFullPath)) {
              _tmpFullPath = null;
            } else {
              _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
            }
            final long _tmpFileSize;
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            final long _tmpSavedTime;
            _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpCaption;
            if (_cursor.isNull(_cursorIndexOfCaption)) {
              _tmpCaption = null;
            } else {
              _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
            }
            final String _tmpUsername;
            if (_cursor.isNull(_cursorIndexOfUsername)) {
              _tmpUsername = null;
            } else {
              _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            }
            final String _tmpProfilePictureUrl;
            if (_cursor.isNull(_cursorIndexOfProfilePictureUrl)) {
              _tmpProfilePictureUrl = null;
            } else {
              _tmpProfilePictureUrl = _cursor.getString(_cursorIndexOfProfilePictureUrl);
            }
            final String _tmpMediaStoreUri;
            if (_cursor.isNull(_cursorIndexOfMediaStoreUri)) {
              _tmpMediaStoreUri = null;
            } else {
              _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
            }
            final String _tmpParentPostId;
            if (_cursor.isNull(_cursorIndexOfParentPostId)) {
              _tmpParentPostId = null;
            } else {
              _tmpParentPostId = _cursor.getString(_cursorIndexOfParentPostId);
            }
            final String _tmpPostUrl;
            if (_cursor.isNull(_cursorIndexOfPostUrl)) {
              _tmpPostUrl = null;
            } else {
              _tmpPostUrl = _cursor.getString(_cursorIndexOfPostUrl);
            }
            _item = new SavedPost(_tmpId,_tmpFileName,_tmpFullPath,_tmpPostUrl,_tmpFileSize,_tmpSavedTime,_tmpType,_tmpStatus,_tmpUserId,_tmpUsername,_tmpProfilePictureUrl,_tmpMediaStoreUri,_tmpParentPostId,_tmpCaption);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query must stay usable for the next invalidation,
          // so releasing it at this point would break later reruns.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled query is returned only when the Callable object is garbage collected, so how
        // soon that happens depends on the garbage collector.
        _statement.release();
      }
    });
  }

  /**
   * Returns the row with this _id together with its direct children in one query. With no ORDER
   * BY, the parent is not guaranteed to come first. If the parent row is missing but children
   * remain, only the children come back.
   */
  @Override
  public List<SavedPost> getWithChildren(final String id) {
    final String _sql = "SELECT * FROM saved_posts WHERE _id = ? OR parent_post_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same id fills both placeholders, one for the _id test and one for the parent_post_id
    // test. A null id binds NULL to both, neither comparison can be true, and the result is an
    // empty list.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    if (id == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, id);
    }
    this.database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfFullPath = CursorUtil.getColumnIndexOrThrow(_cursor, "filepath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saved_time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "post_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_id");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "post_caption");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_name");
      final int _cursorIndexOfProfilePictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "owner_picture_url");
      final int _cursorIndexOfMediaStoreUri = CursorUtil.getColumnIndexOrThrow(_cursor, "post_mediastore_uri");
      final int _cursorIndexOfParentPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_post_id");
      final int _cursorIndexOfPostUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "post_url");
      // An id that matches nothing produces an empty list, never null.
      final List<SavedPost> _result = new ArrayList<SavedPost>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SavedPost _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final String _tmpFullPath;
        if (_cursor.isNull(_cursorIndexOfFullPath)) {
          _tmpFullPath = null;
        } else {
          _tmpFullPath = _cursor.getString(_cursorIndexOfFullPath);
        }
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final String _tmpCaption;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _tmpCaption = null;
        } else {
          _tmpCaption = _cursor.getString(_cursorIndexOfCaption);
        }
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        final String _tmpProfilePictureUrl;
        if (_cursor.isNull(_cursorIndexOfProfilePictureUrl)) {
          _tmpProfilePictureUrl = null;
        } else {
          _tmpProfilePictureUrl = _cursor.getString(_cursorIndexOfProfilePictureUrl);
        }
        final String _tmpMediaStoreUri;
        if (_cursor.isNull(_cursorIndexOfMediaStoreUri)) {
          _tmpMediaStoreUri = null;
        } else {
          _tmpMediaStoreUri = _cursor.getString(_cursorIndexOfMediaStoreUri);
        }
        final String _tmpParentPostId;
        if (_cursor.isNull(_cursorIndexOfParentPostId)) {
          _tmpParentPostId = null;
        } else {
          _tmpParentPostId = _cursor.getString(_cursorIndexOfParentPostId);
        }
        final String _tmpPostUrl;
        if (_cursor.isNull(_cursorIndexOfPostUrl)) {
          _tmpPostUrl = null;
        } else {
          _tmpPostUrl = _cursor.getString(_cursorIndexOfPostUrl);
        }
        // The same five-way constructor call is used here, so it must stay in step with the other
        // read methods.
        _item = new SavedPost(_tmpId,_tmpFileName,_tmpFullPath,_tmpPostUrl,_tmpFileSize,_tmpSavedTime,_tmpType,_tmpStatus,_tmpUserId,_tmpUsername,_tmpProfilePictureUrl,_tmpMediaStoreUri,_tmpParentPostId,_tmpCaption);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All posts share one statement, obtained once and released in the inner finally even if a
   * bind or execute throws. Each post rebinds all 15 positions before executeUpdateDelete() runs.
   * An empty array executes nothing but still reaches setTransactionSuccessful() and
   * endTransaction().
   */
  @Override
  public void updatePosts(final SavedPost... posts) {
    // The thread check runs before the transaction opens, even when the array is empty.
    this.database.assertNotMainThread();
    // begin the transaction
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Each post is updated by its own _id. Posts whose id matches no row are skipped without
      // error, and the total count of updated rows is discarded. If any post throws, the exception
      // leaves before setTransactionSuccessful(), so endTransaction() rolls back the posts already
      // updated in the same call.
      this.updateAdapter.handleMultiple(posts);
      database.setTransactionSuccessful();
    } finally {
      // Committing here covers the whole batch at once, so other readers see either all of the
      // updates or none of them.
      database.endTransaction();
    }
  }
}
