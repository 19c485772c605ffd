/*
 * Collects every convert-unreadable-data log row a caller-supplied query returns into a list, as a
 * Callable. Callers set query and owner before call. The owner supplies the database and the user,
 * record-identifier and date converters, so each row decodes the same way as in the DAO's
 * single-row lookup. call closes its cursor but keeps the query, so the same bound statement can
 * run again on a later call.
 */
package org.bralaren.android.phr.data.log.convertunreadabledata;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;

@SuppressWarnings("unchecked")
class ConvertUnreadableDataLogListQuery implements Callable<List<ConvertUnreadableDataLog>> {
  /**
   * Must be bound before call, which adds no arguments; its result must include all eight columns
   * read below, or the lookups throw.
   */
  RoomSQLiteQuery query;

  /**
   * Supplies the database and converters, and must be set before call.
   */
  ConvertUnreadableDataLogDao_Impl owner;

  @Override
  public List<ConvertUnreadableDataLog> call() throws Exception {
    final Cursor _cursor = DBUtil.query(owner.database, query, false, null);
    try {
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfConversionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversion_time");
      final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfConvertedUnreadableRecordIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_unreadable_record_identifiers");
      final int _cursorIndexOfConvertedRecordIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_record_identifiers");
      final int _cursorIndexOfUnconvertedRecordIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "unconverted_record_identifiers");
      final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
      // Sized to the row count so the list does not grow while it fills.
      final List<ConvertUnreadableDataLog> _result = new ArrayList<ConvertUnreadableDataLog>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row in order; no rows
      // give an empty list, never null.
      while(_cursor.moveToNext()) {
        final ConvertUnreadableDataLog _item;
        final String _tmpIdentifier;
        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        final Identifier _tmpUserId;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserId);
        _tmpUserId = owner.userIdentifierConverter.deserializeIdentifier(_tmp);
        final Date _tmpConversionTime;
        final Long _tmp_1;
        // getLong cannot return null, so a NULL conversion time is caught first and reaches the
        // converter as null rather than as a number.
        if (_cursor.isNull(_cursorIndexOfConversionTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfConversionTime);
        }
        _tmpConversionTime = owner.converters.toDate(_tmp_1);
        final String _tmpStatusString;
        _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
        final List _tmpConvertedUnreadableRecordIdentifiers;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfConvertedUnreadableRecordIdentifiers);
        _tmpConvertedUnreadableRecordIdentifiers = owner.recordIdentifierConverter.deserializeList(_tmp_2);
        final List _tmpConvertedRecordIdentifiers;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfConvertedRecordIdentifiers);
        _tmpConvertedRecordIdentifiers = owner.recordIdentifierConverter.deserializeList(_tmp_3);
        final List _tmpUnconvertedRecordIdentifiers;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfUnconvertedRecordIdentifiers);
        _tmpUnconvertedRecordIdentifiers = owner.recordIdentifierConverter.deserializeList(_tmp_4);
        final String _tmpFailureMessage;
        _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
        // Each row becomes a new log, added in the query's row order.
        _item = new ConvertUnreadableDataLog(_tmpIdentifier,_tmpUserId,_tmpConversionTime,_tmpStatusString,_tmpConvertedUnreadableRecordIdentifiers,_tmpConvertedRecordIdentifiers,_tmpUnconvertedRecordIdentifiers,_tmpFailureMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed; the query itself is kept.
      _cursor.close();
    }
  }

  // The query is released only when this callable is collected.
  @Override
  protected void finalize() {
    query.release();
  }
}
