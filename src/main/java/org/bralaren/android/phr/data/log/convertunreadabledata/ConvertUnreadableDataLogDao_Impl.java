/*
 * Writes and reads rows of the convert_unreadable_data_log table through Room. The constructor
 * builds an insertion adapter that maps a log's eight properties onto positional parameters. The
 * user identifier becomes text through the user identifier converter, the conversion time becomes
 * a Long through Converters, and each of three record-identifier lists becomes one string. insert
 * runs the adapter in a write transaction. findLatestByUserAndStatus serializes the user the same
 * way, so the bound text compares equal to the stored value, and decodes at most one row. The
 * converters are package-visible for callables decoding rows through an owner reference.
 */
package org.bralaren.android.phr.data.log.convertunreadabledata;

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

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.user.User;

@SuppressWarnings("unchecked")
public final class ConvertUnreadableDataLogDao_Impl implements ConvertUnreadableDataLogDao {
  /**
   * Package-visible so callables holding this DAO as owner can open cursors on it.
   */
  final RoomDatabase database;

  final UserIdentifierConverter userIdentifierConverter = new UserIdentifierConverter();

  final Converters converters = new Converters();

  final RecordIdentifierConverter recordIdentifierConverter = new RecordIdentifierConverter();

  private final EntityInsertionAdapter<ConvertUnreadableDataLog> insertionAdapter;

  public ConvertUnreadableDataLogDao_Impl(final RoomDatabase database) {
    this.database = database;
    // Parameter positions in bind follow createQuery's column list, from 1 identifier through 8
    // failure_message; the three lists sit at 5, 6 and 7 and must stay in that order.
    this.insertionAdapter = new EntityInsertionAdapter<ConvertUnreadableDataLog>(database) {
      @Override
      public String createQuery() {
        // OR ABORT turns a constraint violation into an exception, which skips
        // setTransactionSuccessful in insert and so rolls the row back.
        return "INSERT OR ABORT INTO `convert_unreadable_data_log` (`identifier`,`user_id`,`conversion_time`,`status`,`converted_unreadable_record_identifiers`,`converted_record_identifiers`,`unconverted_record_identifiers`,`failure_message`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConvertUnreadableDataLog value) {
        // Each nullable value is bound as SQL NULL explicitly, because bindString and bindLong
        // take only non-null values.
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }
        final String _tmp;
        // A null converter result stores NULL in user_id, and such a row can never match the user
        // lookup below, since user_id = NULL is never true.
        _tmp = userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = converters.dateToLong(value.getConversionTime());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.getStatusString() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatusString());
        }
        final String _tmp_2;
        // The three lists go through one converter but are serialized and bound separately, each
        // into its own text column.
        _tmp_2 = recordIdentifierConverter.serializeList(value.getConvertedUnreadableRecordIdentifiers());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = recordIdentifierConverter.serializeList(value.getConvertedRecordIdentifiers());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = recordIdentifierConverter.serializeList(value.getUnconvertedRecordIdentifiers());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        if (value.getFailureMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFailureMessage());
        }
      }
    };
  }

  @Override
  public Object insert(final ConvertUnreadableDataLog log, Continuation<? super Unit> $completion) {
    // True marks the work as transactional; the Object returned is Unit or a suspension marker,
    // with the result resumed through $completion.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction in finally commits only if setTransactionSuccessful ran, so an insert
        // failure leaves no row.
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
  public Object findLatestByUserAndStatus(final Identifier<User> userId, final String status,
      Continuation<? super ConvertUnreadableDataLog> $completion) {
    // Both filters must match, and the newest conversion_time wins; because SQLite sorts NULL
    // lowest, a row with no conversion time is returned only when no timed row matches.
    final String _sql = "SELECT * FROM convert_unreadable_data_log WHERE user_id = ? AND status = ? ORDER BY conversion_time DESC LIMIT 1";
    // This takes two argument slots from Room's pool, and the statement goes back to the pool in
    // the callable's finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Uses the same converter as insert so the bound text equals the stored user_id; a null result
    // binds NULL, which matches no row.
    final String _tmp = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A null status likewise binds NULL and makes the result null.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    return CoroutinesRoom.execute(database, false, new Callable<ConvertUnreadableDataLog>() {
      @Override
      public ConvertUnreadableDataLog call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are located by name, so the order of SELECT * is irrelevant; a missing column
          // throws before decoding.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfConversionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "conversion_time");
          final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfConvertedUnreadableRecordIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_unreadable_record_identifiers");
          final int _cursorIndexOfConvertedRecordIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "converted_record_identifiers");
          final int _cursorIndexOfUnconvertedRecordIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "unconverted_record_identifiers");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final ConvertUnreadableDataLog _result;
          // No matching row leaves the result null.
          if(_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final Identifier _tmpUserId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserId);
            // The stored text is turned back into an Identifier by the same converter that wrote
            // it.
            _tmpUserId = userIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Date _tmpConversionTime;
            final Long _tmp_2;
            // getLong cannot return null, so NULL is tested first to keep a missing conversion
            // time null for the converter.
            if (_cursor.isNull(_cursorIndexOfConversionTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfConversionTime);
            }
            _tmpConversionTime = converters.toDate(_tmp_2);
            final String _tmpStatusString;
            _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
            final List _tmpConvertedUnreadableRecordIdentifiers;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfConvertedUnreadableRecordIdentifiers);
            _tmpConvertedUnreadableRecordIdentifiers = recordIdentifierConverter.deserializeList(_tmp_3);
            final List _tmpConvertedRecordIdentifiers;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfConvertedRecordIdentifiers);
            _tmpConvertedRecordIdentifiers = recordIdentifierConverter.deserializeList(_tmp_4);
            final List _tmpUnconvertedRecordIdentifiers;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUnconvertedRecordIdentifiers);
            _tmpUnconvertedRecordIdentifiers = recordIdentifierConverter.deserializeList(_tmp_5);
            final String _tmpFailureMessage;
            _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            _result = new ConvertUnreadableDataLog(_tmpIdentifier,_tmpUserId,_tmpConversionTime,_tmpStatusString,_tmpConvertedUnreadableRecordIdentifiers,_tmpConvertedRecordIdentifiers,_tmpUnconvertedRecordIdentifiers,_tmpFailureMessage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on success or failure, closing the cursor and returning the statement to the
          // pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
