/*
 * Stores and reads ProviderAuthLog records in the provider_auth_log table of a Room database,
 * turning each record into a seven-column row and back. Writes go through one insertion adapter
 * inside a suspending transaction. Every read binds its arguments by position and maps cursor rows
 * back into ProviderAuthLog objects with the same column-by-column conversion. Four converter
 * instances are shared by all methods, so stored text and numbers must round-trip through them.
 * Reads come in three forms: a blocking list query, Flows that re-query whenever the table
 * changes, and a suspending single-row lookup.
 */
package org.bralaren.android.phr.data.log.providerauth;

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

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus;
import org.bralaren.android.phr.data.user.User;

public final class ProviderAuthLogDao_Impl extends ProviderAuthLogDao {
  /**
   * Database that the insertion adapter and every query run against; it is set once in the
   * constructor.
   */
  final RoomDatabase __db;

  /**
   * Holds the INSERT statement and its bind logic; it is built in the constructor so it exists
   * before insert can be called.
   */
  private final EntityInsertionAdapter<ProviderAuthLog> __insertionAdapterOfProviderAuthLog;

  /**
   * Each converter is created once per DAO and used in both directions, for example
   * serializeIdentifier when binding and deserializeIdentifier when reading, so one instance must
   * handle both ways.
   */
  final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  /**
   * Turns a DataProviderAuthStatus into stored text with toStoredName and reads it back with
   * fromString.
   */
  final DataProviderAuthStatus.Converter __dataProviderAuthStatus_Converter = new DataProviderAuthStatus.Converter();

  /**
   * Turns create_date between Date and a nullable Long; the ORDER BY clauses below sort on that
   * stored number.
   */
  final Converters __converters = new Converters();

  public ProviderAuthLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProviderAuthLog = new EntityInsertionAdapter<ProviderAuthLog>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind positions 1 to 7 in bind below, so adding or reordering
        // a column means changing both. With OR ABORT, a constraint failure stops this statement
        // and the insert throws.
        return "INSERT OR ABORT INTO `provider_auth_log` (`identifier`,`provider_id`,`user_id`,`auth_status`,`status_string`,`create_date`,`failure_message`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProviderAuthLog value) {
        // Each nullable value is checked first so that a missing value is stored as SQL NULL
        // through bindNull rather than passed to bindString.
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }
        final String _tmp;
        // The null check is made on the converter's output, not on the field, so any input the
        // converter maps to null is also stored as NULL.
        _tmp = __dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        // The status is stored as the text toStoredName returns; the auth_status filter further
        // down compares against this exact text.
        _tmp_2 = __dataProviderAuthStatus_Converter.toStoredName(value.getAuthStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        if (value.getStatusString() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStatusString());
        }
        final Long _tmp_3;
        // The date is stored as an integer; for example, if dateToLong returns 1000, the column
        // holds 1000 and a later read hands 1000 to toDate.
        _tmp_3 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_3);
        }
        if (value.getFailureMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFailureMessage());
        }
      }
    };
  }

  /**
   * CoroutinesRoom.execute runs the Callable away from the caller's thread and resumes $completion
   * with Unit. The true flag asks Room to run it in its transaction context.
   */
  @Override
  public Object insert(final ProviderAuthLog providerAuthLog,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The insert is committed only if setTransactionSuccessful is reached. If insert throws,
        // endTransaction in the finally block rolls back and the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfProviderAuthLog.insert(providerAuthLog);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Blocking read of every log for one user, oldest first, returned on the calling thread; the
   * Flow variant below gives the same rows without blocking.
   */
  @Override
  public List<ProviderAuthLog> findByUserId(final Identifier<User> userIdentifier) {
    // Using `is ?` instead of `= ?` lets a null identifier match rows whose user_id is NULL. In
    // ascending order, stored dates 300, 100, 200 come back as 100, 200, 300, and SQLite puts NULL
    // dates first.
    final String _sql = "SELECT * FROM provider_auth_log WHERE user_id is ? ORDER BY create_date ASC";
    // acquire hands out a pooled statement sized for one argument; release in the finally block
    // returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Room fails fast here when this blocking query is attempted inside a suspending transaction,
    // which non-suspend DAO calls cannot join.
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without a copy or a cancellation signal, and closed in the
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is absent, so renaming a column breaks every read in this class.
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfAuthStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_status");
      final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status_string");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
      // The list is sized from the row count, so an empty result gives an empty list rather than
      // null.
      final List<ProviderAuthLog> _result = new ArrayList<ProviderAuthLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProviderAuthLog _item;
        final String _tmpIdentifier;
        // Nullable text columns are checked with isNull so that SQL NULL becomes Java null.
        if (_cursor.isNull(_cursorIndexOfIdentifier)) {
          _tmpIdentifier = null;
        } else {
          _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        }
        final Identifier<DataProvider> _tmpProviderId;
        final String _tmp_1;
        // provider_id, user_id and auth_status are read without an isNull check; whatever
        // getString returns goes straight to the converter.
        _tmp_1 = _cursor.getString(_cursorIndexOfProviderId);
        _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_1);
        final Identifier<User> _tmpUserId;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
        _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
        final DataProviderAuthStatus _tmpAuthStatus;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfAuthStatus);
        _tmpAuthStatus = __dataProviderAuthStatus_Converter.fromString(_tmp_3);
        final String _tmpStatusString;
        if (_cursor.isNull(_cursorIndexOfStatusString)) {
          _tmpStatusString = null;
        } else {
          _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
        }
        final Date _tmpCreateDate;
        final Long _tmp_4;
        // create_date is checked first so that a NULL column reaches toDate as null instead of as
        // a number read from it.
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = __converters.toDate(_tmp_4);
        final String _tmpFailureMessage;
        if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
          _tmpFailureMessage = null;
        } else {
          _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
        }
        // The arguments follow the constructor's order: identifier, provider, user, status, status
        // string, date, failure message. This mapping is repeated in all five read methods, so an
        // entity change must be made in each copy.
        _item = new ProviderAuthLog(_tmpIdentifier,_tmpProviderId,_tmpUserId,_tmpAuthStatus,_tmpStatusString,_tmpCreateDate,_tmpFailureMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the logs whose status_string matches, newest first, and emits again each time
   * provider_auth_log changes. Because of `is ?`, passing null selects rows that have no
   * status_string.
   */
  @Override
  public Flow<List<ProviderAuthLog>> observeByStatusString(final String statusString) {
    final String _sql = "SELECT * FROM provider_auth_log WHERE status_string is ? ORDER BY create_date DESC";
    // The statement is bound once here and reused by every re-run of the Callable below. For that
    // reason it is released only in finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (statusString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, statusString);
    }
    // Room's invalidation tracker watches the listed table, so any write to provider_auth_log,
    // including insert above, triggers a fresh query and a new list. The false flag means the
    // query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"provider_auth_log"}, new Callable<List<ProviderAuthLog>>() {
      @Override
      public List<ProviderAuthLog> call() throws Exception {
        // Each run opens its own cursor and closes it in the finally block, while the shared
        // statement stays open for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAuthStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_status");
          final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status_string");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          // As in findByUserId, the capacity comes from the row count, so a table with no matches
          // emits an empty list.
          final List<ProviderAuthLog> _result = new ArrayList<ProviderAuthLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProviderAuthLog _item;
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp);
            final Identifier<User> _tmpUserId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_1);
            final DataProviderAuthStatus _tmpAuthStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfAuthStatus);
            _tmpAuthStatus = __dataProviderAuthStatus_Converter.fromString(_tmp_2);
            final String _tmpStatusString;
            if (_cursor.isNull(_cursorIndexOfStatusString)) {
              _tmpStatusString = null;
            } else {
              _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
            }
            final Date _tmpCreateDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = __converters.toDate(_tmp_3);
            final String _tmpFailureMessage;
            if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
              _tmpFailureMessage = null;
            } else {
              _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            }
            _item = new ProviderAuthLog(_tmpIdentifier,_tmpProviderId,_tmpUserId,_tmpAuthStatus,_tmpStatusString,_tmpCreateDate,_tmpFailureMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement only when this Callable is garbage-collected, after nothing
      // else refers to it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same filter and oldest-first order as findByUserId, but delivered as a Flow that re-queries on
   * each change to the table. Collectors get the list without blocking their thread.
   */
  @Override
  public Flow<List<ProviderAuthLog>> observeByUserId(final Identifier<User> userIdentifier) {
    final String _sql = "SELECT * FROM provider_auth_log WHERE user_id is ? ORDER BY create_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The Flow tracks only provider_auth_log, so changes to other tables do not cause a new
    // emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"provider_auth_log"}, new Callable<List<ProviderAuthLog>>() {
      @Override
      public List<ProviderAuthLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAuthStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_status");
          final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status_string");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final List<ProviderAuthLog> _result = new ArrayList<ProviderAuthLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProviderAuthLog _item;
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            final DataProviderAuthStatus _tmpAuthStatus;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfAuthStatus);
            _tmpAuthStatus = __dataProviderAuthStatus_Converter.fromString(_tmp_3);
            final String _tmpStatusString;
            if (_cursor.isNull(_cursorIndexOfStatusString)) {
              _tmpStatusString = null;
            } else {
              _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
            }
            final Date _tmpCreateDate;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = __converters.toDate(_tmp_4);
            final String _tmpFailureMessage;
            if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
              _tmpFailureMessage = null;
            } else {
              _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            }
            _item = new ProviderAuthLog(_tmpIdentifier,_tmpProviderId,_tmpUserId,_tmpAuthStatus,_tmpStatusString,_tmpCreateDate,_tmpFailureMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Logs for one user with one auth status, oldest first, re-emitted on each change to the table.
   * The user filter uses `is ?`, but the status filter uses `= ?`, so a null authStatusString
   * binds NULL and each emission is an empty list.
   */
  @Override
  public Flow<List<ProviderAuthLog>> observeByUserIdAndAuthStatus(
      final Identifier<User> userIdentifier, final String authStatusString) {
    final String _sql = "SELECT * FROM provider_auth_log WHERE user_id is ? AND auth_status = ? ORDER BY create_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Arguments are positional, 1 for the user and 2 for the status, and _argIndex is set
    // explicitly before each bind.
    _argIndex = 2;
    if (authStatusString == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The string is bound as given, without going through the status converter. It matches only
      // rows whose stored text is identical, such as the value toStoredName wrote for that status.
      _statement.bindString(_argIndex, authStatusString);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[]{"provider_auth_log"}, new Callable<List<ProviderAuthLog>>() {
      @Override
      public List<ProviderAuthLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAuthStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_status");
          final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status_string");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final List<ProviderAuthLog> _result = new ArrayList<ProviderAuthLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProviderAuthLog _item;
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            final DataProviderAuthStatus _tmpAuthStatus;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfAuthStatus);
            _tmpAuthStatus = __dataProviderAuthStatus_Converter.fromString(_tmp_3);
            final String _tmpStatusString;
            if (_cursor.isNull(_cursorIndexOfStatusString)) {
              _tmpStatusString = null;
            } else {
              _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
            }
            final Date _tmpCreateDate;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = __converters.toDate(_tmp_4);
            final String _tmpFailureMessage;
            if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
              _tmpFailureMessage = null;
            } else {
              _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            }
            _item = new ProviderAuthLog(_tmpIdentifier,_tmpProviderId,_tmpUserId,_tmpAuthStatus,_tmpStatusString,_tmpCreateDate,_tmpFailureMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Suspending lookup of the newest log for one provider, user and status string, or null when
   * none exists. All three filters use `= ?`, so a null argument binds NULL, matches no row, and
   * the call resumes with null.
   */
  @Override
  public Object findLatestByProviderUserStatus(final Identifier<DataProvider> providerIdentifier,
      final Identifier<User> userIdentifier, final String statusString,
      Continuation<? super ProviderAuthLog> $completion) {
    // DESC with LIMIT 1 keeps only the largest create_date; for example, stored values 100, 300,
    // 200 yield the 300 row. If several rows share that top value, the SQL gives no rule for which
    // one is returned.
    final String _sql = "SELECT * FROM provider_auth_log WHERE provider_id = ? AND user_id = ? AND status_string = ? ORDER BY create_date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __dataProviderIdentifierConverter.serializeIdentifier(providerIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    if (statusString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, statusString);
    }
    // The false flag runs the query away from the caller's thread without a transaction; the
    // suspension then resumes with the mapped row or null.
    return CoroutinesRoom.execute(__db, false, new Callable<ProviderAuthLog>() {
      @Override
      public ProviderAuthLog call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfAuthStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_status");
          final int _cursorIndexOfStatusString = CursorUtil.getColumnIndexOrThrow(_cursor, "status_string");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
          final ProviderAuthLog _result;
          // moveToFirst returns false on an empty result, which leads to the null branch.
          if(_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier<User> _tmpUserId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_3);
            final DataProviderAuthStatus _tmpAuthStatus;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfAuthStatus);
            _tmpAuthStatus = __dataProviderAuthStatus_Converter.fromString(_tmp_4);
            final String _tmpStatusString;
            if (_cursor.isNull(_cursorIndexOfStatusString)) {
              _tmpStatusString = null;
            } else {
              _tmpStatusString = _cursor.getString(_cursorIndexOfStatusString);
            }
            final Date _tmpCreateDate;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = __converters.toDate(_tmp_5);
            final String _tmpFailureMessage;
            if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
              _tmpFailureMessage = null;
            } else {
              _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
            }
            _result = new ProviderAuthLog(_tmpIdentifier,_tmpProviderId,_tmpUserId,_tmpAuthStatus,_tmpStatusString,_tmpCreateDate,_tmpFailureMessage);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike the Flow methods, the statement is released here because this Callable runs
          // only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
