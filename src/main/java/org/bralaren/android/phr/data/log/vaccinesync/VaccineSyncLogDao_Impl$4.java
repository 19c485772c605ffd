/*
 * Maps the first row of its query to a VaccineSyncLog, or to null when there is none. It reaches
 * the owning DAO's database and converters through the DAO's static accessors. Both fields must be
 * set before call runs. The query is executed synchronously on whichever thread invokes call.
 */
package org.bralaren.android.phr.data.log.vaccinesync;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import io.sentry.ISpan;
import io.sentry.Sentry;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

class VaccineSyncLogDao_Impl$4 implements Callable<VaccineSyncLog> {
  /**
   * A pooled Room query whose arguments are already bound. call does not release it; finalize
   * does.
   */
  RoomSQLiteQuery query;

  @Override
  protected void finalize() {
    query.release();
  }

  /**
   * Supplies the database and both converters, reached only through the DAO's static accessors.
   */
  VaccineSyncLogDao_Impl owner;

  @Override
  public VaccineSyncLog call() {
        final ISpan _ddtrace_span = Sentry.getSpan();
        final ISpan _ddtrace_child;
        if (_ddtrace_span != null) {
          _ddtrace_child = _ddtrace_span.startChild("db.sql.room", "org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLogDao");
        } else {
          _ddtrace_child = null;
        }
    // Runs on the calling thread. Any transaction or coroutine dispatch is left to whoever invokes
    // call.
    final Cursor _cursor = DBUtil.query(VaccineSyncLogDao_Impl.getDatabase(owner), query, false, null);
    try {
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfVaccineIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "vaccine_identifiers");
      final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
      final VaccineSyncLog _result;
      // Only the first row is mapped, and an empty result gives null.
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
        final Date _tmp_1 = VaccineSyncLogDao_Impl.getConverters(owner).longToDate(_tmp);
        // As in the DAO's own read, a sync_time that cannot become a Date fails the whole call.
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
        _tmpVaccineIdentifiers = VaccineSyncLogDao_Impl.getVaccineIdentifierConverter(owner).stringToVaccineIdentifiers(_tmp_2);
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
      // The cursor and the span end here, but the query stays acquired until finalize runs.
      _cursor.close();
          if (_ddtrace_child != null) {_ddtrace_child.finish();}
    }
  }
}
