package org.bralaren.android.phr.data.log.providerssync;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps the first row of query into a ProvidersSyncLog, in the same way as getLatestByStatus. dao
 * and query must be set before call runs, because call reads them without null checks.
 */
class ProvidersSyncLogDao_Impl$4 implements Callable<ProvidersSyncLog> {
  RoomSQLiteQuery query;
  ProvidersSyncLogDao_Impl dao;

  @Override
  public ProvidersSyncLog call() throws Exception {
    final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
    try {
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfProviderIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_identifiers");
      final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
      final ProvidersSyncLog _result;
      // Only the first row is read, and an empty result yields null.
      if (_cursor.moveToFirst()) {
        final String _tmpIdentifier;
        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        final Date _tmpSyncTime;
        final Long _tmp_1;
        // The null check keeps a missing sync_time as null rather than a number.
        if (_cursor.isNull(_cursorIndexOfSyncTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSyncTime);
        }
        _tmpSyncTime = dao.__converters.toDate(_tmp_1);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final List _tmpProviderIdentifiers;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfProviderIdentifiers);
        _tmpProviderIdentifiers = dao.__dataProviderIdentifierConverter.deserializeIdentifiers(_tmp_2);
        final String _tmpFailureMessage;
        _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
        _result = new ProvidersSyncLog(_tmpIdentifier,_tmpSyncTime,_tmpStatus,_tmpProviderIdentifiers,_tmpFailureMessage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // The query is released only once this callable is garbage-collected
  @Override
  protected void finalize() {
    query.release();
  }
}
