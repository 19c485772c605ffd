/*
 * Writes provider sync log rows to `providers_sync_log` and fetches the most recent row with a
 * given status. insert binds the identifier, sync time, status text, serialized provider
 * identifier list and failure message, and inserts them inside a write transaction.
 * getLatestByStatus picks the row with that status and the newest sync_time. It rebuilds that row
 * as a ProvidersSyncLog, or returns null when no row matches. The date and list converters are
 * fields shared by both paths, so stored values read back through the matching conversion.
 */
package org.bralaren.android.phr.data.log.providerssync;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings("unchecked")
public final class ProvidersSyncLogDao_Impl implements ProvidersSyncLogDao {
  final RoomDatabase __db;

  private final EntityInsertionAdapter<ProvidersSyncLog> __insertionAdapterOfProvidersSyncLog;

  /**
   * Created when the DAO is built and shared by insert and query, so a date written as a number
   * reads back through the same conversion.
   */
  final Converters __converters = new Converters();

  final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  public ProvidersSyncLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProvidersSyncLog = new EntityInsertionAdapter<ProvidersSyncLog>(__db) {
      @Override
      public String createQuery() {
        // The five placeholders are filled by bind in this column order.
        return "INSERT OR ABORT INTO `providers_sync_log` (`identifier`,`sync_time`,`status`,`provider_identifiers`,`failure_message`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProvidersSyncLog value) {
        // The identifier is a plain String bound as it is, and a null identifier becomes NULL.
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }
        final Long _tmp = __converters.dateToLong(value.getSyncTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // The status is stored as text from getStatusString. getLatestByStatus compares this
        // column by exact string equality, so callers must pass the same text.
        if (value.getStatusString() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatusString());
        }
        // The whole provider identifier list goes into one text column through serializeList and
        // is read back with deserializeList.
        final String _tmp_1 = __dataProviderIdentifierConverter.serializeList(value.getProviderIdentifiers());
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
    };
  }

  @Override
  public Object insert(final ProvidersSyncLog providersSyncLog,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If the insert throws, for example on an OR ABORT conflict, endTransaction rolls back
          // because setTransactionSuccessful was never reached.
          __insertionAdapterOfProvidersSyncLog.insert(providersSyncLog);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLatestByStatus(final String status, final Continuation<? super ProvidersSyncLog> $completion) {
    // Sorting by newest sync_time with LIMIT 1 keeps only the latest row; when two rows share a
    // sync_time, this query does not fix which one wins. A null status binds NULL, = matches
    // nothing, and the result is null.
    final String _sql = "SELECT * FROM providers_sync_log WHERE status = ? ORDER BY sync_time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<ProvidersSyncLog>() {
      @Override
      public ProvidersSyncLog call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfProviderIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_identifiers");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final ProvidersSyncLog _result;
          // moveToFirst is false when no row matches, and the coroutine then resumes with null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final Date _tmpSyncTime;
            final Long _tmp_1;
            // A NULL sync_time stays a null Date, because getLong would read it as 0.
            if (_cursor.isNull(_cursorIndexOfSyncTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfSyncTime);
            }
            _tmpSyncTime = __converters.toDate(_tmp_1);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final List _tmpProviderIdentifiers;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProviderIdentifiers);
            _tmpProviderIdentifiers = __dataProviderIdentifierConverter.deserializeList(_tmp_2);
            final String _tmpFailureMessage;
            // getString returns null for a NULL failure_message, so a successful sync can carry no
            // message.
            _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            _result = new ProvidersSyncLog(_tmpIdentifier,_tmpSyncTime,_tmpStatus,_tmpProviderIdentifiers,_tmpFailureMessage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
