/*
 * Stores and reads events recording updates to read data groups in
 * read_data_group_update_event_table through Room. Every Identifier, the creation date and the
 * update type pass through the converter fields in both directions: they are serialized when bound
 * into SQL parameters and rebuilt when read back from cursor rows, so stored values must
 * round-trip through the same converters. Writes go through one insertion adapter inside a
 * transaction. The three queries bind their parameters on the calling thread, run on Room's
 * executor via CoroutinesRoom, map each row into a new ReadDataGroupUpdateEvent and return lists
 * ordered newest first by create_date.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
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

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.ReadDataGroupUpdateEventIdentifierConverter;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReadDataGroupUpdateEventDao_Impl implements ReadDataGroupUpdateEventDao {
  // Database shared by the insertion adapter and every query; each call runs its statements
  // against it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it owns the compiled INSERT
  // statement and the column binding.
  private final EntityInsertionAdapter<ReadDataGroupUpdateEvent> __insertionAdapterOfReadDataGroupUpdateEvent;

  // The three identifier converters each handle a different Identifier type, so each column must
  // use its own converter both when binding and when reading back.
  private final ReadDataGroupUpdateEventIdentifierConverter __readDataGroupUpdateEventIdentifierConverter = new ReadDataGroupUpdateEventIdentifierConverter ();

  private final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter ();

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter ();

  private final Converters __converters = new Converters ();

  public ReadDataGroupUpdateEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds placeholders 1 to 5 in the same order as the column list in createQuery; reordering
    // one without the other would store values in the wrong columns.
    this.__insertionAdapterOfReadDataGroupUpdateEvent = new EntityInsertionAdapter<ReadDataGroupUpdateEvent>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw; inside insertEvents' transaction that
        // aborts the whole batch.
        return "INSERT OR ABORT INTO `read_data_group_update_event_table` (`identifier`,`record_id`,`read_data_group_id`,`create_date`,`update_type`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadDataGroupUpdateEvent value) {
        final String _tmp;
        // Any converter result of null is bound as SQL NULL instead of calling bindString with
        // null.
        _tmp = __readDataGroupUpdateEventIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __recordIdentifierConverter.serializeIdentifier(value.getRecordId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __readDataGroupIdentifierConverter.serializeIdentifier(value.getReadDataGroupId());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        final Long _tmp_3;
        // The date is stored as the Long that dateToLong returns, and the range queries compare
        // against that same Long form.
        _tmp_3 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final Integer _tmp_4;
        // The update type is stored as an integer and rebuilt with toUpdateType when read, so the
        // two mappings must stay in step.
        _tmp_4 = __converters.updateTypeToInteger(value.getUpdateType());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_4);
        }
      }
    };
  }

  // The Object return is the Kotlin suspend form: either the Unit result or a suspension marker,
  // with the real result delivered through $completion.
  @Override
  public Object insertEvents(final List<ReadDataGroupUpdateEvent> events,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Wrapping the batch in one transaction makes the list insert all-or-nothing. If one row
        // aborts, endTransaction runs without setTransactionSuccessful, and the earlier rows of
        // the same list are rolled back.
        __db.beginTransaction();
        try {
          // An empty list runs no INSERT and commits an empty transaction.
          __insertionAdapterOfReadDataGroupUpdateEvent.insert(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both success and exception, so the transaction is always closed; it commits
          // only if setTransactionSuccessful was reached.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns all events of one group, newest first, and an empty list if the group has none.
  @Override
  public Object getEventsForDataGroup(final Identifier<ReadDataGroup> readDataGroupID,
      final Continuation<? super List<ReadDataGroupUpdateEvent>> $completion) {
    // IS rather than = means a null identifier, bound as NULL, matches rows whose
    // read_data_group_id is NULL instead of matching nothing.
    final String _sql = "SELECT * FROM read_data_group_update_event_table WHERE read_data_group_id IS ? ORDER BY create_date DESC";
    // The query object comes from Room's pool sized for one argument and must be released, which
    // the finally block of call does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // Binding happens here on the caller's thread, before the work is handed to the executor; the
    // callable only reads the already bound statement.
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupID);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The false flag marks this as a read, so Room does not open a transaction for it.
    return CoroutinesRoom.execute(__db, false, new Callable<List<ReadDataGroupUpdateEvent>>() {
      @Override
      public List<ReadDataGroupUpdateEvent> call() throws Exception {
        // The false argument means no cancellation signal is attached to the query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name before the loop; a missing column throws
          // instead of reading the wrong index.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfReadDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "update_type");
          // Presized to the row count; with no matching rows the loop never runs and an empty
          // list, not null, is returned.
          final List<ReadDataGroupUpdateEvent> _result = new ArrayList<ReadDataGroupUpdateEvent>(_cursor.getCount());
          // Rows arrive already sorted by create_date descending, and add keeps that order in the
          // result.
          while(_cursor.moveToNext()) {
            final ReadDataGroupUpdateEvent _item;
            final Identifier<ReadDataGroupUpdateEvent> id;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            // A NULL column is passed to the converter as null, and the converter decides what
            // that becomes.
            id = __readDataGroupUpdateEventIdentifierConverter.deserializeIdentifier(_tmp);
            final Identifier recordID;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRecordId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfRecordId);
            }
            recordID = __recordIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier<ReadDataGroup> groupID;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfReadDataGroupId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfReadDataGroupId);
            }
            groupID = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Date createDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            // A NULL create_date reaches toDate as null rather than being read as 0 by getLong.
            createDate = __converters.toDate(_tmp_3);
            final ReadDataGroupUpdateEvent.UpdateType updateType;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUpdateType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfUpdateType);
            }
            updateType = __converters.toUpdateType(_tmp_4);
            // Constructor order is event id, record id, group id, creation date, update type,
            // matching the column order used by the insertion adapter.
            _item = new ReadDataGroupUpdateEvent(id,recordID,groupID,createDate,updateType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor before releasing the statement returns both resources even if
          // mapping a row threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a group's events strictly between two dates, newest first. Note that the method takes
  // endDate before startDate.
  @Override
  public Object getEventsBetween(final Identifier<ReadDataGroup> readDataGroupID,
      final Date endDate, final Date startDate,
      final Continuation<? super List<ReadDataGroupUpdateEvent>> $completion) {
    // Both bounds are exclusive. If dateToLong gives 1000 for startDate and 5000 for endDate, rows
    // at 1000 or 5000 are left out and a row at 1001 is included.
    final String _sql = "SELECT * FROM read_data_group_update_event_table WHERE read_data_group_id IS ? AND create_date > ? AND create_date < ? ORDER BY create_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupID);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    // startDate fills the second placeholder, the lower bound create_date > ?, even though it is
    // the later date parameter.
    _tmp_1 = __converters.dateToLong(startDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final Long _tmp_2;
    // endDate fills the third placeholder, the upper bound. If either bound binds as NULL, the
    // comparison is never true and the list is empty.
    _tmp_2 = __converters.dateToLong(endDate);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    // Same read path as getEventsForDataGroup; only the bound parameters differ.
    return CoroutinesRoom.execute(__db, false, new Callable<List<ReadDataGroupUpdateEvent>>() {
      @Override
      public List<ReadDataGroupUpdateEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfReadDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "update_type");
          // As in getEventsForDataGroup, an empty match yields an empty list.
          final List<ReadDataGroupUpdateEvent> _result = new ArrayList<ReadDataGroupUpdateEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReadDataGroupUpdateEvent _item;
            final Identifier<ReadDataGroupUpdateEvent> id;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            id = __readDataGroupUpdateEventIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Identifier recordID;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfRecordId)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfRecordId);
            }
            recordID = __recordIdentifierConverter.deserializeIdentifier(_tmp_4);
            final Identifier<ReadDataGroup> groupID;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfReadDataGroupId)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfReadDataGroupId);
            }
            groupID = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_5);
            final Date createDate;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            createDate = __converters.toDate(_tmp_6);
            final ReadDataGroupUpdateEvent.UpdateType updateType;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfUpdateType)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfUpdateType);
            }
            updateType = __converters.toUpdateType(_tmp_7);
            // Each row becomes a new event object; no rows are merged or filtered after the SQL
            // runs.
            _item = new ReadDataGroupUpdateEvent(id,recordID,groupID,createDate,updateType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor and pooled statement are released here on every exit path, including a
          // conversion failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns events of every group created strictly after startDate, newest first, with no group
  // filter.
  @Override
  public Object getEventsAfter(final Date startDate,
      final Continuation<? super List<ReadDataGroupUpdateEvent>> $completion) {
    // The > comparison excludes an event whose create_date equals the bound exactly.
    final String _sql = "SELECT * FROM read_data_group_update_event_table WHERE create_date > ? ORDER BY create_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    // A startDate that converts to null binds NULL, and create_date > NULL matches no rows.
    _tmp = __converters.dateToLong(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<ReadDataGroupUpdateEvent>>() {
      @Override
      public List<ReadDataGroupUpdateEvent> call() throws Exception {
        // The row mapping repeats the other two queries, so a change to the columns or converters
        // must be made in all three places.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfReadDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfUpdateType = CursorUtil.getColumnIndexOrThrow(_cursor, "update_type");
          final List<ReadDataGroupUpdateEvent> _result = new ArrayList<ReadDataGroupUpdateEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReadDataGroupUpdateEvent _item;
            final Identifier<ReadDataGroupUpdateEvent> id;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            id = __readDataGroupUpdateEventIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier recordID;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRecordId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfRecordId);
            }
            recordID = __recordIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier<ReadDataGroup> groupID;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfReadDataGroupId)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfReadDataGroupId);
            }
            groupID = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Date createDate;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            createDate = __converters.toDate(_tmp_4);
            final ReadDataGroupUpdateEvent.UpdateType updateType;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfUpdateType)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfUpdateType);
            }
            updateType = __converters.toUpdateType(_tmp_5);
            _item = new ReadDataGroupUpdateEvent(id,recordID,groupID,createDate,updateType);
            _result.add(_item);
          }
          // The list holds only rows after startDate across all groups, already in descending date
          // order.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
