/*
 * Persists screen-lock attempts in screen_lock_attempt_table through Room and answers two
 * questions over them: which failures came after the latest success, and how to trim the table to
 * its newest rows. Insert and update share bindAttempt, so their first four placeholders follow
 * one column order. Update adds a fifth placeholder for its WHERE clause, and delete binds only
 * the identifier. Each write runs inside a Room transaction. The read maps rows back to
 * ScreenLockAttempt and fails when a row's date or lock method converts to null.
 */
package org.bralaren.android.phr.data.screenlock;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.databases.Converters;

/**
 * Implements ScreenLockAttemptDao over screen_lock_attempt_table, in the form Room 2.6.1 generates.
 * Dates are stored as epoch milliseconds and the lock method as its name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScreenLockAttemptDao_Impl extends ScreenLockAttemptDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScreenLockAttempt> __insertionAdapterOfScreenLockAttempt;

  private final Converters __converters = new Converters();

  // Turns the lock method into its string column value and back. A null from toLockMethod on read
  // makes the whole query throw.
  private final ScreenLockAttempt.LockMethod.Converter __converter = new ScreenLockAttempt.LockMethod.Converter();

  // Both adapters key on identifier. handle binds one entity and runs the compiled statement once.
  private final EntityDeletionOrUpdateAdapter<ScreenLockAttempt> __deletionAdapterOfScreenLockAttempt;

  private final EntityDeletionOrUpdateAdapter<ScreenLockAttempt> __updateAdapterOfScreenLockAttempt;

  public ScreenLockAttemptDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreenLockAttempt = new EntityInsertionAdapter<ScreenLockAttempt>(__db) {
      @Override
      public String createQuery() {
        // Under OR ABORT, a constraint violation such as a repeated identifier throws instead of
        // overwriting the existing row.
        return "INSERT OR ABORT INTO `screen_lock_attempt_table` (`identifier`,`attempt_date`,`lock_method`,`did_succeed`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLockAttempt value) {
        bindAttempt(stmt, value);
      }
    };
    this.__deletionAdapterOfScreenLockAttempt = new EntityDeletionOrUpdateAdapter<ScreenLockAttempt>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `screen_lock_attempt_table` WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLockAttempt value) {
        // In SQL, = never matches NULL, so deleting an attempt with a null identifier removes no
        // row.
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }
      }
    };
    this.__updateAdapterOfScreenLockAttempt = new EntityDeletionOrUpdateAdapter<ScreenLockAttempt>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites identifier too, but placeholder 5 binds that same current identifier, so
        // the row keeps its key. If no row has that identifier, nothing changes, and handle's
        // affected-row count is not checked.
        return "UPDATE OR ABORT `screen_lock_attempt_table` SET `identifier` = ?,`attempt_date` = ?,`lock_method` = ?,`did_succeed` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLockAttempt value) {
        bindAttempt(stmt, value);
        if (value.getIdentifier() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIdentifier());
        }
      }
    };
  }

  // Binds placeholders 1 to 4 in the column order shared by the INSERT and the UPDATE SET list:
  // identifier, attempt_date, lock_method, did_succeed. A null converter result becomes SQL NULL.
  // did_succeed is written as 1 or 0.
  private void bindAttempt(SupportSQLiteStatement stmt, ScreenLockAttempt value) {
    if (value.getIdentifier() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getIdentifier());
    }
    final Long _tmp = __converters.dateToLong(value.getAttemptDate());
    if (_tmp == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, _tmp);
    }
    final String _tmp_1 = __converter.fromLockMethod(value.getLockMethod());
    if (_tmp_1 == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, _tmp_1);
    }
    final int _tmp_2 = value.getDidSucceed() ? 1 : 0;
    stmt.bindLong(4, _tmp_2);
  }

  @Override
  public Object insert(final ScreenLockAttempt attempt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back. Delete and update below follow the same pattern.
        __db.beginTransaction();
        try {
          __insertionAdapterOfScreenLockAttempt.insert(attempt);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final ScreenLockAttempt attempt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfScreenLockAttempt.handle(attempt);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ScreenLockAttempt attempt, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfScreenLockAttempt.handle(attempt);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getFailedAttemptsSinceLastSuccess(final Continuation<? super List<ScreenLockAttempt>> $completion) {
    // The subquery finds the newest successful attempt_date, or 0 when there is no success. With
    // no success, every failure dated after 0 is returned. Example: successes at 1000 and 3000 and
    // failures at 2000, 4000 and 5000 return 5000 then 4000. A failure dated exactly 3000 is
    // excluded, because the comparison is strict.
    final String _sql = "SELECT * FROM screen_lock_attempt_table AS attempt\n"
            + "        WHERE attempt.did_succeed = 0\n"
            + "        AND attempt.attempt_date > (\n"
            + "            SELECT IFNULL(MAX(attempt_date), 0) FROM screen_lock_attempt_table\n"
            + "            WHERE did_succeed = 1\n"
            + "        )\n"
            + "        ORDER BY attempt_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Handed to execute so that cancelling the calling coroutine can cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ScreenLockAttempt>>() {
      @Override
      public List<ScreenLockAttempt> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAttemptDate = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_date");
          final int _cursorIndexOfLockMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_method");
          final int _cursorIndexOfDidSucceed = CursorUtil.getColumnIndexOrThrow(_cursor, "did_succeed");
          final List<ScreenLockAttempt> _result = new ArrayList<ScreenLockAttempt>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpIdentifier;
            // identifier is read as nullable, unlike the date and lock method checked below.
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Date _tmpAttemptDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfAttemptDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfAttemptDate);
            }
            final Date _tmp_1 = __converters.toDate(_tmp);
            // A row whose date converts to null fails the whole read with IllegalStateException
            // rather than being skipped. The finally block still closes the cursor.
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpAttemptDate = _tmp_1;
            }
            final ScreenLockAttempt.LockMethod _tmpLockMethod;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfLockMethod)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfLockMethod);
            }
            final ScreenLockAttempt.LockMethod _tmp_3 = __converter.toLockMethod(_tmp_2);
            // The same rule applies to the lock method. An unreadable or NULL lock_method aborts
            // the read instead of producing a partial list.
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.screenlock.ScreenLockAttempt.LockMethod', but it was NULL.");
            } else {
              _tmpLockMethod = _tmp_3;
            }
            final boolean _tmpDidSucceed;
            final int _tmp_4 = _cursor.getInt(_cursorIndexOfDidSucceed);
            // Any nonzero stored value counts as success.
            _tmpDidSucceed = _tmp_4 != 0;
            _result.add(new ScreenLockAttempt(_tmpIdentifier, _tmpAttemptDate, _tmpLockMethod, _tmpDidSucceed));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOldAttempts(final int leaveRemaining, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The inner query takes the leaveRemaining newest dates, and MIN picks the oldest of them
        // as the cutoff. Only rows strictly older than the cutoff are deleted. Example: dates 1,
        // 2, 3, 4, 5 with leaveRemaining 3 give a cutoff of 3, which deletes 1 and 2. Rows sharing
        // the cutoff date all stay, so more than leaveRemaining may remain. With leaveRemaining 0,
        // MIN of no rows is NULL, so nothing is deleted. With fewer rows than leaveRemaining, the
        // cutoff is the oldest date, so again nothing is deleted.
        final String _sql = "DELETE FROM screen_lock_attempt_table\n"
                + "        WHERE attempt_date < (\n"
                + "            SELECT MIN(attempt_date) FROM (\n"
                + "                SELECT attempt_date FROM screen_lock_attempt_table\n"
                + "                ORDER BY attempt_date DESC\n"
                + "                LIMIT ?\n"
                + "            )\n"
                + "        )";
        // Compiled inside the callable, so each call prepares a fresh statement in the write
        // context. leaveRemaining is bound as the LIMIT.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        _stmt.bindLong(1, leaveRemaining);
        __db.beginTransaction();
        try {
          // The result is the number of rows the DELETE removed, counted before the commit.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Reports no converters that the database builder must supply. Both converter fields here are
  // created by this class itself.
  public static List<Class<?>> getRequiredConverters() {
    return java.util.Collections.emptyList();
  }
}
