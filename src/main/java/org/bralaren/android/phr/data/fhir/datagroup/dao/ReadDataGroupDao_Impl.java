/*
 * Stores ReadDataGroup objects as rows of read_data_group_table in a Room database and rebuilds
 * them from those rows. Writes go through a sixteen-column insert or update binding, or through
 * two narrow statements that set the state or delete by identifier. Reads select whole rows and
 * rebuild each field with the same converter instances the writes used, so every stored text or
 * number must round-trip through one converter pair. Every method except getAllOrderedByDateAdded
 * takes a Continuation and runs its database work through CoroutinesRoom.execute, and the four
 * write methods open an explicit transaction. The state and delete statements and every read query
 * are acquired per call and released in finally blocks.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.user.User;

/**
 * Implements ReadDataGroupDao on the single RoomDatabase given to the constructor. Every statement
 * object is built once there and reused by the methods for the life of this instance, so instances
 * should not be shared across databases.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReadDataGroupDao_Impl implements ReadDataGroupDao {
  // The database that every statement and query runs against. It also supplies the
  // beginTransaction, setTransactionSuccessful and endTransaction calls that the write methods
  // wrap around their work.
  private final RoomDatabase __db;

  // Holds the INSERT for a whole ReadDataGroup and its sixteen bindings. It is private and used
  // only by insertDataGroup.
  private final EntityInsertionAdapter<ReadDataGroup> __insertionAdapterOfReadDataGroup;

  // Turns a group's Identifier into the string kept in the identifier column and back again. It is
  // used for inserts, updates, WHERE clauses and row reads, so a row written here is found again
  // only if equal identifiers serialize to the same string.
  private final ReadDataGroupIdentifierConverter readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  // Shared helper for the four Date columns (dateToLong and toDate) and for the record_types
  // column (recordTypesToString and toRecordTypes).
  private final Converters __converters = new Converters();

  // Serializes the owning user's Identifier for the user_id column and parses it back on reads.
  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  // Flattens the list of provider Identifiers into the single provider_ids string and splits it
  // back on reads.
  private final DataProviderIdentifierConverter dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  // Flattens the list of record Identifiers into the single record_ids string and splits it back
  // on reads.
  private final RecordIdentifierConverter recordIdentifierConverter = new RecordIdentifierConverter();

  // Maps ReadDataGroup.State to the text in the state column. Both the full-row bindings and
  // updateState use it, so the single-column update writes the same form a full insert would.
  private final ReadDataGroup.State.Converter stateConverter = new ReadDataGroup.State.Converter();

  // Holds the UPDATE that rewrites every column of the row matching the group's identifier. It is
  // private and used only by updateDataGroup.
  private final EntityDeletionOrUpdateAdapter<ReadDataGroup> __updateAdapterOfReadDataGroup;

  // Single-column state update, shared by calls to updateState. Each use must acquire the
  // statement and release it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  // Delete-by-identifier statement, shared by calls to deleteById and handled with the same
  // acquire and release pairing.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Only stores the database and defines the statement objects. The SQL is fetched from
  // createQuery when a statement is first compiled, so building this object touches no tables.
  public ReadDataGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert binding below and the update binding after it must list fields at the same
    // positions as their SQL column lists.
    this.__insertionAdapterOfReadDataGroup = new EntityInsertionAdapter<ReadDataGroup>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a violated constraint such as a duplicate key aborts the statement, and
        // the insert throws before insertDataGroup marks its transaction successful. The sixteen
        // placeholders are bound by position, in this column order.
        return "INSERT OR ABORT INTO `read_data_group_table` (`identifier`,`is_root`,`public_key`,`date_added`,`user_id`,`fetched_before`,`fetched_after`,`record_date_before`,`record_date_after`,`provider_ids`,`record_ids`,`state`,`has_access_to_unreadable_data`,`allowed_scopes`,`updated_at`,`record_types`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadDataGroup value) {
        final String _identifier = readDataGroupIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_identifier == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _identifier);
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0. A root group
        // written here therefore carries 1, which is the value getRootDataGroup filters on.
        final int _isRoot = value.isRoot() ? 1 : 0;
        stmt.bindLong(2, _isRoot);
        // The key bytes are stored unchanged as a blob, and a null array becomes NULL.
        if (value.getPublicKeysetHandleBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getPublicKeysetHandleBytes());
        }
        // Dates pass through the shared converter, and a null it returns is stored as NULL.
        final Long _dateAdded = __converters.dateToLong(value.getDateAdded());
        if (_dateAdded == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _dateAdded);
        }
        final String _userId = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_userId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _userId);
        }
        // fetched_before and fetched_after are Dates on the object and are converted the same way
        // as date_added.
        final Long _fetchedBefore = __converters.dateToLong(value.getFetchedBeforeAllowed());
        if (_fetchedBefore == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _fetchedBefore);
        }
        final Long _fetchedAfter = __converters.dateToLong(value.getFetchedAfterAllowed());
        if (_fetchedAfter == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _fetchedAfter);
        }
        // The record-date bounds are already Longs and are bound as-is with no converter. The
        // number stored is exactly the number the object holds, and the readers hand it back the
        // same way.
        if (value.getRecordDateBeforeAllowed() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecordDateBeforeAllowed());
        }
        if (value.getRecordDateAfterAllowed() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getRecordDateAfterAllowed());
        }
        // The provider and record identifier lists are each flattened to one string. The
        // deserializeList calls in the readers must accept exactly this form.
        final String _providerIds = dataProviderIdentifierConverter.serializeList(value.getProviderIds());
        if (_providerIds == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _providerIds);
        }
        final String _recordIds = recordIdentifierConverter.serializeList(value.getRecordIds());
        if (_recordIds == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _recordIds);
        }
        // The state is written as the converter's text. If the converter returns null for a state,
        // the column gets NULL.
        final String _state = stateConverter.toDatabase(value.getState());
        if (_state == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _state);
        }
        // Same 1/0 encoding as is_root. The readers turn any non-zero value back into true.
        final int _hasAccess = value.getHasAccessToUnreadableData() ? 1 : 0;
        stmt.bindLong(13, _hasAccess);
        // The scopes string is stored as given, and the readers pass it back unchanged to the
        // allowed-scopes constructor argument.
        if (value.getEncAllowedScopes() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEncAllowedScopes());
        }
        final Long _updatedAt = __converters.dateToLong(value.getUpdatedAt());
        if (_updatedAt == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _updatedAt);
        }
        // Record types come from the getDeprecatedRecordTypes getter and are joined into one
        // string by the shared converter. On reads, toRecordTypes rebuilds the list.
        final String _recordTypes = __converters.recordTypesToString(value.getDeprecatedRecordTypes());
        if (_recordTypes == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _recordTypes);
        }
      }
    };
    // Used through handle, which binds a group and runs this UPDATE once.
    this.__updateAdapterOfReadDataGroup = new EntityDeletionOrUpdateAdapter<ReadDataGroup>(__db) {
      @Override
      public String createQuery() {
        // The identifier appears both in SET and in WHERE. The row is found by the group's
        // identifier and that same value is written back, so this update cannot move a row to a
        // new identifier. If no row matches, nothing changes and no error is raised.
        return "UPDATE OR ABORT `read_data_group_table` SET `identifier` = ?,`is_root` = ?,`public_key` = ?,`date_added` = ?,`user_id` = ?,`fetched_before` = ?,`fetched_after` = ?,`record_date_before` = ?,`record_date_after` = ?,`provider_ids` = ?,`record_ids` = ?,`state` = ?,`has_access_to_unreadable_data` = ?,`allowed_scopes` = ?,`updated_at` = ?,`record_types` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReadDataGroup value) {
        final String _identifier = readDataGroupIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_identifier == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _identifier);
        }
        final int _isRoot = value.isRoot() ? 1 : 0;
        stmt.bindLong(2, _isRoot);
        if (value.getPublicKeysetHandleBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getPublicKeysetHandleBytes());
        }
        final Long _dateAdded = __converters.dateToLong(value.getDateAdded());
        if (_dateAdded == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _dateAdded);
        }
        final String _userId = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_userId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _userId);
        }
        final Long _fetchedBefore = __converters.dateToLong(value.getFetchedBeforeAllowed());
        if (_fetchedBefore == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _fetchedBefore);
        }
        final Long _fetchedAfter = __converters.dateToLong(value.getFetchedAfterAllowed());
        if (_fetchedAfter == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _fetchedAfter);
        }
        if (value.getRecordDateBeforeAllowed() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecordDateBeforeAllowed());
        }
        if (value.getRecordDateAfterAllowed() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getRecordDateAfterAllowed());
        }
        final String _providerIds = dataProviderIdentifierConverter.serializeList(value.getProviderIds());
        if (_providerIds == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _providerIds);
        }
        final String _recordIds = recordIdentifierConverter.serializeList(value.getRecordIds());
        if (_recordIds == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _recordIds);
        }
        final String _state = stateConverter.toDatabase(value.getState());
        if (_state == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _state);
        }
        final int _hasAccess = value.getHasAccessToUnreadableData() ? 1 : 0;
        stmt.bindLong(13, _hasAccess);
        if (value.getEncAllowedScopes() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEncAllowedScopes());
        }
        final Long _updatedAt = __converters.dateToLong(value.getUpdatedAt());
        if (_updatedAt == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _updatedAt);
        }
        final String _recordTypes = __converters.recordTypesToString(value.getDeprecatedRecordTypes());
        if (_recordTypes == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _recordTypes);
        }
        // Position 17 is the WHERE identifier. If the identifier serializes to null, NULL is
        // bound, and because identifier = NULL is never true in SQL the update then touches no
        // rows.
        final String _whereIdentifier = readDataGroupIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_whereIdentifier == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _whereIdentifier);
        }
      }
    };
    // Placeholder 1 is the new state and placeholder 2 is the identifier. updateState binds them
    // in that order.
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE read_data_group_table SET state = ? WHERE identifier = ? ";
        return _query;
      }
    };
    // Has one placeholder, the serialized identifier, which is bound in deleteById.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM read_data_group_table WHERE identifier = ?";
        return _query;
      }
    };
  }

  // Suspends until the row is written. The callable runs through CoroutinesRoom.execute with the
  // transaction flag set and opens its own transaction, so a failed insert rolls back and its
  // exception reaches the caller after endTransaction has run.
  @Override
  public Object insertDataGroup(final ReadDataGroup dataGroup,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReadDataGroup.insert(dataGroup);
          // Reached only if insert returned normally. endTransaction in the finally block then
          // commits; if an exception skipped this line, endTransaction rolls the work back
          // instead.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Suspends until the update has run. The affected-row count from handle is discarded, so a group
  // whose identifier is not in the table completes silently with nothing written.
  @Override
  public Object updateDataGroup(final ReadDataGroup dataGroup,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds all seventeen positions from this one object, so the WHERE identifier
          // always equals the SET identifier.
          __updateAdapterOfReadDataGroup.handle(dataGroup);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Changes only the state column of the row with the given identifier and returns how many rows
  // changed, for example 1 for an existing group and 0 for an unknown identifier. Other columns,
  // such as updated_at, are left as they are, unlike in updateDataGroup.
  @Override
  public Object updateState(final Identifier<ReadDataGroup> readGroupId,
      final ReadDataGroup.State state, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire hands out the shared compiled statement, or a new one if the shared one is
        // already in use. It must be handed back with release, which the finally block does after
        // the transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
        int _argIndex = 1;
        // Binding is done before the transaction opens and only fills the statement's parameters.
        final String _stateString = stateConverter.toDatabase(state);
        if (_stateString == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _stateString);
        }
        _argIndex = 2;
        // If the identifier serializes to null, NULL is bound. Since identifier = NULL never
        // matches, the call returns 0.
        final String _idString = readDataGroupIdentifierConverter.serializeIdentifier(readGroupId);
        if (_idString == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _idString);
        }
        // The single UPDATE runs in its own transaction, so the result is either fully applied or
        // rolled back.
        __db.beginTransaction();
        try {
          // executeUpdateDelete gives the number of rows changed, which is boxed and returned to
          // the coroutine as the Integer result.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Release runs even when the update throws, so the shared statement is never left marked
          // as in use.
          __preparedStmtOfUpdateState.release(_stmt);
        }
      }
    }, continuation);
  }

  // Removes the row with the given identifier and returns the number of deleted rows. An unknown
  // identifier, or one that serializes to null, deletes nothing and returns 0.
  @Override
  public Object deleteById(final Identifier<ReadDataGroup> readGroupId,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Same acquire and release pairing as updateState, using the delete statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        final String _idString = readDataGroupIdentifierConverter.serializeIdentifier(readGroupId);
        if (_idString == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _idString);
        }
        // The delete is committed only if executeUpdateDelete returns without throwing.
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction runs before the statement is released, and both run even when the
          // delete throws.
          __db.endTransaction();
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns the row whose is_root column is 1, or null when the table has none. Without an ORDER
  // BY, SQLite picks which row comes back if several are flagged as root. The read runs through
  // CoroutinesRoom.execute with the transaction flag off.
  @Override
  public Object getRootDataGroup(final Continuation<? super ReadDataGroup> continuation) {
    final String _sql = "SELECT * FROM read_data_group_table WHERE is_root = 1 LIMIT 1";
    // This pooled query has no arguments. It is released in the callable's finally block, after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<ReadDataGroup>() {
      @Override
      public ReadDataGroup call() throws Exception {
        // The false argument asks for no in-memory copy of the cursor, and null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name because the query is SELECT *. A column missing
          // from the table makes this lookup throw instead of reading the wrong column.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFetchedBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_before");
          final int _cursorIndexOfFetchedAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_after");
          final int _cursorIndexOfRecordDateBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "record_date_before");
          final int _cursorIndexOfRecordDateAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "record_date_after");
          final int _cursorIndexOfProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_ids");
          final int _cursorIndexOfRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "record_ids");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfHasAccessToUnreadableData = CursorUtil.getColumnIndexOrThrow(_cursor, "has_access_to_unreadable_data");
          final int _cursorIndexOfAllowedScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_scopes");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfRecordTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "record_types");
          final ReadDataGroup _result;
          // moveToFirst is false on an empty result, which leads to the null return. Only the
          // first row is read even if more exist.
          if(_cursor.moveToFirst()) {
            final Identifier<ReadDataGroup> _tmpIdentifier;
            final String _identifierString;
            _identifierString = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = readDataGroupIdentifierConverter.deserializeIdentifier(_identifierString);
            final boolean _tmpIsRoot;
            final int _isRootInt;
            _isRootInt = _cursor.getInt(_cursorIndexOfIsRoot);
            // Any non-zero integer reads as true: 1 or 2 both give true, and only 0 gives false.
            _tmpIsRoot = _isRootInt != 0;
            final byte[] _tmpPublicKey;
            // The blob comes back as the raw key bytes written by the bindings, with no
            // conversion.
            _tmpPublicKey = _cursor.getBlob(_cursorIndexOfPublicKey);
            final Date _tmpDateAdded;
            final Long _dateAddedMillis;
            // Nullable numeric columns are checked with isNull first, because getLong returns a
            // primitive and cannot report NULL. An absent date_added therefore reaches toDate as
            // null instead of as a number.
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _dateAddedMillis = null;
            } else {
              _dateAddedMillis = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = __converters.toDate(_dateAddedMillis);
            final Identifier<User> _tmpUserId;
            final String _userIdString;
            // The raw string is handed to the user identifier converter as read, without a null
            // check here.
            _userIdString = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_userIdString);
            final Date _tmpFetchedBefore;
            final Long _fetchedBeforeMillis;
            if (_cursor.isNull(_cursorIndexOfFetchedBefore)) {
              _fetchedBeforeMillis = null;
            } else {
              _fetchedBeforeMillis = _cursor.getLong(_cursorIndexOfFetchedBefore);
            }
            _tmpFetchedBefore = __converters.toDate(_fetchedBeforeMillis);
            final Date _tmpFetchedAfter;
            final Long _fetchedAfterMillis;
            if (_cursor.isNull(_cursorIndexOfFetchedAfter)) {
              _fetchedAfterMillis = null;
            } else {
              _fetchedAfterMillis = _cursor.getLong(_cursorIndexOfFetchedAfter);
            }
            _tmpFetchedAfter = __converters.toDate(_fetchedAfterMillis);
            // The record-date bounds are read as raw Longs with no Date conversion, mirroring how
            // they were bound.
            final Long _tmpRecordDateBefore;
            if (_cursor.isNull(_cursorIndexOfRecordDateBefore)) {
              _tmpRecordDateBefore = null;
            } else {
              _tmpRecordDateBefore = _cursor.getLong(_cursorIndexOfRecordDateBefore);
            }
            final Long _tmpRecordDateAfter;
            if (_cursor.isNull(_cursorIndexOfRecordDateAfter)) {
              _tmpRecordDateAfter = null;
            } else {
              _tmpRecordDateAfter = _cursor.getLong(_cursorIndexOfRecordDateAfter);
            }
            final List<Identifier<DataProvider>> _tmpProviderIds;
            final String _providerIdsString;
            _providerIdsString = _cursor.getString(_cursorIndexOfProviderIds);
            // The stored string is split back into provider identifiers by the same converter that
            // flattened them.
            _tmpProviderIds = dataProviderIdentifierConverter.deserializeList(_providerIdsString);
            final List<Identifier<EncryptedFHIRRRecord>> _tmpRecordIds;
            final String _recordIdsString;
            _recordIdsString = _cursor.getString(_cursorIndexOfRecordIds);
            _tmpRecordIds = recordIdentifierConverter.deserializeList(_recordIdsString);
            final ReadDataGroup.State _tmpState;
            final String _stateString;
            _stateString = _cursor.getString(_cursorIndexOfState);
            // fromDatabase must accept every string that toDatabase produces, including what it
            // writes for the states updateState stores.
            _tmpState = stateConverter.fromDatabase(_stateString);
            final boolean _tmpHasAccessToUnreadableData;
            final int _hasAccessInt;
            _hasAccessInt = _cursor.getInt(_cursorIndexOfHasAccessToUnreadableData);
            _tmpHasAccessToUnreadableData = _hasAccessInt != 0;
            final String _tmpAllowedScopes;
            // Scopes are read back as the exact string that was stored.
            _tmpAllowedScopes = _cursor.getString(_cursorIndexOfAllowedScopes);
            final Date _tmpUpdatedAt;
            final Long _updatedAtMillis;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _updatedAtMillis = null;
            } else {
              _updatedAtMillis = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __converters.toDate(_updatedAtMillis);
            final List<FHIRRecordType> _tmpRecordTypes;
            final String _recordTypesString;
            _recordTypesString = _cursor.getString(_cursorIndexOfRecordTypes);
            // toRecordTypes rebuilds the record-type list from the string written by
            // recordTypesToString.
            _tmpRecordTypes = __converters.toRecordTypes(_recordTypesString);
            // Constructor arguments follow the table's column order. Swapping two fields of the
            // same type, such as the two record-date Longs, would compile but would silently swap
            // the data.
            _result = new ReadDataGroup(_tmpIdentifier,_tmpIsRoot,_tmpPublicKey,_tmpDateAdded,_tmpUserId,_tmpFetchedBefore,_tmpFetchedAfter,_tmpRecordDateBefore,_tmpRecordDateAfter,_tmpProviderIds,_tmpRecordIds,_tmpState,_tmpHasAccessToUnreadableData,_tmpAllowedScopes,_tmpUpdatedAt,_tmpRecordTypes);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released. This happens when a row is
          // found, when none is found, and on any exception.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up one group by identifier and returns it, or null if there is none. The WHERE clause
  // uses IS rather than =, so a null serialized identifier matches a row whose identifier is NULL,
  // unlike updateState and deleteById.
  @Override
  public Object getById(final Identifier<ReadDataGroup> id,
      final Continuation<? super ReadDataGroup> continuation) {
    final String _sql = "SELECT * FROM read_data_group_table WHERE identifier is ? LIMIT 1";
    // The query is acquired with one argument slot. The identifier is bound on the calling thread
    // before the callable is dispatched, so the callable only runs the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _idString = readDataGroupIdentifierConverter.serializeIdentifier(id);
    if (_idString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _idString);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<ReadDataGroup>() {
      @Override
      public ReadDataGroup call() throws Exception {
        // Runs on the dispatcher that CoroutinesRoom chose for a non-transactional read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
          final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFetchedBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_before");
          final int _cursorIndexOfFetchedAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_after");
          final int _cursorIndexOfRecordDateBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "record_date_before");
          final int _cursorIndexOfRecordDateAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "record_date_after");
          final int _cursorIndexOfProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_ids");
          final int _cursorIndexOfRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "record_ids");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfHasAccessToUnreadableData = CursorUtil.getColumnIndexOrThrow(_cursor, "has_access_to_unreadable_data");
          final int _cursorIndexOfAllowedScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_scopes");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfRecordTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "record_types");
          final ReadDataGroup _result;
          // LIMIT 1 caps the result at one row. With no match the cursor is empty and the method
          // returns null.
          if(_cursor.moveToFirst()) {
            final Identifier<ReadDataGroup> _tmpIdentifier;
            final String _identifierString;
            _identifierString = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = readDataGroupIdentifierConverter.deserializeIdentifier(_identifierString);
            final boolean _tmpIsRoot;
            final int _isRootInt;
            _isRootInt = _cursor.getInt(_cursorIndexOfIsRoot);
            _tmpIsRoot = _isRootInt != 0;
            final byte[] _tmpPublicKey;
            _tmpPublicKey = _cursor.getBlob(_cursorIndexOfPublicKey);
            final Date _tmpDateAdded;
            final Long _dateAddedMillis;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _dateAddedMillis = null;
            } else {
              _dateAddedMillis = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = __converters.toDate(_dateAddedMillis);
            final Identifier<User> _tmpUserId;
            final String _userIdString;
            _userIdString = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_userIdString);
            final Date _tmpFetchedBefore;
            final Long _fetchedBeforeMillis;
            if (_cursor.isNull(_cursorIndexOfFetchedBefore)) {
              _fetchedBeforeMillis = null;
            } else {
              _fetchedBeforeMillis = _cursor.getLong(_cursorIndexOfFetchedBefore);
            }
            _tmpFetchedBefore = __converters.toDate(_fetchedBeforeMillis);
            final Date _tmpFetchedAfter;
            final Long _fetchedAfterMillis;
            if (_cursor.isNull(_cursorIndexOfFetchedAfter)) {
              _fetchedAfterMillis = null;
            } else {
              _fetchedAfterMillis = _cursor.getLong(_cursorIndexOfFetchedAfter);
            }
            _tmpFetchedAfter = __converters.toDate(_fetchedAfterMillis);
            final Long _tmpRecordDateBefore;
            if (_cursor.isNull(_cursorIndexOfRecordDateBefore)) {
              _tmpRecordDateBefore = null;
            } else {
              _tmpRecordDateBefore = _cursor.getLong(_cursorIndexOfRecordDateBefore);
            }
            final Long _tmpRecordDateAfter;
            if (_cursor.isNull(_cursorIndexOfRecordDateAfter)) {
              _tmpRecordDateAfter = null;
            } else {
              _tmpRecordDateAfter = _cursor.getLong(_cursorIndexOfRecordDateAfter);
            }
            final List<Identifier<DataProvider>> _tmpProviderIds;
            final String _providerIdsString;
            _providerIdsString = _cursor.getString(_cursorIndexOfProviderIds);
            _tmpProviderIds = dataProviderIdentifierConverter.deserializeList(_providerIdsString);
            final List<Identifier<EncryptedFHIRRRecord>> _tmpRecordIds;
            final String _recordIdsString;
            _recordIdsString = _cursor.getString(_cursorIndexOfRecordIds);
            _tmpRecordIds = recordIdentifierConverter.deserializeList(_recordIdsString);
            final ReadDataGroup.State _tmpState;
            final String _stateString;
            _stateString = _cursor.getString(_cursorIndexOfState);
            _tmpState = stateConverter.fromDatabase(_stateString);
            final boolean _tmpHasAccessToUnreadableData;
            final int _hasAccessInt;
            _hasAccessInt = _cursor.getInt(_cursorIndexOfHasAccessToUnreadableData);
            _tmpHasAccessToUnreadableData = _hasAccessInt != 0;
            final String _tmpAllowedScopes;
            _tmpAllowedScopes = _cursor.getString(_cursorIndexOfAllowedScopes);
            final Date _tmpUpdatedAt;
            final Long _updatedAtMillis;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _updatedAtMillis = null;
            } else {
              _updatedAtMillis = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            _tmpUpdatedAt = __converters.toDate(_updatedAtMillis);
            final List<FHIRRecordType> _tmpRecordTypes;
            final String _recordTypesString;
            _recordTypesString = _cursor.getString(_cursorIndexOfRecordTypes);
            _tmpRecordTypes = __converters.toRecordTypes(_recordTypesString);
            // Uses the same argument order as the other readers, so a change to the ReadDataGroup
            // constructor must be made in all three row-reading methods.
            _result = new ReadDataGroup(_tmpIdentifier,_tmpIsRoot,_tmpPublicKey,_tmpDateAdded,_tmpUserId,_tmpFetchedBefore,_tmpFetchedAfter,_tmpRecordDateBefore,_tmpRecordDateAfter,_tmpProviderIds,_tmpRecordIds,_tmpState,_tmpHasAccessToUnreadableData,_tmpAllowedScopes,_tmpUpdatedAt,_tmpRecordTypes);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing the query returns it to Room's pool, so it must not be used after this line.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Blocking read of every row with the earliest date_added first. The result is an empty list,
  // never null, when the table has no rows. It runs on the calling thread rather than through
  // CoroutinesRoom.execute, so the caller chooses the thread. SQLite sorts NULLs first in
  // ascending order, so groups with no date_added come before all dated ones.
  @Override
  public List<ReadDataGroup> getAllOrderedByDateAdded() {
    final String _sql = "SELECT * FROM read_data_group_table ORDER BY date_added ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's guard against running this blocking query from a coroutine context inherited from a
    // suspending transaction; it throws in that case.
    __db.assertNotSuspendingTransaction();
    // The query runs right away on this thread, with no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "public_key");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFetchedBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_before");
      final int _cursorIndexOfFetchedAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_after");
      final int _cursorIndexOfRecordDateBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "record_date_before");
      final int _cursorIndexOfRecordDateAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "record_date_after");
      final int _cursorIndexOfProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_ids");
      final int _cursorIndexOfRecordIds = CursorUtil.getColumnIndexOrThrow(_cursor, "record_ids");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfHasAccessToUnreadableData = CursorUtil.getColumnIndexOrThrow(_cursor, "has_access_to_unreadable_data");
      final int _cursorIndexOfAllowedScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_scopes");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfRecordTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "record_types");
      // The list is sized from getCount before it is filled, so five rows give a capacity of five
      // and adding them needs no regrowth.
      final List<ReadDataGroup> _result = new ArrayList<ReadDataGroup>(_cursor.getCount());
      // A new cursor sits before the first row, so moveToNext visits each row once, starting from
      // the first, until it returns false.
      while(_cursor.moveToNext()) {
        final ReadDataGroup _item;
        final Identifier<ReadDataGroup> _tmpIdentifier;
        final String _identifierString;
        _identifierString = _cursor.getString(_cursorIndexOfIdentifier);
        _tmpIdentifier = readDataGroupIdentifierConverter.deserializeIdentifier(_identifierString);
        final boolean _tmpIsRoot;
        final int _isRootInt;
        _isRootInt = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIsRoot = _isRootInt != 0;
        final byte[] _tmpPublicKey;
        _tmpPublicKey = _cursor.getBlob(_cursorIndexOfPublicKey);
        final Date _tmpDateAdded;
        final Long _dateAddedMillis;
        if (_cursor.isNull(_cursorIndexOfDateAdded)) {
          _dateAddedMillis = null;
        } else {
          _dateAddedMillis = _cursor.getLong(_cursorIndexOfDateAdded);
        }
        _tmpDateAdded = __converters.toDate(_dateAddedMillis);
        final Identifier<User> _tmpUserId;
        final String _userIdString;
        _userIdString = _cursor.getString(_cursorIndexOfUserId);
        _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_userIdString);
        final Date _tmpFetchedBefore;
        final Long _fetchedBeforeMillis;
        if (_cursor.isNull(_cursorIndexOfFetchedBefore)) {
          _fetchedBeforeMillis = null;
        } else {
          _fetchedBeforeMillis = _cursor.getLong(_cursorIndexOfFetchedBefore);
        }
        _tmpFetchedBefore = __converters.toDate(_fetchedBeforeMillis);
        final Date _tmpFetchedAfter;
        final Long _fetchedAfterMillis;
        if (_cursor.isNull(_cursorIndexOfFetchedAfter)) {
          _fetchedAfterMillis = null;
        } else {
          _fetchedAfterMillis = _cursor.getLong(_cursorIndexOfFetchedAfter);
        }
        _tmpFetchedAfter = __converters.toDate(_fetchedAfterMillis);
        final Long _tmpRecordDateBefore;
        if (_cursor.isNull(_cursorIndexOfRecordDateBefore)) {
          _tmpRecordDateBefore = null;
        } else {
          _tmpRecordDateBefore = _cursor.getLong(_cursorIndexOfRecordDateBefore);
        }
        final Long _tmpRecordDateAfter;
        if (_cursor.isNull(_cursorIndexOfRecordDateAfter)) {
          _tmpRecordDateAfter = null;
        } else {
          _tmpRecordDateAfter = _cursor.getLong(_cursorIndexOfRecordDateAfter);
        }
        final List<Identifier<DataProvider>> _tmpProviderIds;
        final String _providerIdsString;
        _providerIdsString = _cursor.getString(_cursorIndexOfProviderIds);
        _tmpProviderIds = dataProviderIdentifierConverter.deserializeList(_providerIdsString);
        final List<Identifier<EncryptedFHIRRRecord>> _tmpRecordIds;
        final String _recordIdsString;
        _recordIdsString = _cursor.getString(_cursorIndexOfRecordIds);
        _tmpRecordIds = recordIdentifierConverter.deserializeList(_recordIdsString);
        final ReadDataGroup.State _tmpState;
        final String _stateString;
        _stateString = _cursor.getString(_cursorIndexOfState);
        _tmpState = stateConverter.fromDatabase(_stateString);
        final boolean _tmpHasAccessToUnreadableData;
        final int _hasAccessInt;
        _hasAccessInt = _cursor.getInt(_cursorIndexOfHasAccessToUnreadableData);
        _tmpHasAccessToUnreadableData = _hasAccessInt != 0;
        final String _tmpAllowedScopes;
        _tmpAllowedScopes = _cursor.getString(_cursorIndexOfAllowedScopes);
        final Date _tmpUpdatedAt;
        final Long _updatedAtMillis;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _updatedAtMillis = null;
        } else {
          _updatedAtMillis = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = __converters.toDate(_updatedAtMillis);
        final List<FHIRRecordType> _tmpRecordTypes;
        final String _recordTypesString;
        _recordTypesString = _cursor.getString(_cursorIndexOfRecordTypes);
        _tmpRecordTypes = __converters.toRecordTypes(_recordTypesString);
        _item = new ReadDataGroup(_tmpIdentifier,_tmpIsRoot,_tmpPublicKey,_tmpDateAdded,_tmpUserId,_tmpFetchedBefore,_tmpFetchedAfter,_tmpRecordDateBefore,_tmpRecordDateAfter,_tmpProviderIds,_tmpRecordIds,_tmpState,_tmpHasAccessToUnreadableData,_tmpAllowedScopes,_tmpUpdatedAt,_tmpRecordTypes);
        // Rows are added in cursor order, so the list keeps the date_added order from the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even if building a row throws partway through
      // the loop.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the number of rows in the table. COUNT(*) yields exactly one non-null row, for example
  // 0 for an empty table, so the first branch is taken and the result is that count.
  @Override
  public Object countDataGroups(final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM read_data_group_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The count is a read, so the transaction flag is false, as in the other suspending readers.
    return CoroutinesRoom.execute(__db, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Column 0 is the only column this query returns, so the count is read by position
          // rather than by name.
          if(_cursor.moveToFirst()) {
            final Integer _count;
            if (_cursor.isNull(0)) {
              _count = null;
            } else {
              _count = _cursor.getInt(0);
            }
            _result = _count;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Same cleanup order as the other readers: the cursor is closed first, then the query is
          // released.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
