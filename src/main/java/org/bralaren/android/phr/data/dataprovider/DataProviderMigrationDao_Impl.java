/*
 * Stores and reads migration records in data_provider_migration_table, one per pairing of a data
 * provider and a user, each holding previous and new FHIR version strings and a creation date. On
 * the way in, identifiers pass through their converters to strings and the date becomes a
 * timestamp number; reads convert them back. Each of the three operations is a suspending call run
 * through CoroutinesRoom.execute, and the last parameter is the caller's continuation. Every call
 * opens a Sentry child span under the current span, if one exists, and finishes it once the
 * database work ends.
 */
package org.bralaren.android.phr.data.dataprovider;

import kotlin.Unit;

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

import kotlin.coroutines.Continuation;

import io.sentry.SpanStatus;
import io.sentry.ISpan;
import io.sentry.Sentry;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.user.User;

/**
 * The insert and delete statements are built once in the constructor and reused; the lookup query
 * is built fresh on each call.
 */
public final class DataProviderMigrationDao_Impl implements DataProviderMigrationDao {
  /**
   * This one converter instance both writes and reads provider identifiers, so the string form it
   * writes must be one it can read back.
   */
  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  /**
   * Converts Date to a Long timestamp for inserts and back again for reads; it is used only for
   * create_date.
   */
  private final Converters __converters = new Converters();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DataProviderMigration> __insertionAdapterOfDataProviderMigration;

  /**
   * acquire hands out the cached compiled statement when it is free and a new one otherwise, so
   * every acquire must be matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMigration;

  /**
   * Both statement holders capture __db, which ties this DAO to a single database instance.
   */
  public DataProviderMigrationDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataProviderMigration = new EntityInsertionAdapter<DataProviderMigration>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that breaks a uniqueness rule of the table is deleted and this
        // row is written instead, so inserting a second record under the same key overwrites the
        // first rather than failing.
        return "INSERT OR REPLACE INTO `data_provider_migration_table` (`data_provider_identifier`,`user_id`,`previous_fhir_version`,`new_fhir_version`,`create_date`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final DataProviderMigration entity) {
        // Placeholder positions follow the column list: 1 is the provider, 2 the user, 3 the
        // previous version, 4 the new version and 5 the create date.
        final String _tmp = __dataProviderIdentifierConverter.serializeIdentifier(entity.getDataProviderIdentifier());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1 = __userIdentifierConverter.serializeIdentifier(entity.getUserIdentifier());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        // The two version strings are bound without a null branch, so they must be non-null here.
        statement.bindString(3, entity.getPreviousFHIRVersion());
        statement.bindString(4, entity.getNewFHIRVersion());
        // A null date binds SQL NULL, which getMigration later rejects with an
        // IllegalStateException when it reads the row.
        final Long _tmp_2 = __converters.dateToLong(entity.getCreateDate());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfDeleteMigration = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS, unlike =, treats two NULLs as equal, so a null identifier binds NULL and still
        // deletes rows whose column is NULL.
        final String _query = "DELETE FROM data_provider_migration_table WHERE user_id is ? AND data_provider_identifier is ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertMigration(final DataProviderMigration migration,
      final Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the callable in its transaction context; the explicit begin
    // and end below also wrap the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryChild = null;
        if (_sentrySpan != null) {
          _sentryChild = _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.dataprovider.DataProviderMigrationDao");
        }
        __db.beginTransaction();
        try {
          __insertionAdapterOfDataProviderMigration.insert(migration);
          __db.setTransactionSuccessful();
          // OK is set only on the success path; if the insert throws, the span finishes without a
          // status.
          if (_sentryChild != null) _sentryChild.setStatus(SpanStatus.OK);
          return Unit.INSTANCE;
        } finally {
          // endTransaction without an earlier setTransactionSuccessful rolls back, so a failed
          // insert leaves the table unchanged.
          __db.endTransaction();
          if (_sentryChild != null) _sentryChild.finish();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteMigration(final Identifier<DataProvider> dataProviderIdentifier, final Identifier<User> userId,
      final Continuation<? super Integer> $completion) {
    // Resolves to the number of rows deleted: for example, 1 if one record matched both
    // identifiers and 0 if none did.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryChild = null;
        if (_sentrySpan != null) {
          _sentryChild = _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.dataprovider.DataProviderMigrationDao");
        }
        // The user is bound first and the provider second, matching the placeholders in the DELETE
        // text, which is the reverse of the method's parameter order.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMigration.acquire();
        String _tmp = __userIdentifierConverter.serializeIdentifier(userId);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmp);
        }
        String _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(dataProviderIdentifier);
        if (_tmp_1 == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, _tmp_1);
        }
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the count of affected rows, boxed into the Integer
            // result.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentryChild != null) _sentryChild.setStatus(SpanStatus.OK);
            return _result;
          } finally {
            __db.endTransaction();
            if (_sentryChild != null) _sentryChild.finish();
          }
        } finally {
          // This outer finally returns the shared statement even when execution or the transaction
          // throws, so later deletes can acquire it again.
          __preparedStmtOfDeleteMigration.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getMigration(final Identifier<DataProvider> dataProviderIdentifier, final Identifier<User> userId,
      final Continuation<? super DataProviderMigration> $completion) {
    // Plain = never matches NULL columns, so a null identifier finds no row here even though the
    // delete would match it. LIMIT 1 keeps at most one row.
    final String _sql = "SELECT * FROM data_provider_migration_table WHERE data_provider_identifier = ? AND user_id = ? LIMIT 1";
    // The arguments are bound on the calling thread before the callable runs; 2 is the number of
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __dataProviderIdentifierConverter.serializeIdentifier(dataProviderIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without a transaction; the cancellation signal lets cancelling the
    // coroutine abort the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DataProviderMigration>() {
      @Override
      public DataProviderMigration call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryChild = null;
        if (_sentrySpan != null) {
          _sentryChild = _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.dataprovider.DataProviderMigrationDao");
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name, so SELECT * works whatever the column order; a missing
          // column throws.
          final int _cursorIndexOfDataProviderIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "data_provider_identifier");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfPreviousFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_fhir_version");
          final int _cursorIndexOfNewFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "new_fhir_version");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final DataProviderMigration _result;
          // No matching row yields a null result rather than an exception.
          if (_cursor.moveToFirst()) {
            final Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider> _tmpDataProviderIdentifier;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDataProviderIdentifier)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfDataProviderIdentifier);
            }
            // A stored NULL identifier, or one the converter returns as null, makes the read throw
            // IllegalStateException instead of returning a partial record.
            final Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider> _tmp_3 = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
            } else {
              _tmpDataProviderIdentifier = _tmp_3;
            }
            final Identifier<org.bralaren.android.phr.data.user.User> _tmpUserId;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
            }
            final Identifier<org.bralaren.android.phr.data.user.User> _tmp_5 = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
            if (_tmp_5 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
            } else {
              _tmpUserId = _tmp_5;
            }
            final String _tmpPreviousFhirVersion;
            // The version columns are read without a null check.
            _tmpPreviousFhirVersion = _cursor.getString(_cursorIndexOfPreviousFhirVersion);
            final String _tmpNewFhirVersion;
            _tmpNewFhirVersion = _cursor.getString(_cursorIndexOfNewFhirVersion);
            final Date _tmpCreateDate;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmp_7 = __converters.toDate(_tmp_6);
            if (_tmp_7 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpCreateDate = _tmp_7;
            }
            _result = new DataProviderMigration(_tmpDataProviderIdentifier,_tmpUserId,_tmpPreviousFhirVersion,_tmpNewFhirVersion,_tmpCreateDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed, the span finished and the query released back to Room, on both
          // success and failure.
          _cursor.close();
          if (_sentryChild != null) _sentryChild.finish();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * The list is empty because the converters this DAO uses are created as its own fields rather
   * than supplied to the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
