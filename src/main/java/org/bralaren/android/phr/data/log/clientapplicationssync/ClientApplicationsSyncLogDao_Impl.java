/*
 * Writes and reads rows of the client_applications_sync_log table through Room. The constructor
 * builds an insertion adapter that maps a log's five properties onto positional parameters. It
 * converts the sync time with Converters and the identifier list with the identifier converter,
 * and insert runs the adapter inside a write transaction. findLatestByStatus binds a status into a
 * pooled query and decodes at most one row through the same converters. The database and
 * converters are package-visible, so other callables here can decode rows the same way through an
 * owner reference.
 */
package org.bralaren.android.phr.data.log.clientapplicationssync;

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

import org.bralaren.android.phr.data.ClientApplicationIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings("unchecked")
public final class ClientApplicationsSyncLogDao_Impl implements ClientApplicationsSyncLogDao {
  final RoomDatabase database;

  private final EntityInsertionAdapter<ClientApplicationsSyncLog> insertionAdapter;

  final Converters converters = new Converters();

  final ClientApplicationIdentifierConverter clientApplicationIdentifierConverter = new ClientApplicationIdentifierConverter();

  public ClientApplicationsSyncLogDao_Impl(final RoomDatabase database) {
    this.database = database;
    // bind fills parameters in createQuery's column order, from 1 identifier through 5
    // failure_message; changing one without the other puts values in the wrong columns.
    this.insertionAdapter = new EntityInsertionAdapter<ClientApplicationsSyncLog>(database) {
      @Override
      public String createQuery() {
        // OR ABORT turns a constraint violation into an exception, which leaves insert before the
        // transaction is marked successful.
        return "INSERT OR ABORT INTO `client_applications_sync_log` (`identifier`,`sync_time`,`status`,`client_application_identifier`,`failure_message`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientApplicationsSyncLog value) {
        // Each nullable property is checked and bound as SQL NULL, since bindString and bindLong
        // take only non-null values.
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }

        final Long _tmp;
        _tmp = converters.dateToLong(value.getSyncTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getStatusString() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatusString());
        }
        final String _tmp_1 = clientApplicationIdentifierConverter.serializeList(value.getClientApplicationIdentifiers());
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
  public Object insert(final ClientApplicationsSyncLog log, Continuation<? super Unit> $completion) {
    // The true flag marks the work as transactional; the returned Object is Unit or a suspension
    // marker, with the result resumed through $completion.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the row back.
        database.beginTransaction();
        try {
          insertionAdapter.insert(log);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object findLatestByStatus(final String status,
      Continuation<? super ClientApplicationsSyncLog> $completion) {
    // SQLite sorts NULL below every number, so for rows timed 100, 250 and NULL the descending
    // order returns the row timed 250.
    final String _sql = "SELECT * FROM client_applications_sync_log WHERE status = ? ORDER BY sync_time DESC LIMIT 1";
    // The pooled statement is released in the callable's finally block, after its single read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status binds NULL, and status = NULL is never true in SQL, so the result is then
    // always null.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    return CoroutinesRoom.execute(database, false, new Callable<ClientApplicationsSyncLog>() {
      @Override
      public ClientApplicationsSyncLog call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so the order of SELECT * does not matter; a missing column
          // throws before any row is read.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
          final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfClientApplicationIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_identifier");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final ClientApplicationsSyncLog _result;
          // An empty cursor gives a null result rather than an exception.
          if(_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final Date _tmpSyncTime;
            final Long _tmp;
            // getLong cannot return null, so the NULL check keeps an absent sync time as a null
            // Long for the converter.
            if (_cursor.isNull(_cursorIndexOfSyncTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSyncTime);
            }
            _tmpSyncTime = converters.toDate(_tmp);
            final String _tmpStatusString;
            _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
            final List _tmpClientApplicationIdentifiers;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfClientApplicationIdentifiers);
            _tmpClientApplicationIdentifiers = clientApplicationIdentifierConverter.deserializeList(_tmp_1);
            final String _tmpFailureMessage;
            _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            _result = new ClientApplicationsSyncLog(_tmpIdentifier,_tmpSyncTime,_tmpStatusString,_tmpClientApplicationIdentifiers,_tmpFailureMessage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both steps run whether decoding succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
