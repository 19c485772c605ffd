/*
 * Stores and reads data migration log rows in the `data_migration_log` SQLite table through Room.
 * insertLog turns a log's identifier, key name and run date into column values and inserts the row
 * inside a write transaction. findByMigrationKeyName returns every row for one key name, newest
 * run first, and turns each column back into a DataMigrationLog. Both directions use the same
 * converter instances, so a value written by bind must read back through the matching deserialize
 * or toDate call.
 */
package org.bralaren.android.phr.data.log.datamigration;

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

import org.bralaren.android.phr.data.DataMigrationLogIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings("unchecked")
public final class DataMigrationLogDao_Impl extends DataMigrationLogDao {
  private final RoomDatabase database;

  /**
   * Turns identifiers into the text stored in the identifier column and back again; the insert and
   * the query share it, so the stored text must round-trip.
   */
  private final DataMigrationLogIdentifierConverter identifierConverter;

  private final Converters converters;

  private final EntityInsertionAdapter<DataMigrationLog> insertionAdapter;

  public DataMigrationLogDao_Impl(RoomDatabase database) {
    this.identifierConverter = new DataMigrationLogIdentifierConverter();
    this.converters = new Converters();
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DataMigrationLog>(database) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict throws and undoes this statement; it does not
        // replace or skip the row.
        return "INSERT OR ABORT INTO `data_migration_log` (`identifier`,`migration_key_name`,`migration_run_at`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataMigrationLog value) {
        String _tmp = identifierConverter.serializeIdentifier(value.getIdentifier());
        // A null from the converter is bound as SQL NULL, because bindString cannot take null.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getMigrationKeyName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMigrationKeyName());
        }
        // A date is stored as a number through the shared converters, and a null date is stored as
        // NULL rather than as a number.
        Long _tmp_1 = converters.dateToLong(value.getMigrationRunAt());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public Object insertLog(final DataMigrationLog log, final Continuation<? super Unit> $completion) {
    // The true flag runs the block as a write transaction on Room's transaction executor, and the
    // caller suspends until the block finishes.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
        // back before the exception reaches the caller.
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
  public Object findByMigrationKeyName(final String migrationKeyName,
      final Continuation<? super List<DataMigrationLog>> $completion) {
    // IS lets a null key match rows whose key is NULL; for a non-null key it acts like =. Under
    // DESC, rows with a NULL run date come last.
    final String _sql = "SELECT * FROM data_migration_log WHERE migration_key_name is ? ORDER BY migration_run_at DESC";
    // The pooled query is released in the finally block only after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (migrationKeyName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, migrationKeyName);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<DataMigrationLog>>() {
      @Override
      public List<DataMigrationLog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name once before the loop, so SELECT * still maps correctly if
          // the column order changes; a missing column throws.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfMigrationKeyName = CursorUtil.getColumnIndexOrThrow(_cursor, "migration_key_name");
          final int _cursorIndexOfMigrationRunAt = CursorUtil.getColumnIndexOrThrow(_cursor, "migration_run_at");
          final List<DataMigrationLog> _result = new ArrayList<DataMigrationLog>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Identifier<DataMigrationLog> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp);
            final String _tmpMigrationKeyName;
            _tmpMigrationKeyName = _cursor.getString(_cursorIndexOfMigrationKeyName);
            final Date _tmpMigrationRunAt;
            final Long _tmp_1;
            // The null check keeps a NULL run date as a null Date, because getLong would read it
            // as 0.
            if (_cursor.isNull(_cursorIndexOfMigrationRunAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfMigrationRunAt);
            }
            _tmpMigrationRunAt = converters.toDate(_tmp_1);
            _result.add(new DataMigrationLog(_tmpIdentifier,_tmpMigrationKeyName,_tmpMigrationRunAt));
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
