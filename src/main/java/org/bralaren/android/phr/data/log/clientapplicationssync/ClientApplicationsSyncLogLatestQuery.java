/*
 * Runs the newest-row lookup for the client-application sync log as a Callable. Callers must set
 * query and owner before call. The owner supplies the database and the converters, so rows decode
 * exactly as in the DAO's own lookup. Unlike that lookup, call closes only its cursor and keeps
 * the bound query, so each call reruns the same statement.
 */
package org.bralaren.android.phr.data.log.clientapplicationssync;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
class ClientApplicationsSyncLogLatestQuery implements Callable<ClientApplicationsSyncLog> {
  /**
   * Must already carry its bound arguments, since call binds nothing; its result must include all
   * five columns read below.
   */
  RoomSQLiteQuery query;

  /**
   * Supplies the database and both converters, and must be set before call.
   */
  ClientApplicationsSyncLogDao_Impl owner;

  @Override
  public ClientApplicationsSyncLog call() throws Exception {
    final Cursor _cursor = DBUtil.query(owner.database, query, false, null);
    try {
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
      final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfClientApplicationIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_identifier");
      final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
      final ClientApplicationsSyncLog _result;
      // Only the first row is decoded, even if the query returns more; no rows give null.
      if(_cursor.moveToFirst()) {
        final String _tmpIdentifier;
        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        final Date _tmpSyncTime;
        final Long _tmp;
        // NULL is checked first because getLong cannot return null.
        if (_cursor.isNull(_cursorIndexOfSyncTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSyncTime);
        }
        _tmpSyncTime = owner.converters.toDate(_tmp);
        final String _tmpStatusString;
        _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
        final List _tmpClientApplicationIdentifiers;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfClientApplicationIdentifiers);
        _tmpClientApplicationIdentifiers = owner.clientApplicationIdentifierConverter.deserializeList(_tmp_1);
        final String _tmpFailureMessage;
        _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
        _result = new ClientApplicationsSyncLog(_tmpIdentifier,_tmpSyncTime,_tmpStatusString,_tmpClientApplicationIdentifiers,_tmpFailureMessage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The query is not released here, so it stays usable for another call.
      _cursor.close();
    }
  }

  // The query is released only when this callable is collected.
  @Override
  protected void finalize() {
    query.release();
  }
}
