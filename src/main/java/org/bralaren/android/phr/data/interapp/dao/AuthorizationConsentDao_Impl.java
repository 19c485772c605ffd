/*
 * Stores and reads AuthorizationConsent rows in authorization_consent_table through Room. On
 * write, every entity field is turned into a text or integer column by the converter instances,
 * and on read it is turned back. Each one-shot method binds its arguments, then hands a Callable
 * to CoroutinesRoom.execute, so the work runs as a suspending call whose result reaches the caller
 * through the Continuation. The two observe methods instead return a Flow that re-runs the same
 * query whenever the table changes. Row-to-entity mapping is repeated inline in five query
 * methods, so a column change must be made in all five blocks and in the insert binding.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.common.interapp.UserAuthorizationResponse;
import org.bralaren.android.common.interapp.scope.ScopeRequest;
import org.bralaren.android.phr.data.AuthorizationConsentIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation;
import org.bralaren.android.phr.data.interapp.models.DataSharingMode;
import org.bralaren.android.phr.data.user.User;

/**
 * The "unchecked" warning comes from the raw Set that holds the approved record ids read back from
 * the table before they are passed to the AuthorizationConsent constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthorizationConsentDao_Impl implements AuthorizationConsentDao {
  // The database every method queries and opens transactions on. Its table-change tracking drives
  // the two Flows, and it owns the pooled statements used below.
  private final RoomDatabase __db;

  // Turns a consent Identifier into the string kept in the identifier column, and back again.
  // Insert, delete and both identifier lookups use this same instance, so the stored text and a
  // bound argument for the same identifier compare equal.
  private final AuthorizationConsentIdentifierConverter __authorizationConsentIdentifierConverter = new AuthorizationConsentIdentifierConverter();

  // Serializes user identifiers for the user_id column, both when rows are inserted and when
  // filter arguments are bound. A filter therefore matches only if it yields exactly the text
  // written at insert time.
  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  // Packs the whole set of approved record ids into the single approved_record_ids text column and
  // unpacks it on read, so each consent's approvals live in one cell rather than in separate rows.
  private final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter();

  // Maps the user's response to and from the user_response column.
  private final UserAuthorizationResponse.Converter __userResponseConverter = new UserAuthorizationResponse.Converter();

  // Shared converters for the scope request, the sharing mode, the client validation, and the
  // create date, which is stored as a Long.
  private final Converters __converters = new Converters();

  // Maps the consent Initiator to and from the initiator column.
  private final AuthorizationConsent.Initiator.Converter __initiatorConverter = new AuthorizationConsent.Initiator.Converter();

  // Holds the INSERT text and the binding logic that insertConsent runs. It is built in the
  // constructor because it needs the database.
  private final EntityInsertionAdapter<AuthorizationConsent> __insertionAdapterOfAuthorizationConsent;

  // Pooled DELETE statement. Each caller must acquire it and release it afterwards so that later
  // calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdentifier;

  // Wires the database into the insertion adapter and the delete statement. Every DAO method
  // relies on these two objects and on the converter fields already being set.
  public AuthorizationConsentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuthorizationConsent = new EntityInsertionAdapter<AuthorizationConsent>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that breaks a unique or primary key constraint replaces
        // the existing row instead of raising an error, so inserting a consent again with the same
        // key overwrites it. The column order here fixes placeholder positions 1 to 10, which bind
        // below relies on.
        return "INSERT OR REPLACE INTO `authorization_consent_table` (`identifier`,`app_id`,`user_id`,`approved_record_ids`,`user_response`,`scope_request`,`data_sharing_mode`,`client_application_validation`,`initiator`,`create_date`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthorizationConsent value) {
        final String _tmp = __authorizationConsentIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // appId is already a String, so it is bound directly without a converter.
        if (value.getAppId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppId());
        }
        final String _tmp_1 = __userIdentifierConverter.serializeIdentifier(value.getUserIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // The whole approved-record set goes into parameter 4 as one string.
        final String _tmp_2 = __recordIdentifierConverter.serializeSet(value.getApprovedRecordIds());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3 = __userResponseConverter.fromUserResponse(value.getUserResponse());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4 = __converters.scopeRequestToString(value.getScopeRequest());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        final String _tmp_5 = __converters.sharingModeToString(value.getDataSharingMode());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_5);
        }
        final String _tmp_6 = __converters.validationToString(value.getClientApplicationValidation());
        if (_tmp_6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_6);
        }
        final String _tmp_7 = __initiatorConverter.fromInitiator(value.getInitiator());
        if (_tmp_7 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_7);
        }
        // The date is the only value bound as an integer. A null Long from dateToLong stores NULL,
        // which the readers below test with isNull before converting back.
        final Long _tmp_8 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_8 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_8);
        }
      }
    };
    // Uses "is ?" rather than "=", so when the identifier serializes to null the statement matches
    // rows whose identifier is NULL. With "=", a NULL argument would match nothing.
    this.__preparedStmtOfDeleteByIdentifier = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM authorization_consent_table WHERE identifier is ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertConsent(final AuthorizationConsent authorizationConsent,
      final Continuation<? super Unit> continuation) {
    // Passing true makes CoroutinesRoom run the Callable inside a transaction. The returned Object
    // is either Unit or the coroutine suspension marker, following Kotlin's calling convention for
    // suspend functions as seen from Java.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The begin, mark-successful, end sequence means that if insert throws,
        // setTransactionSuccessful is skipped. endTransaction then rolls the insert back, and the
        // exception reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAuthorizationConsent.insert(authorizationConsent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByIdentifier(final Identifier<AuthorizationConsent> identifier,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction begins. It is released
        // in the finally after endTransaction, so it returns to the pool whether
        // executeUpdateDelete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdentifier.acquire();
        int _argIndex = 1;
        final String _tmp = __authorizationConsentIdentifierConverter.serializeIdentifier(identifier);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded, so deleting an identifier that is not stored
          // completes normally and changes nothing.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByIdentifier.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findByIdentifier(final Identifier<AuthorizationConsent> identifier,
      final Continuation<? super AuthorizationConsent> continuation) {
    // Uses "=" unlike the delete, so an identifier that serializes to null matches no row and the
    // call returns null. LIMIT 1 caps the result at one row even if several rows share the
    // identifier.
    final String _sql = "SELECT * FROM authorization_consent_table WHERE identifier = ? LIMIT 1";
    // Takes a query object with one argument slot from Room's pool. It is bound here, before the
    // Callable runs, and released in the Callable's finally once the row has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The identifier is serialized when the method is called, not when the query later executes.
    final String _tmp = __authorizationConsentIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // false means the read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<AuthorizationConsent>() {
      @Override
      public AuthorizationConsent call() throws Exception {
        // The false argument tells DBUtil not to copy the cursor into memory first, and null means
        // no cancellation signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read.
          // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one of these
          // columns, so a renamed column fails here instead of reading the wrong data.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfApprovedRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_record_ids");
          final int _cursorIndexOfUserResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "user_response");
          final int _cursorIndexOfScopeRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_request");
          final int _cursorIndexOfDataSharingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sharing_mode");
          final int _cursorIndexOfClientApplicationValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_validation");
          final int _cursorIndexOfInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "initiator");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final AuthorizationConsent _result;
          // moveToFirst returns false on an empty result, which is how an unknown identifier turns
          // into a null return value.
          if (_cursor.moveToFirst()) {
            final Identifier<AuthorizationConsent> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __authorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            // deserializeSet's result is held as a raw Set, so the approved ids are passed on
            // without a type check.
            final Set _tmpApprovedRecordIds;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfApprovedRecordIds);
            _tmpApprovedRecordIds = __recordIdentifierConverter.deserializeSet(_tmp_3);
            final UserAuthorizationResponse _tmpUserResponse;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserResponse);
            _tmpUserResponse = __userResponseConverter.toUserResponse(_tmp_4);
            final ScopeRequest _tmpScopeRequest;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfScopeRequest);
            _tmpScopeRequest = __converters.toScopeRequest(_tmp_5);
            final DataSharingMode _tmpDataSharingMode;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfDataSharingMode);
            _tmpDataSharingMode = __converters.toSharingMode(_tmp_6);
            final ClientApplicationValidation _tmpClientApplicationValidation;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfClientApplicationValidation);
            _tmpClientApplicationValidation = __converters.toValidation(_tmp_7);
            final AuthorizationConsent.Initiator _tmpInitiator;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfInitiator);
            _tmpInitiator = __initiatorConverter.toInitiator(_tmp_8);
            final Long _tmp_9;
            // getLong cannot return null, so without this isNull test a missing create_date would
            // reach toDate as a number instead of null.
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmpCreateDate;
            _tmpCreateDate = __converters.toDate(_tmp_9);
            // Argument order follows the AuthorizationConsent constructor and mirrors the column
            // order used by the insert.
            _result = new AuthorizationConsent(_tmpIdentifier,_tmpAppId,_tmpUserId,_tmpApprovedRecordIds,_tmpUserResponse,_tmpScopeRequest,_tmpDataSharingMode,_tmpClientApplicationValidation,_tmpInitiator,_tmpCreateDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released in finally, so both are freed even
          // if a converter throws while mapping the row.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByIdentifiers(final Set<Identifier<AuthorizationConsent>> identifier,
      final Continuation<? super List<AuthorizationConsent>> continuation) {
    // The SQL is built at call time because the IN list needs one placeholder per identifier. For
    // a set of three identifiers the text becomes "SELECT * FROM authorization_consent_table WHERE
    // identifier in (?,?,?) ORDER BY create_date ASC" with three arguments. An empty set appends
    // no placeholders and binds nothing.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM authorization_consent_table WHERE identifier in (");
    final int _inputSize = identifier.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows come back in ascending create_date order. SQLite sorts NULL dates before all others,
    // and rows with equal dates have no defined order between them.
    _stringBuilder.append(") ORDER BY create_date ASC");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the argument count equals the set size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in the set's iteration order, starting at index 1. That order does not
    // affect the result, which is sorted by create_date, and an identifier with no stored row
    // simply adds nothing.
    for (Identifier<AuthorizationConsent> _item : identifier) {
      final String _tmp = __authorizationConsentIdentifierConverter.serializeIdentifier(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AuthorizationConsent>>() {
      @Override
      public List<AuthorizationConsent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfApprovedRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_record_ids");
          final int _cursorIndexOfUserResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "user_response");
          final int _cursorIndexOfScopeRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_request");
          final int _cursorIndexOfDataSharingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sharing_mode");
          final int _cursorIndexOfClientApplicationValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_validation");
          final int _cursorIndexOfInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "initiator");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          // getCount presizes the list. moveToNext on a fresh cursor moves to the first row, so
          // the loop visits each row once.
          final List<AuthorizationConsent> _result = new ArrayList<AuthorizationConsent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AuthorizationConsent _item_1;
            final Identifier<AuthorizationConsent> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __authorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Set _tmpApprovedRecordIds;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfApprovedRecordIds);
            _tmpApprovedRecordIds = __recordIdentifierConverter.deserializeSet(_tmp_3);
            final UserAuthorizationResponse _tmpUserResponse;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserResponse);
            _tmpUserResponse = __userResponseConverter.toUserResponse(_tmp_4);
            final ScopeRequest _tmpScopeRequest;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfScopeRequest);
            _tmpScopeRequest = __converters.toScopeRequest(_tmp_5);
            final DataSharingMode _tmpDataSharingMode;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfDataSharingMode);
            _tmpDataSharingMode = __converters.toSharingMode(_tmp_6);
            final ClientApplicationValidation _tmpClientApplicationValidation;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfClientApplicationValidation);
            _tmpClientApplicationValidation = __converters.toValidation(_tmp_7);
            final AuthorizationConsent.Initiator _tmpInitiator;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfInitiator);
            _tmpInitiator = __initiatorConverter.toInitiator(_tmp_8);
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmpCreateDate;
            _tmpCreateDate = __converters.toDate(_tmp_9);
            _item_1 = new AuthorizationConsent(_tmpIdentifier,_tmpAppId,_tmpUserId,_tmpApprovedRecordIds,_tmpUserResponse,_tmpScopeRequest,_tmpDataSharingMode,_tmpClientApplicationValidation,_tmpInitiator,_tmpCreateDate);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByAppAndUser(final String appId, final Identifier<User> userId,
      final Continuation<? super List<AuthorizationConsent>> continuation) {
    // "is ?" on both columns lets a null appId, or a user id that serializes to null, match stored
    // NULLs, unlike the "=" in findByIdentifier. For example, appId null and a stored app_id of
    // NULL do match here.
    final String _sql = "SELECT * FROM authorization_consent_table WHERE app_id is ? AND user_id is ? ORDER BY create_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // The index is set to 2 for user_id, the second placeholder in the SQL text. Arguments must
    // follow the order the placeholders appear in: app first, then user.
    _argIndex = 2;
    final String _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<AuthorizationConsent>>() {
      @Override
      public List<AuthorizationConsent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfApprovedRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_record_ids");
          final int _cursorIndexOfUserResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "user_response");
          final int _cursorIndexOfScopeRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_request");
          final int _cursorIndexOfDataSharingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sharing_mode");
          final int _cursorIndexOfClientApplicationValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_validation");
          final int _cursorIndexOfInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "initiator");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final List<AuthorizationConsent> _result = new ArrayList<AuthorizationConsent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AuthorizationConsent _item;
            final Identifier<AuthorizationConsent> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __authorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Set _tmpApprovedRecordIds;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfApprovedRecordIds);
            _tmpApprovedRecordIds = __recordIdentifierConverter.deserializeSet(_tmp_3);
            final UserAuthorizationResponse _tmpUserResponse;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserResponse);
            _tmpUserResponse = __userResponseConverter.toUserResponse(_tmp_4);
            final ScopeRequest _tmpScopeRequest;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfScopeRequest);
            _tmpScopeRequest = __converters.toScopeRequest(_tmp_5);
            final DataSharingMode _tmpDataSharingMode;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfDataSharingMode);
            _tmpDataSharingMode = __converters.toSharingMode(_tmp_6);
            final ClientApplicationValidation _tmpClientApplicationValidation;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfClientApplicationValidation);
            _tmpClientApplicationValidation = __converters.toValidation(_tmp_7);
            final AuthorizationConsent.Initiator _tmpInitiator;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfInitiator);
            _tmpInitiator = __initiatorConverter.toInitiator(_tmp_8);
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmpCreateDate;
            _tmpCreateDate = __converters.toDate(_tmp_9);
            _item = new AuthorizationConsent(_tmpIdentifier,_tmpAppId,_tmpUserId,_tmpApprovedRecordIds,_tmpUserResponse,_tmpScopeRequest,_tmpDataSharingMode,_tmpClientApplicationValidation,_tmpInitiator,_tmpCreateDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAppIds(final Continuation<? super List<String>> continuation) {
    // DISTINCT collapses repeated app ids, so an app with many consents appears once, and all NULL
    // app_id rows yield a single null entry. With no ORDER BY, the list order is whatever SQLite
    // returns.
    final String _sql = "SELECT DISTINCT app_id FROM authorization_consent_table";
    // The query has no arguments, so the pooled object is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // Only one column is selected, so index 0 reads app_id without a name lookup.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<AuthorizationConsent>> observeByUserAndApp(final Identifier<User> userId,
      final String appId) {
    // Same filter as findByAppAndUser, but the placeholders are in user-then-app order, so the
    // arguments are bound in that order too.
    final String _sql = "SELECT * FROM authorization_consent_table WHERE user_id is ? AND app_id is ? ORDER BY create_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // createFlow watches authorization_consent_table. The Callable runs when the Flow is collected
    // and again after each write that invalidates that table, and each run emits a fresh list.
    // false keeps each re-query outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"authorization_consent_table"}, new Callable<List<AuthorizationConsent>>() {
      @Override
      public List<AuthorizationConsent> call() throws Exception {
        // The same bound statement is executed again on every run, so each run gets a new cursor
        // but reuses the statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfApprovedRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_record_ids");
          final int _cursorIndexOfUserResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "user_response");
          final int _cursorIndexOfScopeRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_request");
          final int _cursorIndexOfDataSharingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sharing_mode");
          final int _cursorIndexOfClientApplicationValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_validation");
          final int _cursorIndexOfInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "initiator");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final List<AuthorizationConsent> _result = new ArrayList<AuthorizationConsent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AuthorizationConsent _item;
            final Identifier<AuthorizationConsent> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __authorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Set _tmpApprovedRecordIds;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfApprovedRecordIds);
            _tmpApprovedRecordIds = __recordIdentifierConverter.deserializeSet(_tmp_3);
            final UserAuthorizationResponse _tmpUserResponse;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserResponse);
            _tmpUserResponse = __userResponseConverter.toUserResponse(_tmp_4);
            final ScopeRequest _tmpScopeRequest;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfScopeRequest);
            _tmpScopeRequest = __converters.toScopeRequest(_tmp_5);
            final DataSharingMode _tmpDataSharingMode;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfDataSharingMode);
            _tmpDataSharingMode = __converters.toSharingMode(_tmp_6);
            final ClientApplicationValidation _tmpClientApplicationValidation;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfClientApplicationValidation);
            _tmpClientApplicationValidation = __converters.toValidation(_tmp_7);
            final AuthorizationConsent.Initiator _tmpInitiator;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfInitiator);
            _tmpInitiator = __initiatorConverter.toInitiator(_tmp_8);
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmpCreateDate;
            _tmpCreateDate = __converters.toDate(_tmp_9);
            _item = new AuthorizationConsent(_tmpIdentifier,_tmpAppId,_tmpUserId,_tmpApprovedRecordIds,_tmpUserResponse,_tmpScopeRequest,_tmpDataSharingMode,_tmpClientApplicationValidation,_tmpInitiator,_tmpCreateDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because releasing the statement would leave the next
          // re-query without its bound arguments.
          _cursor.close();
        }
      }

      // The statement goes back to the pool only when the garbage collector finalizes this
      // Callable, since the Flow may re-run the query for as long as it is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<AuthorizationConsent>> observeByUser(final Identifier<User> userId) {
    // Filters by user alone with "is ?", so all of a user's consents across every app come back in
    // create_date order. A user id that serializes to null matches rows whose user_id is NULL.
    final String _sql = "SELECT * FROM authorization_consent_table WHERE user_id is ? ORDER BY create_date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The Flow re-runs this query after any write to the table, including writes to other users'
    // rows, and emits the whole list again each time.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"authorization_consent_table"}, new Callable<List<AuthorizationConsent>>() {
      @Override
      public List<AuthorizationConsent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfApprovedRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "approved_record_ids");
          final int _cursorIndexOfUserResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "user_response");
          final int _cursorIndexOfScopeRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_request");
          final int _cursorIndexOfDataSharingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sharing_mode");
          final int _cursorIndexOfClientApplicationValidation = CursorUtil.getColumnIndexOrThrow(_cursor, "client_application_validation");
          final int _cursorIndexOfInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "initiator");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final List<AuthorizationConsent> _result = new ArrayList<AuthorizationConsent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AuthorizationConsent _item;
            final Identifier<AuthorizationConsent> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __authorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Set _tmpApprovedRecordIds;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfApprovedRecordIds);
            _tmpApprovedRecordIds = __recordIdentifierConverter.deserializeSet(_tmp_3);
            final UserAuthorizationResponse _tmpUserResponse;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserResponse);
            _tmpUserResponse = __userResponseConverter.toUserResponse(_tmp_4);
            final ScopeRequest _tmpScopeRequest;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfScopeRequest);
            _tmpScopeRequest = __converters.toScopeRequest(_tmp_5);
            final DataSharingMode _tmpDataSharingMode;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfDataSharingMode);
            _tmpDataSharingMode = __converters.toSharingMode(_tmp_6);
            final ClientApplicationValidation _tmpClientApplicationValidation;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfClientApplicationValidation);
            _tmpClientApplicationValidation = __converters.toValidation(_tmp_7);
            final AuthorizationConsent.Initiator _tmpInitiator;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfInitiator);
            _tmpInitiator = __initiatorConverter.toInitiator(_tmp_8);
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmpCreateDate;
            _tmpCreateDate = __converters.toDate(_tmp_9);
            _item = new AuthorizationConsent(_tmpIdentifier,_tmpAppId,_tmpUserId,_tmpApprovedRecordIds,_tmpUserResponse,_tmpScopeRequest,_tmpDataSharingMode,_tmpClientApplicationValidation,_tmpInitiator,_tmpCreateDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor on each run keeps at most one cursor open, while the statement
          // stays bound for later runs.
          _cursor.close();
        }
      }

      // Finalization is the only place where this Flow's statement is returned to the pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
