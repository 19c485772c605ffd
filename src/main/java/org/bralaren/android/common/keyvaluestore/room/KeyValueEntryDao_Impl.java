/*
 * Stores and reads key-value entries in key_value_store_table through suspending calls: each
 * method wraps its SQL in a Callable and passes it to CoroutinesRoom.execute along with the
 * caller's continuation. Inserts go through an insertion adapter and deletes through two reusable
 * statements, all built once in the constructor, and each write runs inside its own transaction.
 * The lookup builds a fresh query on each call and maps at most one row back to a KeyValueEntry.
 * Entries are addressed by name plus namespace, and deleteByNamespace can clear several namespaces
 * in one call.
 */
package org.bralaren.android.common.keyvaluestore.room;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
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

public final class KeyValueEntryDao_Impl implements KeyValueEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValueEntry> __insertionAdapterOfKeyValueEntry;

  /**
   * These shared delete statements follow one cycle per call: acquire, bind, run, then release so
   * the next call can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNamespace;

  public KeyValueEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyValueEntry = new EntityInsertionAdapter<KeyValueEntry>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing one replace it instead of raising
        // an error.
        return "INSERT OR REPLACE INTO `key_value_store_table` (`name`,`namespace`,`value`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyValueEntry value) {
        // The placeholders are filled in column order: 1 is name, 2 is namespace and 3 is value as
        // a blob; a null property binds SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getNamespace() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNamespace());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getValue());
        }
      }
    };
    this.__preparedStmtOfDeleteEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM key_value_store_table WHERE name = ? AND namespace = ?";
        return _query;
      }
    };
    // The prefix is compared literally and case-sensitively; a namespace "a" also removes "ab".
    this.__preparedStmtOfDeleteNamespace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every entry whose namespace starts with the given prefix
        final String _query = "DELETE FROM key_value_store_table WHERE instr(namespace, ?) = 1";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final KeyValueEntry entry, Continuation<? super Unit> continuation) {
    // The true argument runs the Callable in a transaction, and the returned Object is the suspend
    // result, which Kotlin callers see as Unit once the insert finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfKeyValueEntry.insert(entry);
          // The transaction is marked successful only after the insert returns, so a throwing
          // insert is rolled back by endTransaction.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByNameAndNamespace(final String name, final String namespace,
      Continuation<? super KeyValueEntry> continuation) {
    final String _sql = "SELECT * FROM key_value_store_table WHERE name = ? AND namespace = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and name = NULL is never true, so the lookup then yields
    // null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (namespace == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, namespace);
    }
    // The false argument means this single read runs without a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<KeyValueEntry>() {
      @Override
      public KeyValueEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter; a missing
          // column throws.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNamespace = CursorUtil.getColumnIndexOrThrow(_cursor, "namespace");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final KeyValueEntry _result;
          // LIMIT 1 together with moveToFirst yields the first match, or null when no row matches.
          if(_cursor.moveToFirst()) {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpNamespace;
            _tmpNamespace = _cursor.getString(_cursorIndexOfNamespace);
            final byte[] _tmpValue;
            _tmpValue = _cursor.getBlob(_cursorIndexOfValue);
            _result = new KeyValueEntry(_tmpName,_tmpNamespace,_tmpValue);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // This runs even if mapping throws, and the statement is released only after its cursor
          // is closed.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByNameAndNamespace(final String name, final String namespace,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntry.acquire();
        int _argIndex = 1;
        // As in the lookup, a null name or namespace matches no row, so the delete then returns 0.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (namespace == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, namespace);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the count of removed rows, which is 0 when nothing
          // matched.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The statement is released after the transaction ends, whether the delete succeeded or
          // threw.
          __preparedStmtOfDeleteEntry.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByNamespace(final String namespace, Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Example: binding "health" deletes the namespaces "health" and "health.logs", where instr
        // gives 1, but keeps "myhealth", where it gives 3.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNamespace.acquire();
        int _argIndex = 1;
        if (namespace == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, namespace);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteNamespace.release(_stmt);
        }
      }
    }, continuation);
  }
}
