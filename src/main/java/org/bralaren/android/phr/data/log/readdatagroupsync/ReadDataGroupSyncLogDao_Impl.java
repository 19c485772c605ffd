/*
 * Stores and reads sync-log rows in data_group_sync_log_table through Room, mapping each
 * ReadDataGroupSyncLog to five columns and back. The constructor builds one insertion adapter
 * whose bind order matches the column list of its INSERT, and insert runs it inside a write
 * transaction. Both reads build a statement and pass it to the shared query helper, which maps
 * every row back into a log object. Identifier and date values go through the three converter
 * fields in both directions, so a row read back depends on the same converters that wrote it. Both
 * reads return rows newest first by sync_time.
 */
package org.bralaren.android.phr.data.log.readdatagroupsync;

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
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.user.User;

/**
 * Room implementation of ReadDataGroupSyncLogDao, written by hand in the form of the other DAO
 * implementations. did_succeed is stored as 0 or 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReadDataGroupSyncLogDao_Impl implements ReadDataGroupSyncLogDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert. It compiles the INSERT below and
  // calls bind once for each entity passed to it.
  private final EntityInsertionAdapter<ReadDataGroupSyncLog> __insertionAdapterOfReadDataGroupSyncLog;

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  private final Converters __converters = new Converters();

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  public ReadDataGroupSyncLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReadDataGroupSyncLog = new EntityInsertionAdapter<ReadDataGroupSyncLog>(__db) {
      @Override
      public String createQuery() {
        // Under OR ABORT, a constraint violation such as a clashing key makes the statement fail
        // with an exception instead of replacing or skipping the existing row.
        return "INSERT OR ABORT INTO `data_group_sync_log_table` (`identifier`,`user_id`,`sync_time`,`read_data_group_id`,`did_succeed`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadDataGroupSyncLog value) {
        // Placeholders follow the column list above: 1 identifier, 2 user_id, 3 sync_time, 4
        // read_data_group_id, 5 did_succeed. Reordering either side silently stores values in the
        // wrong columns.
        stmt.bindString(1, value.getIdentifier());
        final String _tmp = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        // A null from a converter is bound as SQL NULL, because the typed bind calls need a real
        // value.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1 = __converters.dateToLong(value.getSyncTime());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final String _tmp_2 = __readDataGroupIdentifierConverter.serializeIdentifier(value.getReadDataGroupIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        stmt.bindLong(5, value.getDidSucceed() ? 1 : 0);
      }
    };
  }

  @Override
  public Object insert(final ReadDataGroupSyncLog readDataGroupSyncLog,
      final Continuation<? super Unit> continuation) {
    // true runs the callable as a write in Room's transaction context. The Unit result reaches the
    // caller through the continuation, not as this method's return value.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back. Otherwise the same call commits it.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReadDataGroupSyncLog.insert(readDataGroupSyncLog);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllForReadDataGroup(final Identifier<ReadDataGroup> identifier,
      final Continuation<? super List<ReadDataGroupSyncLog>> continuation) {
    // IS is used instead of =, because in SQLite NULL IS NULL is true. A null serialized
    // identifier therefore matches rows whose read_data_group_id is NULL, where = would match
    // none.
    final String _sql = "SELECT * FROM data_group_sync_log_table WHERE read_data_group_id IS ? ORDER BY sync_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final String _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    return query(_statement, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<ReadDataGroupSyncLog>> continuation) {
    final String _sql = "SELECT * FROM data_group_sync_log_table ORDER BY sync_time DESC";
    // The query has no placeholders, so zero bind arguments are declared.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return query(_statement, continuation);
  }

  // Both queries select every column, so one reader serves them.
  private Object query(final RoomSQLiteQuery _statement,
      final Continuation<? super List<ReadDataGroupSyncLog>> continuation) {
    // false marks this as a read, not a transaction. The cancellation signal lets a cancelled
    // coroutine stop the running query.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<ReadDataGroupSyncLog>>() {
      @Override
      public List<ReadDataGroupSyncLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once, before the loop. A missing column throws
          // here rather than letting the loop read the wrong index.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
          final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
          final int _cursorIndexOfDidSucceed = CursorUtil.getColumnIndexOrThrow(_cursor, "did_succeed");
          // The list is presized to the row count, so filling it never needs to grow the array.
          final List<ReadDataGroupSyncLog> _result = new ArrayList<ReadDataGroupSyncLog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final Identifier<User> _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
            final Date _tmpSyncTime = __converters.toDate(_cursor.isNull(_cursorIndexOfSyncTime) ? null : _cursor.getLong(_cursorIndexOfSyncTime));
            final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier = __readDataGroupIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfReadDataGroupIdentifier) ? null : _cursor.getString(_cursorIndexOfReadDataGroupIdentifier));
            // Any nonzero stored value reads as true, not only 1.
            final boolean _tmpDidSucceed = _cursor.getInt(_cursorIndexOfDidSucceed) != 0;
            _result.add(new ReadDataGroupSyncLog(_tmpIdentifier, _tmpUserId, _tmpSyncTime, _tmpReadDataGroupIdentifier, _tmpDidSucceed));
          }
          return _result;
        } finally {
          // Release hands the statement back to Room's pool, so each acquired statement serves
          // exactly one query. The finally block closes both cursor and statement even when
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
