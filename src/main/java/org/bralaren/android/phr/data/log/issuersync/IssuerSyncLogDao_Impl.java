/*
 * Writes to and reads from the issuer_sync_log table. Each insert call adds one row, and
 * findByStatus returns the newest row with a given status. Inserts bind the entity through an
 * adapter that turns the sync time into a long and the issuer identifier list into one string, and
 * reads reverse both conversions. Both run as suspending calls through CoroutinesRoom.execute,
 * with a child Sentry span when one is active. Static accessors give IssuerSyncLogDao_Impl$4 the
 * database and converters, and it maps rows the same way.
 */
package org.bralaren.android.phr.data.log.issuersync;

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

import org.bralaren.android.phr.data.IssuerIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

public final class IssuerSyncLogDao_Impl implements IssuerSyncLogDao {
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused for every insert.
   */
  private final EntityInsertionAdapter<IssuerSyncLog> __insertionAdapterOfIssuerSyncLog;

  private final Converters __converters = new Converters();

  private final IssuerIdentifierConverter issuerIdentifierConverter = new IssuerIdentifierConverter();

  public IssuerSyncLogDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIssuerSyncLog = new EntityInsertionAdapter<IssuerSyncLog>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that violates a key or constraint overwrites the existing log
        // row instead of failing.
        return "INSERT OR REPLACE INTO `issuer_sync_log` (`identifier`,`sync_time`,`status`,`issuer_identifiers`,`failure_message`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final IssuerSyncLog entity) {
        // identifier and status are bound with bindString without a null check, so the entity has
        // to supply values for both.
        statement.bindString(1, entity.getIdentifier());
        final Long _tmp = __converters.dateToLong(entity.getSyncTime());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        statement.bindString(3, entity.getStatusString());
        // The whole issuer identifier list is packed into one column by the converter; a null
        // result is stored as NULL.
        final String _tmp_1 = Converters.Companion.listToJson(entity.getIssuerIdentifiers());
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_1);
        }
        // failure_message is optional and is left NULL for entries that carry no message.
        if (entity.getFailureMessage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFailureMessage());
        }
      }
    };
  }

  /**
   * These package-level static accessors let IssuerSyncLogDao_Impl$4, a separate class, reach the
   * private database and converters.
   */
  static Converters getConverters(IssuerSyncLogDao_Impl impl) {
    return impl.__converters;
  }

  static RoomDatabase getDb(IssuerSyncLogDao_Impl impl) {
    return impl.__db;
  }

  static IssuerIdentifierConverter getIssuerIdentifierConverter(IssuerSyncLogDao_Impl impl) {
    return impl.issuerIdentifierConverter;
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final IssuerSyncLog issuerSyncLog,
      final Continuation<? super Unit> $completion) {
    // true runs the insert as a transaction-bound write on Room's transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call()  {
        // Child span for Room tracing, only when a Sentry span is active
        final ISpan _sentry_parent = Sentry.getSpan();
        final ISpan _sentry_span;
        if (_sentry_parent != null) {
          _sentry_span = _sentry_parent.startChild(
                  "db.sql.room", "org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogDao");
        } else {
          _sentry_span = null;
        }
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the insert back, so a failed insert leaves no row.
        __db.beginTransaction();
        try {
          __insertionAdapterOfIssuerSyncLog.insert(issuerSyncLog);
          __db.setTransactionSuccessful();
          if (_sentry_span != null) _sentry_span.setStatus(SpanStatus.OK);
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_span != null) _sentry_span.finish();
        }
      }
    }, $completion);
  }

  @Override
  public Object findByStatus(final String status, final Continuation<? super IssuerSyncLog> $completion) {
    // Sorting by sync_time descending and keeping one row gives the latest entry. For example,
    // rows with the same status at sync_time 100 and 200 return the 200 row; on a tie the query
    // does not fix which row wins.
    final String _sql = "SELECT * FROM issuer_sync_log WHERE status = ? ORDER BY sync_time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // status is bound with bindString and no null check, unlike the converted values on insert.
    _statement.bindString(_argIndex, status);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<IssuerSyncLog>() {
      @Override
      public IssuerSyncLog call() {
        // Child span for Room tracing, only when a Sentry span is active
        final ISpan _sentry_parent = Sentry.getSpan();
        final ISpan _sentry_span;
        if (_sentry_parent != null) {
          _sentry_span = _sentry_parent.startChild(
                  "db.sql.room", "org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogDao");
        } else {
          _sentry_span = null;
        }
        // The statement is only read here; it is released in finally after the cursor is closed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIssuerIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer_identifiers");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final IssuerSyncLog _result;
          if (_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            // identifier and status are read with getString without an isNull check.
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final Date _tmpSyncTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSyncTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSyncTime);
            }
            // If longToDate yields null, the read stops with IllegalStateException, because
            // IssuerSyncLog needs a sync time.
            final Date _tmp_1 = __converters.toDate(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL '" + "java.util.Date" + "', but it was NULL.");
            } else {
              _tmpSyncTime = _tmp_1;
            }
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final List _tmpIssuerIdentifiers;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIssuerIdentifiers)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfIssuerIdentifiers);
            }
            // Unlike the date, the identifier list is passed to the entity as returned, with no
            // null check.
            _tmpIssuerIdentifiers = Converters.Companion.toListOfStrings(_tmp_2);
            final String _tmpFailureMessage;
            if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
              _tmpFailureMessage = null;
            } else {
              _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            }
            _result = new IssuerSyncLog(_tmpIdentifier,_tmpSyncTime,_tmpStatus,_tmpIssuerIdentifiers,_tmpFailureMessage);
          } else {
            // No row with that status yields null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_span != null) _sentry_span.finish();
          _statement.release();
        }
      }
    }, $completion);
  }
}
