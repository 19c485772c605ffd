/*
 * Records the responses to data queries and the records each response returned, and looks
 * responses up by the request they answer. insertWithRecords writes one row to
 * `data_query_response_log_table` and one row per returned record to
 * `data_query_returned_record_log_table` in a single transaction. findByRequestIdentifier reads
 * back a request's responses, newest first. Four converters turn typed identifiers and dates into
 * column values and back, and the insert and the query share them. A request identifier must
 * therefore serialize to the same text when it is written and when it is searched for.
 */
package org.bralaren.android.phr.data.log.dataquery;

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
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.DataQueryRequestLogIdentifierConverter;
import org.bralaren.android.phr.data.DataQueryResponseLogIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings("unchecked")
public final class DataQueryResponseLogDao_Impl implements DataQueryResponseLogDao {
  private final RoomDatabase database;

  /**
   * One converter instance serves both the response's own identifier and the response_identifier
   * column of its returned records, so both columns hold the same text for one response.
   */
  private final DataQueryResponseLogIdentifierConverter responseIdentifierConverter;

  private final DataQueryRequestLogIdentifierConverter requestIdentifierConverter;

  private final Converters converters;

  private final RecordIdentifierConverter recordIdentifierConverter;

  private final EntityInsertionAdapter<DataQueryResponseLog> responseInsertionAdapter;

  private final EntityInsertionAdapter<DataQueryReturnedRecordLog> returnedRecordInsertionAdapter;

  public DataQueryResponseLogDao_Impl(RoomDatabase database) {
    this.responseIdentifierConverter = new DataQueryResponseLogIdentifierConverter();
    this.requestIdentifierConverter = new DataQueryRequestLogIdentifierConverter();
    this.converters = new Converters();
    this.recordIdentifierConverter = new RecordIdentifierConverter();
    this.database = database;
    // Writes one response row; the statement is compiled from createQuery and filled by bind for
    // each insert.
    this.responseInsertionAdapter = new EntityInsertionAdapter<DataQueryResponseLog>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `data_query_response_log_table` (`identifier`,`request_identifier`,`create_date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataQueryResponseLog value) {
        String _tmp = responseIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // The request identifier goes through the same converter that findByRequestIdentifier uses
        // to build its search value, so a lookup matches the stored text.
        String _tmp_1 = requestIdentifierConverter.serializeIdentifier(value.getRequestIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // A null create date is bound as NULL; in a DESC sort those rows come after all dated
        // ones.
        Long _tmp_2 = converters.dateToLong(value.getCreateDate());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
      }
    };
    // Writes one row per returned record and links it to its response by the serialized response
    // identifier.
    this.returnedRecordInsertionAdapter = new EntityInsertionAdapter<DataQueryReturnedRecordLog>(database) {
      @Override
      public String createQuery() {
        // A zero identifier is stored as NULL so that SQLite assigns one
        return "INSERT OR ABORT INTO `data_query_returned_record_log_table` (`identifier`,`response_identifier`,`record_identifier`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataQueryReturnedRecordLog value) {
        // The id is always bound as a number. Through nullif, 0 becomes NULL, and any other value,
        // such as 5, is written as given.
        stmt.bindLong(1, value.getId());
        String _tmp = responseIdentifierConverter.serializeIdentifier(value.getResponseIdentifier());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        String _tmp_1 = recordIdentifierConverter.serializeIdentifier(value.getRecordIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public Object insertWithRecords(final DataQueryResponseLog log,
      final Set<DataQueryReturnedRecordLog> records, final Continuation<? super Unit> $completion) {
    // The true flag runs the block as a write transaction on Room's transaction executor, and the
    // caller suspends until it finishes.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The response row goes in before its records. If any record insert aborts, the
          // exception skips setTransactionSuccessful and endTransaction rolls the response row
          // back too. An empty set inserts only the response row.
          responseInsertionAdapter.insert(log);
          // Inserts each element of the set in the set's iteration order, reusing one compiled
          // statement.
          returnedRecordInsertionAdapter.insert(records);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object findByRequestIdentifier(final Identifier<DataQueryRequestLog> identifier,
      final Continuation<? super List<DataQueryResponseLog>> $completion) {
    // = never matches NULL, so when the converter returns null the query yields an empty list.
    // Rows come back with the newest create_date first.
    final String _sql = "SELECT * FROM data_query_response_log_table WHERE request_identifier = ? ORDER BY create_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _tmp = requestIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<DataQueryResponseLog>>() {
      @Override
      public List<DataQueryResponseLog> call() throws Exception {
        // The false flag means the read is not wrapped in a transaction. The query runs when the
        // callable executes, not when this method returns.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfRequestIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "request_identifier");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final List<DataQueryResponseLog> _result = new ArrayList<DataQueryResponseLog>(_cursor.getCount());
          // Each row becomes a new DataQueryResponseLog, and the identifiers are read back through
          // the same converters that wrote them.
          while(_cursor.moveToNext()) {
            final Identifier<DataQueryResponseLog> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = responseIdentifierConverter.deserializeIdentifier(_tmp);
            final Identifier<DataQueryRequestLog> _tmpRequestIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRequestIdentifier);
            _tmpRequestIdentifier = requestIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Date _tmpCreateDate;
            final Long _tmp_2;
            // A NULL create_date must stay null, because getLong would read it as 0.
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = converters.toDate(_tmp_2);
            _result.add(new DataQueryResponseLog(_tmpIdentifier,_tmpRequestIdentifier,_tmpCreateDate));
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
