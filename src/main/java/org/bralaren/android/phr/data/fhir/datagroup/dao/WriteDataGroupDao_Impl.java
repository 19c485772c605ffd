/*
 * Inserts, looks up and deletes write data groups in write_data_group_table through Room. Each
 * group row holds an identifier, a name, the date it was added and its record types. The
 * identifier, date and record-type list are converted to text or numbers by the converter fields,
 * both when bound into statements and when read back from the cursor. Inserts and deletes each run
 * in their own transaction on Room's executor. The lookup binds its argument on the calling thread
 * and returns a single group or null.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WriteDataGroupDao_Impl implements WriteDataGroupDao {
  // Package-visible rather than private; WriteDataGroupIntegerQuery reads it to run its query
  // against the same database.
  final RoomDatabase __db;

  private final EntityInsertionAdapter<WriteDataGroup> __insertionAdapterOfWriteDataGroup;

  // A compiled DELETE reused across calls; each use must acquire it and hand it back with release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDataGroup;

  private final WriteDataGroupIdentifierConverter __writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter ();

  private final Converters __converters = new Converters ();

  public WriteDataGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the identifier, name, date added and record types to placeholders 1 to 4, in the
    // column order of the INSERT.
    this.__insertionAdapterOfWriteDataGroup = new EntityInsertionAdapter<WriteDataGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `write_data_group_table` (`identifier`,`name`,`date_added`,`record_types`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WriteDataGroup value) {
        final String _tmp;
        _tmp = __writeDataGroupIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final Long _tmp_1;
        _tmp_1 = __converters.dateToLong(value.getDateAdded());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final String _tmp_2;
        // The record-type list is stored as one string and split back with toRecordTypes in
        // getDataGroup.
        _tmp_2 = __converters.recordTypesToString(value.getRecordTypes());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfDeleteDataGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses = instead of IS, so a null identifier, bound as NULL, deletes nothing.
        final String _query = "DELETE FROM write_data_group_table WHERE identifier = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertDataGroup(final WriteDataGroup dataGroup,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert and its commit share one transaction. A constraint failure under OR ABORT
        // throws, and the row is rolled back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfWriteDataGroup.insert(dataGroup);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getDataGroup(final Identifier<WriteDataGroup> id,
      final Continuation<? super WriteDataGroup> $completion) {
    // LIMIT 1 and moveToFirst together yield at most one group; if no row matches, the result is
    // null.
    final String _sql = "SELECT * FROM write_data_group_table WHERE identifier is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // Serialized with the same converter as the insert, so the lookup matches the text form that
    // was stored.
    _tmp = __writeDataGroupIdentifierConverter.serializeIdentifier(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<WriteDataGroup>() {
      @Override
      public WriteDataGroup call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfRecordTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "record_types");
          final WriteDataGroup _result;
          // Only the first row is read; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            final Identifier<WriteDataGroup> _tmpIdentifier;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Date _tmpDateAdded;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = __converters.toDate(_tmp_2);
            final List<FHIRRecordType> _tmpRecordTypes;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRecordTypes);
            _tmpRecordTypes = __converters.toRecordTypes(_tmp_3);
            _result = new WriteDataGroup(_tmpIdentifier,_tmpName,_tmpDateAdded,_tmpRecordTypes);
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

  @Override
  public Object deleteDataGroup(final Identifier<WriteDataGroup> id,
      final Continuation<? super Integer> $completion) {
    // The true flag runs the delete on Room's transaction path, inside the explicit transaction
    // opened below.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataGroup.acquire();
        int _argIndex = 1;
        final String _tmp;
        // The argument is bound on the executor thread after acquire, so each call rebinds the
        // shared statement.
        _tmp = __writeDataGroupIdentifierConverter.serializeIdentifier(id);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        __db.beginTransaction();
        try {
          // Returns the number of rows removed: 0 when no group has that identifier, 1 for one
          // match.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The statement is returned only after the transaction has ended, so it is freed even if
          // the delete threw.
          __preparedStmtOfDeleteDataGroup.release(_stmt);
        }
      }
    }, $completion);
  }
}
