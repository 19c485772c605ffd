/*
 * Persists and reads vaccine sync log rows in vaccine_sync_log_table through Room, with
 * suspend-style methods that CoroutinesRoom runs and completes through the given Continuation.
 * Writes go through one insertion adapter that maps each VaccineSyncLog to five positional
 * parameters, using the shared converter instances for the Date and the identifier list. Reads run
 * the reverse mapping from a cursor. Each database call opens a Sentry child span when a span is
 * already active and finishes it in a finally block whatever the outcome. The static accessors
 * hand the database and converters to VaccineSyncLogDao_Impl$4 so it can repeat the same row
 * mapping.
 */
package org.bralaren.android.phr.data.log.vaccinesync;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.VaccineIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VaccineSyncLogDao_Impl implements VaccineSyncLogDao {
  private final RoomDatabase __db;

  // Built once in the constructor. Its statement binds identifier, sync_time, status,
  // vaccine_identifiers and failure_message in that order, matching the column list in
  // createQuery.
  private final EntityInsertionAdapter<VaccineSyncLog> __insertionAdapterOfVaccineSyncLog;

  // Shared by the insert binding and the cursor read, so a Date is written and read back through
  // the same long conversion.
  private final Converters __converters = new Converters();

  private final VaccineIdentifierConverter __vaccineIdentifierConverter = new VaccineIdentifierConverter();

  public VaccineSyncLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVaccineSyncLog = new EntityInsertionAdapter<VaccineSyncLog>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, VaccineSyncLog value) {
        stmt.bindString(1, value.getIdentifier());
        final Long _tmp;
        // A null result is bound as SQL NULL instead of being passed to bindLong, which takes a
        // primitive long.
        _tmp = __converters.dateToLong(value.getSyncTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindString(3, value.getStatusString());
        // The identifier list is stored as one string column, and a null from the converter
        // becomes SQL NULL.
        final String _tmp_1 = Converters.Companion.listToJson(value.getVaccineIdentifiers());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getFailureMessage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFailureMessage());
        }
      }

      @Override
      protected String createQuery() {
        // OR ABORT means a constraint conflict aborts this statement with an exception instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `vaccine_sync_log_table` (`identifier`,`sync_time`,`status`,`vaccine_identifiers`,`failure_message`) VALUES (?,?,?,?,?)";
      }
    };
  }

  // Accessors used by VaccineSyncLogDao_Impl$4.
  static Converters getConverters(VaccineSyncLogDao_Impl impl) {
    return impl.__converters;
  }

  static RoomDatabase getDatabase(VaccineSyncLogDao_Impl impl) {
    return impl.__db;
  }

  static VaccineIdentifierConverter getVaccineIdentifierConverter(VaccineSyncLogDao_Impl impl) {
    return impl.__vaccineIdentifierConverter;
  }

  @Override
  public Object insert(final VaccineSyncLog object, Continuation<? super Unit> $completion) {
    // true runs the Callable inside a transaction, and the Continuation resumes with Unit once it
    // returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final ISpan _ddtrace_span = Sentry.getSpan();
        final ISpan _ddtrace_child;
        if (_ddtrace_span != null) {
          // A child span is opened only under an existing Sentry span. With no active span,
          // tracing is skipped and the null checks below leave out every span call.
          _ddtrace_child = _ddtrace_span.startChild("db.sql.room", "org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLogDao");
        } else {
          _ddtrace_child = null;
        }
        __db.beginTransaction();
        try {
          __insertionAdapterOfVaccineSyncLog.insert(object);
          // This line is reached only if insert returned normally. If insert threw, endTransaction
          // in the finally rolls the row back and the exception reaches the caller.
          __db.setTransactionSuccessful();
          if (_ddtrace_child != null) {_ddtrace_child.setStatus(SpanStatus.OK);}
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_ddtrace_child != null) {_ddtrace_child.finish();}
        }
      }
    }, $completion);
  }

  @Override
  public Object getLatestByStatus(final String status,
      Continuation<? super VaccineSyncLog> $completion) {
    // Sorting newest first with LIMIT 1 picks the single latest row. For rows with this status at
    // sync_time 100 and 200, the row at 200 is returned.
    final String _sql = "SELECT * FROM vaccine_sync_log_table WHERE status = ? ORDER BY sync_time DESC LIMIT 1";
    // The query comes from a pool with one argument slot. It must be released after use, which the
    // finally in call does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs a plain read outside a transaction, and the cancellation signal lets coroutine
    // cancellation stop the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VaccineSyncLog>() {
      @Override
      public VaccineSyncLog call() {
        final ISpan _ddtrace_span = Sentry.getSpan();
        final ISpan _ddtrace_child;
        if (_ddtrace_span != null) {
          _ddtrace_child = _ddtrace_span.startChild("db.sql.room", "org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLogDao");
        } else {
          _ddtrace_child = null;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so SELECT * works whatever the table's column order,
          // and a missing column throws.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVaccineIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "vaccine_identifiers");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final VaccineSyncLog _result;
          // When no row matches, the cursor is empty and the method yields null.
          if(_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final Date _tmpSyncTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSyncTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSyncTime);
            }
            final Date _tmp_1 = __converters.toDate(_tmp);
            // sync_time must decode to a Date. A NULL column gives a null Long, and if the
            // converter then returns null the read fails with this exception.
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpSyncTime = _tmp_1;
            }
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final List _tmpVaccineIdentifiers;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfVaccineIdentifiers)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfVaccineIdentifiers);
            }
            _tmpVaccineIdentifiers = Converters.Companion.toListOfStrings(_tmp_2);
            final String _tmpFailureMessage;
            if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
              _tmpFailureMessage = null;
            } else {
              _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            }
            _result = new VaccineSyncLog(_tmpIdentifier,_tmpSyncTime,_tmpStatus,_tmpVaccineIdentifiers,_tmpFailureMessage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor, the span and the pooled statement are all released here, whether the
          // mapping succeeded or threw.
          _cursor.close();
          if (_ddtrace_child != null) {_ddtrace_child.finish();}
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every converter this class uses is created in its own fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
