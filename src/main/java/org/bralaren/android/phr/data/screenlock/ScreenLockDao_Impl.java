/*
 * Stores and reads screen-lock records in the SQLite table screen_lock_table through Room, mapping
 * each ScreenLock's string identifier and its nine byte-array fields to and from one row. Inserts,
 * updates and deletes are suspend calls sent through CoroutinesRoom.execute, each wrapped in its
 * own transaction on the shared RoomDatabase. Reads either block the caller (findByIdentifier) or
 * return a Flow that re-runs the query whenever the table changes (observeByIdentifier). The
 * constructor builds the insertion adapter, the update adapter and the shared delete statement
 * once, and the matching write methods reuse them on every call.
 */
package org.bralaren.android.phr.data.screenlock;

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

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class ScreenLockDao_Impl extends ScreenLockDao {
  /**
   * Database shared by every adapter, statement and query here; all transactions begin and end on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insert for every row written.
   */
  private final EntityInsertionAdapter<ScreenLock> __insertionAdapterOfScreenLock;

  /**
   * Built once in the constructor and reused by update; its handle call reports how many rows
   * changed.
   */
  private final EntityDeletionOrUpdateAdapter<ScreenLock> __updateAdapterOfScreenLock;

  /**
   * Compiled DELETE reused across deleteByIdentifier calls; each use must acquire it and release
   * it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdentifier;

  public ScreenLockDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreenLock = new EntityInsertionAdapter<ScreenLock>(__db) {
      @Override
      public String createQuery() {
        // The ten placeholders are 1-based and follow the column list order, so bind must fill
        // index 1 with the identifier and indexes 2 to 10 with the blobs in exactly this order. OR
        // ABORT makes a constraint violation abort the statement with an exception instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `screen_lock_table` (`identifier`,`salt`,`test_data`,`encrypted_test_data`,`test_data_iv`,`tink_encrypted_keyset_handle_for_passcode`,`tink_keyset_handle_iv_for_passcode`,`tink_encrypted_keyset_handle_for_biometric`,`tink_keyset_handle_iv_for_biometric`,`tink_encrypted_test_data`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLock value) {
        // Each property is checked for null so that a missing value is stored as SQL NULL through
        // bindNull rather than handed to bindString or bindBlob.
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }
        if (value.getSalt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getSalt());
        }
        if (value.getTestData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getTestData());
        }
        if (value.getEncryptedTestData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getEncryptedTestData());
        }
        if (value.getTestDataIV() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getTestDataIV());
        }
        if (value.getTinkEncryptedKeysetHandleForPasscode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getTinkEncryptedKeysetHandleForPasscode());
        }
        if (value.getTinkKeysetHandleIVForPasscode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.getTinkKeysetHandleIVForPasscode());
        }
        if (value.getTinkEncryptedKeysetHandleForBiometric() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, value.getTinkEncryptedKeysetHandleForBiometric());
        }
        if (value.getTinkKeysetHandleIVForBiometric() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getTinkKeysetHandleIVForBiometric());
        }
        if (value.getTinkEncryptedTestData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getTinkEncryptedTestData());
        }
      }
    };
    // Same column mapping as the insertion adapter, plus one extra bound value that selects the
    // row to change.
    this.__updateAdapterOfScreenLock = new EntityDeletionOrUpdateAdapter<ScreenLock>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders: the first ten set every column, and the eleventh repeats the
        // identifier for the WHERE clause. Setting identifier to the value it is matched on leaves
        // the key itself unchanged. Because the match uses =, a row is found only when the
        // identifier is non-null.
        return "UPDATE OR ABORT `screen_lock_table` SET `identifier` = ?,`salt` = ?,`test_data` = ?,`encrypted_test_data` = ?,`test_data_iv` = ?,`tink_encrypted_keyset_handle_for_passcode` = ?,`tink_keyset_handle_iv_for_passcode` = ?,`tink_encrypted_keyset_handle_for_biometric` = ?,`tink_keyset_handle_iv_for_biometric` = ?,`tink_encrypted_test_data` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScreenLock value) {
        if (value.getIdentifier() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIdentifier());
        }
        if (value.getSalt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getSalt());
        }
        if (value.getTestData() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getTestData());
        }
        if (value.getEncryptedTestData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getEncryptedTestData());
        }
        if (value.getTestDataIV() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getTestDataIV());
        }
        if (value.getTinkEncryptedKeysetHandleForPasscode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getTinkEncryptedKeysetHandleForPasscode());
        }
        if (value.getTinkKeysetHandleIVForPasscode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.getTinkKeysetHandleIVForPasscode());
        }
        if (value.getTinkEncryptedKeysetHandleForBiometric() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, value.getTinkEncryptedKeysetHandleForBiometric());
        }
        if (value.getTinkKeysetHandleIVForBiometric() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getTinkKeysetHandleIVForBiometric());
        }
        if (value.getTinkEncryptedTestData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getTinkEncryptedTestData());
        }
        // WHERE clause: match the existing row by identifier
        if (value.getIdentifier() == null) {
          // With a null identifier the clause becomes identifier = NULL, which SQL never treats as
          // true, so handle reports 0 rows updated.
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIdentifier());
        }
      }
    };
    this.__preparedStmtOfDeleteByIdentifier = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses = like the update, so a null identifier deletes nothing, whereas the two reads
        // below use IS and would match a row whose identifier is NULL.
        final String _query = "DELETE FROM screen_lock_table WHERE identifier = ?";
        return _query;
      }
    };
  }

  @Override
  public Object deleteByIdentifier(final String identifier,
      Continuation<? super Integer> continuation) {
    // The true flag asks Room to run the callable inside a transaction off the caller's thread.
    // The Object return is the suspend-function form: either the Integer result or a marker that
    // the coroutine suspended.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Acquire hands out the shared compiled statement; the finally block must release it or
        // later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdentifier.acquire();
        int _argIndex = 1;
        if (identifier == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, identifier);
        }
        __db.beginTransaction();
        try {
          // Returns the number of rows removed, for example 1 when a stored lock matched and 0
          // when none did.
          final Integer _result = _stmt.executeUpdateDelete();
          // Marked successful only after the delete returns; if it throws, this line is skipped
          // and endTransaction rolls the change back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // The transaction is closed before the statement is released, so the release happens on
          // both the success and the failure path.
          __db.endTransaction();
          __preparedStmtOfDeleteByIdentifier.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public ScreenLock findByIdentifier(final String identifier) {
    // IS compares like = for non-null values but also matches NULL to NULL; LIMIT 1 means at most
    // one row reaches the cursor.
    final String _sql = "SELECT * FROM screen_lock_table WHERE identifier is ? LIMIT 1";
    // The query object is taken from a pool sized for one argument and goes back to the pool in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (identifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identifier);
    }
    // This read blocks the calling thread, and Room asserts here that it is not running inside a
    // coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the cursor must be closed by the finally block
    // below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name instead of position because SELECT * does not fix an order; a
      // missing column throws at once instead of reading the wrong data.
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfSalt = CursorUtil.getColumnIndexOrThrow(_cursor, "salt");
      final int _cursorIndexOfTestData = CursorUtil.getColumnIndexOrThrow(_cursor, "test_data");
      final int _cursorIndexOfEncryptedTestData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_test_data");
      final int _cursorIndexOfTestDataIv = CursorUtil.getColumnIndexOrThrow(_cursor, "test_data_iv");
      final int _cursorIndexOfTinkEncryptedKeysetHandleForPasscode = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_encrypted_keyset_handle_for_passcode");
      final int _cursorIndexOfTinkKeysetHandleIvForPasscode = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_keyset_handle_iv_for_passcode");
      final int _cursorIndexOfTinkEncryptedKeysetHandleForBiometric = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_encrypted_keyset_handle_for_biometric");
      final int _cursorIndexOfTinkKeysetHandleIvForBiometric = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_keyset_handle_iv_for_biometric");
      final int _cursorIndexOfTinkEncryptedTestData = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_encrypted_test_data");
      final ScreenLock _result;
      // False when no row matched, in which case the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpIdentifier;
        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        final byte[] _tmpSalt;
        // getBlob and getString give null for columns stored as SQL NULL, so any field of the
        // result may be null.
        _tmpSalt = _cursor.getBlob(_cursorIndexOfSalt);
        final byte[] _tmpTestData;
        _tmpTestData = _cursor.getBlob(_cursorIndexOfTestData);
        final byte[] _tmpEncryptedTestData;
        _tmpEncryptedTestData = _cursor.getBlob(_cursorIndexOfEncryptedTestData);
        final byte[] _tmpTestDataIv;
        _tmpTestDataIv = _cursor.getBlob(_cursorIndexOfTestDataIv);
        final byte[] _tmpTinkEncryptedKeysetHandleForPasscode;
        _tmpTinkEncryptedKeysetHandleForPasscode = _cursor.getBlob(_cursorIndexOfTinkEncryptedKeysetHandleForPasscode);
        final byte[] _tmpTinkKeysetHandleIvForPasscode;
        _tmpTinkKeysetHandleIvForPasscode = _cursor.getBlob(_cursorIndexOfTinkKeysetHandleIvForPasscode);
        final byte[] _tmpTinkEncryptedKeysetHandleForBiometric;
        _tmpTinkEncryptedKeysetHandleForBiometric = _cursor.getBlob(_cursorIndexOfTinkEncryptedKeysetHandleForBiometric);
        final byte[] _tmpTinkKeysetHandleIvForBiometric;
        _tmpTinkKeysetHandleIvForBiometric = _cursor.getBlob(_cursorIndexOfTinkKeysetHandleIvForBiometric);
        final byte[] _tmpTinkEncryptedTestData;
        _tmpTinkEncryptedTestData = _cursor.getBlob(_cursorIndexOfTinkEncryptedTestData);
        // Argument order must match the ScreenLock constructor; swapping two byte arrays would
        // compile yet silently mix up the fields.
        _result = new ScreenLock(_tmpIdentifier,_tmpSalt,_tmpTestData,_tmpEncryptedTestData,_tmpTestDataIv,_tmpTinkEncryptedKeysetHandleForPasscode,_tmpTinkKeysetHandleIvForPasscode,_tmpTinkEncryptedKeysetHandleForBiometric,_tmpTinkKeysetHandleIvForBiometric,_tmpTinkEncryptedTestData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<ScreenLock> observeByIdentifier(final String identifier) {
    final String _sql = "SELECT * FROM screen_lock_table WHERE identifier is ? LIMIT 1";
    // Bound once here and reused by every re-run of the Flow's query, so it cannot be released
    // when the query finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (identifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identifier);
    }
    // Room watches screen_lock_table and calls the Callable again after each change to it,
    // emitting a fresh ScreenLock, or null when no row matches. The false flag runs each query
    // without a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"screen_lock_table"}, new Callable<ScreenLock>() {
      @Override
      public ScreenLock call() throws Exception {
        // Unlike findByIdentifier there is no release after the query, because later invalidations
        // run this same statement again; only the cursor is closed each time.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSalt = CursorUtil.getColumnIndexOrThrow(_cursor, "salt");
          final int _cursorIndexOfTestData = CursorUtil.getColumnIndexOrThrow(_cursor, "test_data");
          final int _cursorIndexOfEncryptedTestData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_test_data");
          final int _cursorIndexOfTestDataIv = CursorUtil.getColumnIndexOrThrow(_cursor, "test_data_iv");
          final int _cursorIndexOfTinkEncryptedKeysetHandleForPasscode = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_encrypted_keyset_handle_for_passcode");
          final int _cursorIndexOfTinkKeysetHandleIvForPasscode = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_keyset_handle_iv_for_passcode");
          final int _cursorIndexOfTinkEncryptedKeysetHandleForBiometric = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_encrypted_keyset_handle_for_biometric");
          final int _cursorIndexOfTinkKeysetHandleIvForBiometric = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_keyset_handle_iv_for_biometric");
          final int _cursorIndexOfTinkEncryptedTestData = CursorUtil.getColumnIndexOrThrow(_cursor, "tink_encrypted_test_data");
          final ScreenLock _result;
          if(_cursor.moveToFirst()) {
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final byte[] _tmpSalt;
            _tmpSalt = _cursor.getBlob(_cursorIndexOfSalt);
            final byte[] _tmpTestData;
            _tmpTestData = _cursor.getBlob(_cursorIndexOfTestData);
            final byte[] _tmpEncryptedTestData;
            _tmpEncryptedTestData = _cursor.getBlob(_cursorIndexOfEncryptedTestData);
            final byte[] _tmpTestDataIv;
            _tmpTestDataIv = _cursor.getBlob(_cursorIndexOfTestDataIv);
            final byte[] _tmpTinkEncryptedKeysetHandleForPasscode;
            _tmpTinkEncryptedKeysetHandleForPasscode = _cursor.getBlob(_cursorIndexOfTinkEncryptedKeysetHandleForPasscode);
            final byte[] _tmpTinkKeysetHandleIvForPasscode;
            _tmpTinkKeysetHandleIvForPasscode = _cursor.getBlob(_cursorIndexOfTinkKeysetHandleIvForPasscode);
            final byte[] _tmpTinkEncryptedKeysetHandleForBiometric;
            _tmpTinkEncryptedKeysetHandleForBiometric = _cursor.getBlob(_cursorIndexOfTinkEncryptedKeysetHandleForBiometric);
            final byte[] _tmpTinkKeysetHandleIvForBiometric;
            _tmpTinkKeysetHandleIvForBiometric = _cursor.getBlob(_cursorIndexOfTinkKeysetHandleIvForBiometric);
            final byte[] _tmpTinkEncryptedTestData;
            _tmpTinkEncryptedTestData = _cursor.getBlob(_cursorIndexOfTinkEncryptedTestData);
            _result = new ScreenLock(_tmpIdentifier,_tmpSalt,_tmpTestData,_tmpEncryptedTestData,_tmpTestDataIv,_tmpTinkEncryptedKeysetHandleForPasscode,_tmpTinkKeysetHandleIvForPasscode,_tmpTinkEncryptedKeysetHandleForBiometric,_tmpTinkKeysetHandleIvForBiometric,_tmpTinkEncryptedTestData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query object goes back to the pool only when this Callable is
        // garbage-collected, which is after the Flow no longer holds it.
        _statement.release();
      }
    });
  }

  @Override
  public Object insert(final ScreenLock lock, Continuation<? super Unit> continuation) {
    // Runs in a transaction off the caller's thread and yields Unit once the row is written.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If OR ABORT fires, the exception skips setTransactionSuccessful, endTransaction rolls
          // back, and the failure reaches the suspended caller.
          __insertionAdapterOfScreenLock.insert(lock);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final ScreenLock lock, Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Counts rows changed by the update; with the identifier match this is 1 when the stored
        // lock exists and 0 otherwise.
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle binds all eleven values from lock and returns how many rows the UPDATE touched.
          _total +=__updateAdapterOfScreenLock.handle(lock);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
