/*
 * Implements UnfinishedTaskDao on Room, mapping DownloadEntry objects to rows of
 * unfinished_download_tasks with columns url, task_type, task_state and is_finished. The
 * constructor builds one insertion adapter, one update adapter and two shared delete statements,
 * all tied to the same RoomDatabase, and the DAO methods reuse them. Every write asserts it is off
 * the main thread and outside a suspending transaction, and it runs inside its own transaction.
 * That transaction commits only if the statement completes. getAll reads rows back through a
 * cursor and rebuilds DownloadEntry objects, keeping only rows whose is_finished is 0.
 */
package app.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import app.model.DownloadEntry;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UnfinishedTaskDaoImpl implements UnfinishedTaskDao {
    // Database that owns every adapter and statement below; every transaction here begins and ends
    // on it.
    public final RoomDatabase __db;

    public final EntityInsertionAdapter<DownloadEntry> __insertionAdapterOfDownloadEntry;

    public final EntityDeletionOrUpdateAdapter<DownloadEntry> __updateAdapterOfDownloadEntry;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByUrl;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public UnfinishedTaskDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadEntry = new EntityInsertionAdapter<DownloadEntry>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that conflicts with an existing one replaces it
                // instead of failing, so inserting an entry again overwrites it.
                return "INSERT OR REPLACE INTO `unfinished_download_tasks` (`url`,`task_type`,`task_state`,`is_finished`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final DownloadEntry value) {
                // A null url is bound as SQL NULL; positions 1 to 4 follow the column order in the
                // query.
                if (value.url == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.url);
                }
                stmt.bindLong(2, value.type);
                stmt.bindLong(3, value.state);
                final int _tmp;
                // SQLite has no boolean type, so isFinished is stored as 1 or 0, and getAll turns
                // it back with != 0.
                _tmp = value.isFinished ? 1 : 0;
                stmt.bindLong(4, _tmp);
            }
        };
        new AtomicBoolean(false);
        this.__updateAdapterOfDownloadEntry = new EntityDeletionOrUpdateAdapter<DownloadEntry>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT aborts the statement on a constraint conflict; url is both
                // written and used in the WHERE clause.
                return "UPDATE OR ABORT `unfinished_download_tasks` SET `url` = ?,`task_type` = ?,`task_state` = ?,`is_finished` = ? WHERE `url` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final DownloadEntry value) {
                if (value.url == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.url);
                }
                stmt.bindLong(2, value.type);
                stmt.bindLong(3, value.state);
                final int _tmp;
                _tmp = value.isFinished ? 1 : 0;
                stmt.bindLong(4, _tmp);
                // Parameter 5 fills the WHERE clause with the entry's own url, so only the row
                // already stored under that url changes, and an entry with no such row updates
                // nothing.
                if (value.url == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.url);
                }
            }
        };
        // Shared statements are compiled once and handed out by acquire; each caller must release
        // the statement after use.
        this.__preparedStmtOfDeleteByUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM unfinished_download_tasks WHERE url = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM unfinished_download_tasks";
                return _query;
            }
        };
    }

    @Override
    public void deleteByUrl(final String url) {
        this.__db.assertNotMainThread();
        final SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteByUrl.acquire();
        // A null url binds NULL, and since url = NULL matches no row in SQL, nothing is deleted.
        if (url == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, url);
        }
        this.__db.assertNotSuspendingTransaction();
        // The transaction is ended and the statement released on both paths: in the catch before
        // rethrowing, and after a normal run.
        this.__db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            // Marking success before endTransaction commits; if executeUpdateDelete throws,
            // success is never set and the delete rolls back.
            this.__db.setTransactionSuccessful();
        } catch (Throwable e) {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByUrl.release(stmt);
            throw e;
        }
        this.__db.endTransaction();
        // Hand the cached statement back for reuse
        this.__preparedStmtOfDeleteByUrl.release(stmt);
    }

    @Override
    public void insert(final DownloadEntry task) {
        this.__db.assertNotMainThread();
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The finally block ends the transaction on any outcome, and without
            // setTransactionSuccessful having run, the insert rolls back.
            this.__insertionAdapterOfDownloadEntry.insert(task);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(final DownloadEntry task) {
        this.__db.assertNotMainThread();
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle binds the entry through the update adapter and runs the UPDATE inside this
            // transaction.
            this.__updateAdapterOfDownloadEntry.handle(task);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotMainThread();
        // Removes every row, finished or not, with the same acquire, transaction and release
        // pattern as deleteByUrl.
        final SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } catch (Throwable e) {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(stmt);
            throw e;
        }
        this.__db.endTransaction();
        // Hand the cached statement back for reuse
        this.__preparedStmtOfDeleteAll.release(stmt);
    }

    @Override
    public List<DownloadEntry> getAll() {
        // Only rows with is_finished = 0 are returned, so entries saved with isFinished true stay
        // stored but are never listed.
        final String _sql = "SELECT * FROM unfinished_download_tasks WHERE is_finished = 0";
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow
            // fails if a column is missing.
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "task_state");
            final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finished");
            // Sized from the row count; an empty table yields an empty list, not null.
            final List<DownloadEntry> _result = new ArrayList<DownloadEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DownloadEntry _item;
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                final boolean _tmpIsFinished;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFinished);
                _tmpIsFinished = _tmp != 0;
                _item = new DownloadEntry(_tmpUrl,_tmpType,_tmpState,_tmpIsFinished);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
