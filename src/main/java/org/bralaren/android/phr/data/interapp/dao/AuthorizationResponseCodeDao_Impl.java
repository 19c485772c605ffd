/*
 * Stores and reads authorization response code rows in authorization_response_code_table through
 * Room, running each call as a suspending operation via CoroutinesRoom.execute. Identifier, date
 * and state fields pass through the converter fields in both directions, so a value written by
 * insertCode comes back from findByIdentifier through the matching deserialize or toX method. The
 * constructor builds the insertion adapter and the shared UPDATE statement once, and every later
 * call reuses them. Both write methods wrap their statement in a transaction that commits only
 * when setTransactionSuccessful is reached.
 */
package org.bralaren.android.phr.data.interapp.dao;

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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.AuthorizationConsentIdentifierConverter;
import org.bralaren.android.phr.data.AuthorizationLaunchRequestIdentifierConverter;
import org.bralaren.android.phr.data.AuthorizationResponseCodeIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent;
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest;
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode;
import org.bralaren.android.phr.data.user.User;

/**
 * Room implementation of AuthorizationResponseCodeDao, written by hand in the form of the other
 * DAO implementations. Each AuthorizationResponseCode field is one column of
 * authorization_response_code_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthorizationResponseCodeDao_Impl implements AuthorizationResponseCodeDao {
  // Every query and transaction here runs against this database, and the constructor passes it to
  // the insertion adapter and shared statement so they prepare statements on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuthorizationResponseCode> __insertionAdapterOfAuthorizationResponseCode;

  // There is one converter instance per column type, and each one is used both to write and to
  // read its column, so serialize and deserialize must stay inverses for rows to round-trip.
  private final AuthorizationResponseCodeIdentifierConverter __authorizationResponseCodeIdentifierConverter = new AuthorizationResponseCodeIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  private final AuthorizationLaunchRequestIdentifierConverter __authorizationLaunchRequestIdentifierConverter = new AuthorizationLaunchRequestIdentifierConverter();

  private final AuthorizationConsentIdentifierConverter __authorizationConsentIdentifierConverter = new AuthorizationConsentIdentifierConverter();

  private final Converters __converters = new Converters();

  // Maps State to and from the text in the state column, and is used alike by the insertion
  // adapter, updateState and findByIdentifier.
  private final AuthorizationResponseCode.State.Converter __stateConverter = new AuthorizationResponseCode.State.Converter();

  // This one UPDATE statement is shared by all updateState calls, and each acquire must be paired
  // with a release so the next call can take it again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  public AuthorizationResponseCodeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuthorizationResponseCode = new EntityInsertionAdapter<AuthorizationResponseCode>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes 1 to 8 that bind fills, so adding a
        // column means changing this list, the placeholders and every index below. OR ABORT makes
        // a constraint conflict fail the insert instead of replacing the existing row.
        return "INSERT OR ABORT INTO `authorization_response_code_table` (`identifier`,`app_id`,`user_id`,`read_data_group_id`,`auth_launch_request_identifier`,`auth_consent_identifier`,`expiration`,`state`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthorizationResponseCode value) {
        // Each nullable column is converted first and bound as NULL when the converter returns
        // null, which keeps index and column in step.
        final String _tmp = __authorizationResponseCodeIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // appId is bound directly with no null branch, so the AuthorizationResponseCode must carry
        // a non-null appId.
        stmt.bindString(2, value.getAppId());
        final String _tmp_1 = __userIdentifierConverter.serializeIdentifier(value.getUserIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2 = __readDataGroupIdentifierConverter.serializeIdentifier(value.getReadDataGroupIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3 = __authorizationLaunchRequestIdentifierConverter.serializeIdentifier(value.getAuthorizationLaunchRequestIdentifier());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4 = __authorizationConsentIdentifierConverter.serializeIdentifier(value.getAuthorizationConsentIdentifier());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        // Expiration is stored as the Long from dateToLong and is read back with getLong and
        // toDate.
        final Long _tmp_5 = __converters.dateToLong(value.getExpiration());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        final String _tmp_6 = __stateConverter.fromState(value.getState());
        if (_tmp_6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_6);
        }
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This uses = rather than IS, so an identifier that serializes to null matches no row and
        // updateState resolves to 0.
        final String _query = "UPDATE authorization_response_code_table SET state = ? WHERE identifier = ? ";
        return _query;
      }
    };
  }

  @Override
  public Object insertCode(final AuthorizationResponseCode code,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, as on an OR ABORT conflict, setTransactionSuccessful is skipped and
        // endTransaction in the finally block rolls the write back before the exception reaches
        // the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAuthorizationResponseCode.insert(code);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateState(final Identifier<AuthorizationResponseCode> identifier,
      final AuthorizationResponseCode.State state, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Arguments are bound onto the shared statement before the transaction opens, and the
        // release in the finally block hands it back even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
        int _argIndex = 1;
        // Argument 1 is the new state for SET and argument 2 is the identifier for WHERE, matching
        // the order of the ? marks in the query.
        final String _tmp = __stateConverter.fromState(state);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        final String _tmp_1 = __authorizationResponseCodeIdentifierConverter.serializeIdentifier(identifier);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete gives the number of rows whose identifier matched, for example 0
          // when no row has that identifier.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateState.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findByIdentifier(final Identifier<AuthorizationResponseCode> identifier,
      final Continuation<? super AuthorizationResponseCode> continuation) {
    // IS lets a null identifier match a row whose identifier column is NULL, unlike the = in the
    // UPDATE, and LIMIT 1 keeps at most one row.
    final String _sql = "SELECT * FROM authorization_response_code_table WHERE identifier is ? LIMIT 1";
    // The argument is bound now, on the calling thread, before the query runs in the callable, and
    // the statement is released only after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __authorizationResponseCodeIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // false means no transaction is opened for this read, and the cancellation signal lets a
    // cancelled coroutine stop the running query.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<AuthorizationResponseCode>() {
      @Override
      public AuthorizationResponseCode call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name before the row is read, and a missing column
          // throws instead of reading the wrong one.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
          final int _cursorIndexOfAuthLaunchRequestIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_launch_request_identifier");
          final int _cursorIndexOfAuthConsentIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifier");
          final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final AuthorizationResponseCode _result;
          // moveToFirst is false when no row matched, and the method then resolves to null rather
          // than throwing.
          if (_cursor.moveToFirst()) {
            final Identifier<AuthorizationResponseCode> _tmpIdentifier = __authorizationResponseCodeIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfIdentifier) ? null : _cursor.getString(_cursorIndexOfIdentifier));
            // app_id is read without an isNull check, to match the non-null bind on insert.
            final String _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final Identifier<User> _tmpUserIdentifier = __userIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfUserIdentifier) ? null : _cursor.getString(_cursorIndexOfUserIdentifier));
            final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier = __readDataGroupIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfReadDataGroupIdentifier) ? null : _cursor.getString(_cursorIndexOfReadDataGroupIdentifier));
            final Identifier<AuthorizationLaunchRequest> _tmpAuthLaunchRequestIdentifier = __authorizationLaunchRequestIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfAuthLaunchRequestIdentifier) ? null : _cursor.getString(_cursorIndexOfAuthLaunchRequestIdentifier));
            final Identifier<AuthorizationConsent> _tmpAuthConsentIdentifier = __authorizationConsentIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfAuthConsentIdentifier) ? null : _cursor.getString(_cursorIndexOfAuthConsentIdentifier));
            final Date _tmpExpiration = __converters.toDate(_cursor.isNull(_cursorIndexOfExpiration) ? null : _cursor.getLong(_cursorIndexOfExpiration));
            final AuthorizationResponseCode.State _tmpState = __stateConverter.toState(_cursor.isNull(_cursorIndexOfState) ? null : _cursor.getString(_cursorIndexOfState));
            // The arguments follow the model's constructor order, so a change to that constructor
            // must be mirrored here.
            _result = new AuthorizationResponseCode(_tmpIdentifier, _tmpAppId, _tmpUserIdentifier, _tmpReadDataGroupIdentifier, _tmpAuthLaunchRequestIdentifier, _tmpAuthConsentIdentifier, _tmpExpiration, _tmpState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
