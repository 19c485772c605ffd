/*
 * Stores and reads rows of data_provider_auth_state_database_reference_table, each tying a data
 * provider and a user to an encrypted auth-state blob, a patient id and a connected DID short
 * identifier. Seen from Java, the suspend methods take a continuation and return Object. Writes
 * run each statement inside its own transaction, while getAll and getByIdentifier run one-shot
 * cancellable queries. observeByIdentifier returns a Flow that re-runs its query whenever the
 * table changes. Every read builds its entities through __entityFromCursor, which turns the stored
 * provider and user id strings back into identifiers with the two converter fields.
 */
package org.bralaren.android.phr.data.dataprovider;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.user.User;

/**
 * Implements SMARTDataProviderAuthStateDatabaseReferenceDao over
 * data_provider_auth_state_database_reference_table, in the form Room 2.6.1 generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SMARTDataProviderAuthStateDatabaseReferenceDao_Impl extends SMARTDataProviderAuthStateDatabaseReferenceDao {
  // The database every method runs on; the shared statements below are acquired from and released
  // back to it.
  private final RoomDatabase __db;

  // Binds one entity into the INSERT below. Because the statement is INSERT OR REPLACE, a row that
  // clashes on a unique or primary key is replaced rather than raising an error.
  private final EntityInsertionAdapter<SMARTDataProviderAuthStateDatabaseReference> __insertionAdapterOfSMARTDataProviderAuthStateDatabaseReference;

  // Turns provider identifiers into the strings stored in provider_id and back; the same instance
  // serves both binding and reading.
  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  // Shared statements are compiled once and reused across calls, so each use must acquire and then
  // release the statement, even when the delete throws.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdentifier;

  public SMARTDataProviderAuthStateDatabaseReferenceDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    this.__insertionAdapterOfSMARTDataProviderAuthStateDatabaseReference = new EntityInsertionAdapter<SMARTDataProviderAuthStateDatabaseReference>(__db) {
      @Override
      public String createQuery() {
        // The six placeholders follow the column list, so bind must fill indexes 1 to 6 in this
        // exact order.
        return "INSERT OR REPLACE INTO `data_provider_auth_state_database_reference_table` (`identifier`,`provider_id`,`user_id`,`enc_auth_state_blob`,`patient_id`,`connected_did_short_identifier`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SMARTDataProviderAuthStateDatabaseReference value) {
        // A null field is bound as SQL NULL rather than failing, and the same holds for each
        // nullable column below.
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }
        // The converter may return null, and that result is also stored as NULL.
        final String _tmp = __dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        if (value.getEncAuthStateBlob() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getEncAuthStateBlob());
        }
        if (value.getPatientId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPatientId());
        }
        if (value.getConnectedDIDShortIdentifier() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getConnectedDIDShortIdentifier());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM data_provider_auth_state_database_reference_table";
      }
    };
    this.__preparedStmtOfDeleteByIdentifier = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses "is" rather than "=", so a null identifier deletes rows whose identifier is NULL;
        // under "=" a NULL never matches anything.
        return "DELETE FROM data_provider_auth_state_database_reference_table WHERE identifier is ?";
      }
    };
  }

  @Override
  public Object insert(final SMARTDataProviderAuthStateDatabaseReference item, final Continuation<? super Unit> $completion) {
    // The single insert still runs between begin and end, so a failure inside the adapter rolls
    // the write back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSMARTDataProviderAuthStateDatabaseReference.insert(item);
          // Without this mark, endTransaction rolls the insert back even when no exception was
          // thrown.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it goes back to the pool even if beginTransaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByIdentifier(final String identifier, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdentifier.acquire();
        // The argument is bound before the transaction opens; a single placeholder means index 1
        // is the only one used.
        int _argIndex = 1;
        if (identifier == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, identifier);
        }
        try {
          __db.beginTransaction();
          try {
            // Returns the number of rows removed, so deleting an identifier that is not stored
            // gives 0, not an error.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByIdentifier.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<SMARTDataProviderAuthStateDatabaseReference>> $completion) {
    // Sorting by identifier gives callers a stable order from one call to the next.
    final String _sql = "SELECT * FROM data_provider_auth_state_database_reference_table ORDER BY identifier ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine signals the query to stop early.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SMARTDataProviderAuthStateDatabaseReference>>() {
      @Override
      public List<SMARTDataProviderAuthStateDatabaseReference> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the cursor count, so an empty table yields an empty list, never
          // null.
          final List<SMARTDataProviderAuthStateDatabaseReference> _result = new ArrayList<SMARTDataProviderAuthStateDatabaseReference>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityFromCursor(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          // This query object is used once only, so it is released as soon as the cursor is
          // closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByIdentifier(final String identifier, final Continuation<? super SMARTDataProviderAuthStateDatabaseReference> $completion) {
    // Unlike deleteByIdentifier this uses "=", so a null identifier binds NULL, matches no row and
    // returns null.
    final String _sql = "SELECT * FROM data_provider_auth_state_database_reference_table WHERE identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (identifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identifier);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SMARTDataProviderAuthStateDatabaseReference>() {
      @Override
      public SMARTDataProviderAuthStateDatabaseReference call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final SMARTDataProviderAuthStateDatabaseReference _result;
          // Only the first row is read, so no row gives null.
          if (_cursor.moveToFirst()) {
            _result = __entityFromCursor(_cursor);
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
  public Flow<SMARTDataProviderAuthStateDatabaseReference> observeByIdentifier(final String identifier) {
    final String _sql = "SELECT * FROM data_provider_auth_state_database_reference_table WHERE identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (identifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identifier);
    }
    // Naming the table ties the Flow to its changes: any write to the table re-runs the callable,
    // which emits null once the row is gone.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_provider_auth_state_database_reference_table"}, new Callable<SMARTDataProviderAuthStateDatabaseReference>() {
      @Override
      public SMARTDataProviderAuthStateDatabaseReference call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final SMARTDataProviderAuthStateDatabaseReference _result;
          if (_cursor.moveToFirst()) {
            _result = __entityFromCursor(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run, because the statement is bound once and
          // reused on every re-run.
          _cursor.close();
        }
      }

      // The statement is released only when the callable is finalized, since the Flow may re-run
      // it any number of times until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Column indexes are looked up by name on every call, so the mapping does not depend on the
  // column order of SELECT *; a missing column throws.
  private SMARTDataProviderAuthStateDatabaseReference __entityFromCursor(final Cursor _cursor) {
    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _cursorIndexOfEncAuthStateBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "enc_auth_state_blob");
    final int _cursorIndexOfPatientId = CursorUtil.getColumnIndexOrThrow(_cursor, "patient_id");
    final int _cursorIndexOfConnectedDIDShortIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "connected_did_short_identifier");
    final String _tmpIdentifier;
    if (_cursor.isNull(_cursorIndexOfIdentifier)) {
      _tmpIdentifier = null;
    } else {
      _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
    }
    final Identifier<DataProvider> _tmpProviderId;
    final String _tmp;
    if (_cursor.isNull(_cursorIndexOfProviderId)) {
      _tmp = null;
    } else {
      _tmp = _cursor.getString(_cursorIndexOfProviderId);
    }
    // The entity needs a non-null provider id, so a row whose provider_id is NULL, or whose
    // converter result is null, makes the whole read throw instead of returning a partial entity.
    final Identifier<DataProvider> _tmp_1 = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp);
    if (_tmp_1 == null) {
      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
    } else {
      _tmpProviderId = _tmp_1;
    }
    final Identifier<User> _tmpUserId;
    final String _tmp_2;
    if (_cursor.isNull(_cursorIndexOfUserId)) {
      _tmp_2 = null;
    } else {
      _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
    }
    // The user id follows the same rule as the provider id, so a NULL user_id also aborts the
    // read.
    final Identifier<User> _tmp_3 = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
    if (_tmp_3 == null) {
      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
    } else {
      _tmpUserId = _tmp_3;
    }
    // The blob, patient id and DID short identifier stay nullable, so NULL in these columns passes
    // through as null.
    final byte[] _tmpEncAuthStateBlob;
    if (_cursor.isNull(_cursorIndexOfEncAuthStateBlob)) {
      _tmpEncAuthStateBlob = null;
    } else {
      _tmpEncAuthStateBlob = _cursor.getBlob(_cursorIndexOfEncAuthStateBlob);
    }
    final String _tmpPatientId;
    if (_cursor.isNull(_cursorIndexOfPatientId)) {
      _tmpPatientId = null;
    } else {
      _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId);
    }
    final String _tmpConnectedDIDShortIdentifier;
    if (_cursor.isNull(_cursorIndexOfConnectedDIDShortIdentifier)) {
      _tmpConnectedDIDShortIdentifier = null;
    } else {
      _tmpConnectedDIDShortIdentifier = _cursor.getString(_cursorIndexOfConnectedDIDShortIdentifier);
    }
    // The constructor arguments follow the entity's field order: identifier, provider, user, blob,
    // patient id, DID short identifier.
    return new SMARTDataProviderAuthStateDatabaseReference(_tmpIdentifier, _tmpProviderId, _tmpUserId, _tmpEncAuthStateBlob, _tmpPatientId, _tmpConnectedDIDShortIdentifier);
  }
}
