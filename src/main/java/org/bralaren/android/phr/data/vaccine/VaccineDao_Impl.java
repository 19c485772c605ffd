/*
 * Reads and writes vaccine rows in `vaccine_table` for a Room database. Inserts go through an
 * adapter that binds six columns. `deleteAll` reuses one shared DELETE statement. The two getters
 * run read-only queries with a cancellation signal and map each cursor row back to a `Vaccine`.
 * `updateVaccines` runs the interface's default logic within one transaction. Every operation is
 * timed as a Sentry child span when a span is active.
 */
package org.bralaren.android.phr.data.vaccine;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.VaccineIdentifierConverter;

public final class VaccineDao_Impl implements VaccineDao {
  /**
   * This converter is shared by the write path, which turns an identifier into a string, and by
   * both getters, which turn it back.
   */
  private final VaccineIdentifierConverter __vaccineIdentifierConverter = new VaccineIdentifierConverter();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Vaccine> __insertionAdapterOfVaccine;

  /**
   * One DELETE statement is compiled once and reused. Callers must pair `acquire` with `release`,
   * as `deleteAll` does.
   */
  private final SharedSQLiteStatement __deleteStatement;

  public VaccineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVaccine = new EntityInsertionAdapter<Vaccine>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary key is removed and the new
        // row is written. Re-inserting a vaccine therefore overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `vaccine_table` (`identifier`,`cvx_code`,`manufacturer`,`group_name`,`short_description`,`commonhealth_description`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Vaccine value) {
        final String _tmp;
        // A null identifier string is stored as NULL. Both getters later reject such a row with
        // `IllegalStateException`.
        _tmp = __vaccineIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // The CVX code is a primitive int, so it is always bound and never NULL.
        stmt.bindLong(2, value.getCvxCode());
        // The nullable text fields go to positions 3 to 6. These must stay in the same order as
        // the column list in the query above.
        if (value.getManufacturer() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getManufacturer());
        }
        if (value.getVaccineGroup() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVaccineGroup());
        }
        if (value.getShortDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShortDescription());
        }
        // The custom description is stored in the `commonhealth_description` column. The readers
        // pass it back as the last `Vaccine` constructor argument.
        if (value.getCustomDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomDescription());
        }
      }
    };
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM vaccine_table";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Vaccine> vaccines, final Continuation<? super Unit> $completion) {
    // The true flag tells Room this work is transactional, so it runs on Room's transaction
    // dispatcher.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        ISpan sentryTracer = Sentry.getSpan();
        ISpan _sentry_tx = sentryTracer != null ? sentryTracer.startChild("db.sql.room", "org.bralaren.android.phr.data.vaccine.VaccineDao") : null;
        __db.beginTransaction();
        try {
          // The whole list is written within the one transaction begun above, so a failure on any
          // row rolls back every row. An empty list commits nothing.
          __insertionAdapterOfVaccine.insert(vaccines);
          __db.setTransactionSuccessful();
          if (_sentry_tx != null) _sentry_tx.setStatus(SpanStatus.OK);
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_tx != null) _sentry_tx.finish();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() {
        ISpan sentryTracer = Sentry.getSpan();
        ISpan _sentry_tx = sentryTracer != null ? sentryTracer.startChild("db.sql.room", "org.bralaren.android.phr.data.vaccine.VaccineDao") : null;
        // The statement is taken before the transaction starts. The outer finally gives it back to
        // the shared pool even if the transaction throws.
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is the coroutine's result. For example, an empty table
            // yields 0.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_tx != null) _sentry_tx.setStatus(SpanStatus.OK);
            return _result;
          } finally {
            __db.endTransaction();
            if (_sentry_tx != null) _sentry_tx.finish();
          }
        } finally {
          __deleteStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getVaccine(final int cvxCode, final Continuation<? super Vaccine> $completion) {
    // LIMIT 1 returns at most one row. If several rows share a CVX code, SQLite does not fix which
    // one is returned, because there is no ORDER BY.
    final String _sql = "SELECT * FROM vaccine_table WHERE cvx_code = ? LIMIT 1";
    // One argument slot is reserved for the CVX code. The statement is released in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cvxCode);
    // This signal lets cancelling the coroutine abort the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means a plain read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Vaccine>() {
      @Override
      public Vaccine call() {
        ISpan sentryTracer = Sentry.getSpan();
        ISpan _sentry_tx = sentryTracer != null ? sentryTracer.startChild("db.sql.room", "org.bralaren.android.phr.data.vaccine.VaccineDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name once, before the row loop, so the order of `SELECT *` does
          // not matter. A missing column makes `getColumnIndexOrThrow` throw.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfCvxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cvx_code");
          final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfVaccineGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
          final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "short_description");
          final int _cursorIndexOfCustomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "commonhealth_description");
          final Vaccine _result;
          // An empty result gives a null `Vaccine` instead of an exception.
          if (_cursor.moveToFirst()) {
            final Identifier<Vaccine> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __vaccineIdentifierConverter.deserializeIdentifier(_tmp);
            // The identifier must not be null. A NULL column, or a converter that returns null,
            // ends the query with `IllegalStateException` for the caller.
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.vaccine.Vaccine>', but it was NULL.");
            }
            final int _tmpCvxCode;
            _tmpCvxCode = _cursor.getInt(_cursorIndexOfCvxCode);
            final String _tmpManufacturer;
            if (_cursor.isNull(_cursorIndexOfManufacturer)) {
              _tmpManufacturer = null;
            } else {
              _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
            }
            final String _tmpVaccineGroup;
            if (_cursor.isNull(_cursorIndexOfVaccineGroup)) {
              _tmpVaccineGroup = null;
            } else {
              _tmpVaccineGroup = _cursor.getString(_cursorIndexOfVaccineGroup);
            }
            final String _tmpShortDescription;
            if (_cursor.isNull(_cursorIndexOfShortDescription)) {
              _tmpShortDescription = null;
            } else {
              _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            }
            final String _tmpCustomDescription;
            if (_cursor.isNull(_cursorIndexOfCustomDescription)) {
              _tmpCustomDescription = null;
            } else {
              _tmpCustomDescription = _cursor.getString(_cursorIndexOfCustomDescription);
            }
            _result = new Vaccine(_tmpIdentifier,_tmpCvxCode,_tmpManufacturer,_tmpVaccineGroup,_tmpShortDescription,_tmpCustomDescription);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cleanup order is cursor, then span, then statement. The statement goes back to Room's
          // pool only after the cursor over it is closed.
          _cursor.close();
          if (_sentry_tx != null) _sentry_tx.finish();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getVaccines(final Continuation<? super List<Vaccine>> $completion) {
    final String _sql = "SELECT * FROM vaccine_table";
    // The query has no placeholders, so zero argument slots are reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Vaccine>>() {
      @Override
      public List<Vaccine> call() {
        ISpan sentryTracer = Sentry.getSpan();
        ISpan _sentry_tx = sentryTracer != null ? sentryTracer.startChild("db.sql.room", "org.bralaren.android.phr.data.vaccine.VaccineDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfCvxCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cvx_code");
          final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
          final int _cursorIndexOfVaccineGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
          final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "short_description");
          final int _cursorIndexOfCustomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "commonhealth_description");
          // The list's initial capacity is the row count, so 12 rows give a list sized for 12. An
          // empty table gives an empty list, never null.
          final List<Vaccine> _result = new ArrayList<Vaccine>(_cursor.getCount());
          // The cursor starts before the first row, so `moveToNext` visits each row exactly once.
          while (_cursor.moveToNext()) {
            final Vaccine _item;
            final Identifier<Vaccine> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __vaccineIdentifierConverter.deserializeIdentifier(_tmp);
            // A single row with a NULL identifier aborts the whole list, and nothing is returned.
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.vaccine.Vaccine>', but it was NULL.");
            }
            final int _tmpCvxCode;
            _tmpCvxCode = _cursor.getInt(_cursorIndexOfCvxCode);
            final String _tmpManufacturer;
            if (_cursor.isNull(_cursorIndexOfManufacturer)) {
              _tmpManufacturer = null;
            } else {
              _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
            }
            final String _tmpVaccineGroup;
            if (_cursor.isNull(_cursorIndexOfVaccineGroup)) {
              _tmpVaccineGroup = null;
            } else {
              _tmpVaccineGroup = _cursor.getString(_cursorIndexOfVaccineGroup);
            }
            final String _tmpShortDescription;
            if (_cursor.isNull(_cursorIndexOfShortDescription)) {
              _tmpShortDescription = null;
            } else {
              _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            }
            final String _tmpCustomDescription;
            if (_cursor.isNull(_cursorIndexOfCustomDescription)) {
              _tmpCustomDescription = null;
            } else {
              _tmpCustomDescription = _cursor.getString(_cursorIndexOfCustomDescription);
            }
            _item = new Vaccine(_tmpIdentifier,_tmpCvxCode,_tmpManufacturer,_tmpVaccineGroup,_tmpShortDescription,_tmpCustomDescription);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_tx != null) _sentry_tx.finish();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * DAO calls made through this instance while the default logic runs join the outer transaction.
   * Its deletes and inserts therefore commit or roll back together.
   */
  @Override
  public Object insertAndDeleteInTransaction(final List<Vaccine> vaccines, final Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside a database transaction
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> VaccineDao.DefaultImpls.insertAndDeleteInTransaction(VaccineDao_Impl.this, vaccines, __cont), $completion);
  }

  /**
   * The list is empty, so the database supplies no converters to this DAO. The two it uses are
   * created in its own fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
