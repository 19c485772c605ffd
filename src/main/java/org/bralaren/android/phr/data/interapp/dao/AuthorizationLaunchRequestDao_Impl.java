/*
 * Stores, updates and reads AuthorizationLaunchRequest rows through Room, and every method
 * suspends via CoroutinesRoom.execute. insertRequest writes all fourteen columns, updateState
 * rewrites only the state of the row matched by identifier, and findByIdentifier maps one matching
 * row back to the model. The converter fields are shared by the write and read paths, so each
 * value bound on insert must turn back into the same value through the matching read converter.
 * updateState and findByIdentifier only find a row whose serialized identifier was stored earlier
 * by insertRequest.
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

import org.bralaren.android.common.interapp.scope.ScopeRequest;
import org.bralaren.android.phr.data.AuthorizationLaunchRequestIdentifierConverter;
import org.bralaren.android.phr.data.ConnectionIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation;
import org.bralaren.android.phr.data.interapp.models.Connection;

/**
 * Room implementation of AuthorizationLaunchRequestDao, written by hand in the form of the other
 * DAO implementations. Each AuthorizationLaunchRequest field is one column of
 * authorization_launch_request_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthorizationLaunchRequestDao_Impl implements AuthorizationLaunchRequestDao {
  // The database that runs all three statements and owns their transactions.
  private final RoomDatabase __db;

  // INSERT OR ABORT makes SQLite abort the statement on a constraint conflict, such as a repeated
  // key, so the insert throws instead of replacing a row.
  private final EntityInsertionAdapter<AuthorizationLaunchRequest> __insertionAdapterOfAuthorizationLaunchRequest;

  // One converter serializes the identifier for the insert, the update's WHERE and the lookup. Its
  // output must be the same each time, or lookups miss stored rows.
  private final AuthorizationLaunchRequestIdentifierConverter __authorizationLaunchRequestIdentifierConverter = new AuthorizationLaunchRequestIdentifierConverter();

  // Turns the scope request, the client validation and the expiration date into column values and
  // back.
  private final Converters __converters = new Converters();

  private final ConnectionIdentifierConverter __connectionIdentifierConverter = new ConnectionIdentifierConverter();

  // Used on insert and in updateState to write the state as text, and in findByIdentifier to read
  // it back.
  private final AuthorizationLaunchRequest.State.Converter __stateConverter = new AuthorizationLaunchRequest.State.Converter();

  // One compiled UPDATE shared across updateState calls: acquire hands it out and release returns
  // it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  public AuthorizationLaunchRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuthorizationLaunchRequest = new EntityInsertionAdapter<AuthorizationLaunchRequest>(__db) {
      @Override
      public String createQuery() {
        // The column order sets the bind indexes 1 to 14 used in bind below.
        return "INSERT OR ABORT INTO `authorization_launch_request_table` (`identifier`,`app_id`,`redirect_uri`,`requested_scope`,`client_application_validation`,`authorization_usage_description`,`code_challenge`,`code_challenge_method`,`connection_public_signing_key`,`connection_public_encryption_key`,`read_data_group_public_key`,`expiration`,`connection_id`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthorizationLaunchRequest value) {
        final String _tmp = __authorizationLaunchRequestIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindString(2, value.getAppId());
        stmt.bindString(3, value.getRedirectUri());
        final String _tmp_1 = __converters.scopeRequestToString(value.getRequestedScope());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __converters.validationToString(value.getClientApplicationValidation());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        stmt.bindString(6, value.getAuthorizationUsageDescription());
        stmt.bindString(7, value.getCodeChallenge());
        stmt.bindString(8, value.getCodeChallengeMethod());
        // The three keyset byte arrays are stored as raw blobs in columns 9 to 11, with no
        // conversion.
        stmt.bindBlob(9, value.getConnectionPublicSigningKeysetHandleBytes());
        stmt.bindBlob(10, value.getConnectionPublicEncryptionKeysetHandleBytes());
        stmt.bindBlob(11, value.getReadDataGroupKeysetHandleBytes());
        // A null date converts to null and is stored as SQL NULL, so an absent expiration can be
        // read back as null.
        final Long _tmp_3 = __converters.dateToLong(value.getExpiration());
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        final String _tmp_4 = __connectionIdentifierConverter.serializeIdentifier(value.getConnectionId());
        if (_tmp_4 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_4);
        }
        final String _tmp_5 = __stateConverter.fromState(value.getState());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE authorization_launch_request_table SET state = ? WHERE identifier = ? ";
        return _query;
      }
    };
  }

  @Override
  public Object insertRequest(final AuthorizationLaunchRequest request,
      final Continuation<? super Unit> continuation) {
    // Passing true runs the callable as a transaction. If insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the insert back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAuthorizationLaunchRequest.insert(request);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateState(final Identifier<AuthorizationLaunchRequest> identifier,
      final AuthorizationLaunchRequest.State state, final Continuation<? super Integer> continuation) {
    // The result is the number of rows changed: 0 when no row has the identifier.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Binding happens before the transaction opens. The statement is released in finally,
        // after endTransaction, so it can be reused even after a failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
        int _argIndex = 1;
        // A state that converts to null binds NULL, which sets the column to NULL.
        final String _tmp = __stateConverter.fromState(state);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        // WHERE uses =, so an identifier that serializes to null matches no row and the update
        // returns 0.
        final String _tmp_1 = __authorizationLaunchRequestIdentifierConverter.serializeIdentifier(identifier);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        __db.beginTransaction();
        try {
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
  public Object findByIdentifier(final Identifier<AuthorizationLaunchRequest> identifier,
      final Continuation<? super AuthorizationLaunchRequest> continuation) {
    // Unlike the update, is matches NULL too, so a null serialized identifier finds a row whose
    // identifier is NULL. LIMIT 1 keeps at most one row.
    final String _sql = "SELECT * FROM authorization_launch_request_table WHERE identifier is ? LIMIT 1";
    // The query is acquired and bound outside the callable, and released in the callable's finally
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __authorizationLaunchRequestIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Passing false runs the read outside a transaction. The cancellation signal lets cancelling
    // the coroutine stop the query.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<AuthorizationLaunchRequest>() {
      @Override
      public AuthorizationLaunchRequest call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter. A missing
          // column throws here, before any row is read.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfRedirectUri = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_uri");
          final int _cursorIndexOfRequestedScope = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_scope");
          final int _cursorIndexOfClientApplicationValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_validation");
          final int _cursorIndexOfAuthorizationUsageDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "authorization_usage_description");
          final int _cursorIndexOfCodeChallenge = CursorUtil.getColumnIndexOrThrow(_cursor, "code_challenge");
          final int _cursorIndexOfCodeChallengeMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "code_challenge_method");
          final int _cursorIndexOfConnectionPublicSigningKey = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_public_signing_key");
          final int _cursorIndexOfConnectionPublicEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_public_encryption_key");
          final int _cursorIndexOfReadDataGroupPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_public_key");
          final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
          final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final AuthorizationLaunchRequest _result;
          // With no matching row, moveToFirst is false and the method yields null.
          if (_cursor.moveToFirst()) {
            // Nullable columns are checked with isNull first, so each converter receives null
            // rather than a read of a NULL cell.
            final Identifier<AuthorizationLaunchRequest> _tmpIdentifier = __authorizationLaunchRequestIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfIdentifier) ? null : _cursor.getString(_cursorIndexOfIdentifier));
            final String _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final String _tmpRedirectUri = _cursor.getString(_cursorIndexOfRedirectUri);
            final ScopeRequest _tmpRequestedScope = __converters.toScopeRequest(_cursor.isNull(_cursorIndexOfRequestedScope) ? null : _cursor.getString(_cursorIndexOfRequestedScope));
            final ClientApplicationValidation _tmpClientApplicationValidation = __converters.toValidation(_cursor.isNull(_cursorIndexOfClientApplicationValidation) ? null : _cursor.getString(_cursorIndexOfClientApplicationValidation));
            final String _tmpAuthorizationUsageDescription = _cursor.getString(_cursorIndexOfAuthorizationUsageDescription);
            final String _tmpCodeChallenge = _cursor.getString(_cursorIndexOfCodeChallenge);
            final String _tmpCodeChallengeMethod = _cursor.getString(_cursorIndexOfCodeChallengeMethod);
            final byte[] _tmpConnectionPublicSigningKey = _cursor.getBlob(_cursorIndexOfConnectionPublicSigningKey);
            final byte[] _tmpConnectionPublicEncryptionKey = _cursor.getBlob(_cursorIndexOfConnectionPublicEncryptionKey);
            final byte[] _tmpReadDataGroupPublicKey = _cursor.getBlob(_cursorIndexOfReadDataGroupPublicKey);
            final Date _tmpExpiration = __converters.toDate(_cursor.isNull(_cursorIndexOfExpiration) ? null : _cursor.getLong(_cursorIndexOfExpiration));
            final Identifier<Connection> _tmpConnectionId = __connectionIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfConnectionId) ? null : _cursor.getString(_cursorIndexOfConnectionId));
            final AuthorizationLaunchRequest.State _tmpState = __stateConverter.toState(_cursor.isNull(_cursorIndexOfState) ? null : _cursor.getString(_cursorIndexOfState));
            // The arguments follow the model's constructor order, which matches the column order
            // used for insert.
            _result = new AuthorizationLaunchRequest(_tmpIdentifier, _tmpAppId, _tmpRedirectUri, _tmpRequestedScope, _tmpClientApplicationValidation, _tmpAuthorizationUsageDescription, _tmpCodeChallenge, _tmpCodeChallengeMethod, _tmpConnectionPublicSigningKey, _tmpConnectionPublicEncryptionKey, _tmpReadDataGroupPublicKey, _tmpExpiration, _tmpConnectionId, _tmpState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even when a converter throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
