/*
 * Stores and reads one last-full-sync date for each user and data provider pair in
 * last_full_successful_data_sync_date_table. A write goes through an insertion adapter that turns
 * both identifiers into strings and the Date into a long before binding them. A read runs a
 * two-argument query and converts each column back, throwing if any of the three comes back null.
 * Both operations are suspending calls run through CoroutinesRoom.execute. Each one opens a child
 * Sentry span only when the calling thread already has an active span.
 */
package org.bralaren.android.phr.data.log.datasync;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.user.User;

public final class LastFullSuccessfulDataSyncDateDao_Impl implements LastFullSuccessfulDataSyncDateDao {
  /**
   * Database shared by the insertion adapter and both operations; every statement and transaction
   * runs against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every upsert call.
   */
  private final EntityInsertionAdapter<LastFullSuccessfulDataSyncDate> __insertionAdapterOfLastFullSuccessfulDataSyncDate;

  /**
   * The converters are held per instance and used both for binding and for rebuilding rows, so
   * writes and reads share one string form of each identifier.
   */
  private final UserIdentifierConverter userIdentifierConverter = new UserIdentifierConverter();

  private final DataProviderIdentifierConverter dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  private final Converters __converters = new Converters();

  public LastFullSuccessfulDataSyncDateDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds the entity's three fields to the three placeholders in column order; statement indexes
    // start at 1.
    this.__insertionAdapterOfLastFullSuccessfulDataSyncDate = new EntityInsertionAdapter<LastFullSuccessfulDataSyncDate>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing unique or primary key is deleted
        // and replaced, rather than the statement aborting.
        return "INSERT OR REPLACE INTO `last_full_successful_data_sync_date_table` (`user_id`,`data_provider_id`,`sync_date`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final LastFullSuccessfulDataSyncDate entity) {
        // Each converted value is null-checked and bound with bindNull when null, instead of being
        // passed to bindString or bindLong.
        final String _tmp = userIdentifierConverter.serializeIdentifier(entity.getUserId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1 = dataProviderIdentifierConverter.serializeIdentifier(entity.getDataProviderId());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        // A null date is stored as NULL in sync_date, but findByDataProviderAndUser throws on
        // reading such a row back.
        final Long _tmp_2 = __converters.dateToLong(entity.getSyncDate());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_2);
        }
      }
    };
  }

  /**
   * Returns an empty list because no type converters have to be supplied from outside; the ones
   * used are created as fields.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object upsert(
      final LastFullSuccessfulDataSyncDate lastFullSuccessfulDataSyncDates,
      final Continuation<? super Unit> $completion) {
    // The true flag marks a transaction-bound write, so Room runs the callable on its transaction
    // executor and the caller suspends until it returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call()  {
        // Child span for Room tracing, only when a Sentry span is active
        final ISpan _sentry_parent = Sentry.getSpan();
        final ISpan _sentry_span;
        if (_sentry_parent != null) {
          _sentry_span = _sentry_parent.startChild(
                  "db.sql.room", "org.bralaren.android.phr.data.log.datasync.LastFullSuccessfulDataSyncDateDao");
        } else {
          _sentry_span = null;
        }
        // Order is begin, insert, mark successful, then end in finally. If insert throws, the
        // success mark is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLastFullSuccessfulDataSyncDate.insert(lastFullSuccessfulDataSyncDates);
          __db.setTransactionSuccessful();
          if (_sentry_span != null) _sentry_span.setStatus(SpanStatus.OK);
          return Unit.INSTANCE;
        } finally {
          // Runs whether the insert succeeded or threw, so the transaction is always closed before
          // the span is finished.
          __db.endTransaction();
          if (_sentry_span != null) _sentry_span.finish();
        }
      }
    }, $completion);
  }

  @Override
  public Object findByDataProviderAndUser(final Identifier<DataProvider> dataProviderId,
      final Identifier<User> userId,
      final Continuation<? super LastFullSuccessfulDataSyncDate> $completion) {
    // LIMIT 1 returns at most one row; if several rows matched, the query does not fix which one
    // comes back.
    final String _sql = "SELECT * FROM last_full_successful_data_sync_date_table WHERE data_provider_id = ? AND user_id = ? LIMIT 1";
    // Taken from Room's shared statement pool with two argument slots; it is handed back by
    // release in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments follow the WHERE clause, data provider first and then user, which is the reverse
    // of the column order used on insert.
    int _argIndex = 1;
    final String _tmp = dataProviderIdentifierConverter.serializeIdentifier(dataProviderId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1 = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // Lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LastFullSuccessfulDataSyncDate>() {
      @Override
      public LastFullSuccessfulDataSyncDate call() {
        // Child span for Room tracing, only when a Sentry span is active
        final ISpan _sentry_parent = Sentry.getSpan();
        final ISpan _sentry_span;
        if (_sentry_parent != null) {
          _sentry_span = _sentry_parent.startChild(
                  "db.sql.room", "org.bralaren.android.phr.data.log.datasync.LastFullSuccessfulDataSyncDateDao");
        } else {
          _sentry_span = null;
        }
        // The query runs on Room's executor inside call, not when findByDataProviderAndUser is
        // invoked; the arguments were bound beforehand.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfDataProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_provider_id");
          final int _cursorIndexOfSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_date");
          final LastFullSuccessfulDataSyncDate _result;
          // No matching row yields null rather than an exception.
          if (_cursor.moveToFirst()) {
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            }
            // If the converter yields null, the read fails with IllegalStateException, because the
            // entity needs a non-null user id.
            final Identifier<User> _tmp_3 = userIdentifierConverter.deserializeIdentifier(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL '" + "org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>" + "', but it was NULL.");
            } else {
              _tmpUserId = _tmp_3;
            }
            final Identifier<DataProvider> _tmpDataProviderId;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDataProviderId)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfDataProviderId);
            }
            final Identifier<DataProvider> _tmp_5 = dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
            if (_tmp_5 == null) {
              throw new IllegalStateException("Expected NON-NULL '" + "org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>" + "', but it was NULL.");
            } else {
              _tmpDataProviderId = _tmp_5;
            }
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSyncDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfSyncDate);
            }
            final Date _tmpSyncDate;
            // The stored long is turned back into a Date; a null result aborts the read the same
            // way as a null identifier.
            final Date _tmp_7 = __converters.toDate(_tmp_6);
            if (_tmp_7 == null) {
              throw new IllegalStateException("Expected NON-NULL '" + "java.util.Date" + "', but it was NULL.");
            } else {
              _tmpSyncDate = _tmp_7;
            }
            _result = new LastFullSuccessfulDataSyncDate(_tmpUserId,_tmpDataProviderId,_tmpSyncDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cleanup runs in this order: close the cursor, finish the span, then release the pooled
          // statement.
          _cursor.close();
          if (_sentry_span != null) _sentry_span.finish();
          _statement.release();
        }
      }
    }, $completion);
  }
}
