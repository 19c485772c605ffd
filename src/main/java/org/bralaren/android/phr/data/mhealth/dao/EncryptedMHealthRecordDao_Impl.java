/*
 * Stores and reads encrypted mHealth records, plus the proxy rows that link each record to read
 * data groups, in a Room database. Writes go through two insert-or-replace adapters inside one
 * transaction. One shared prepared statement deletes a user's rows for a provider. Each query
 * binds its arguments on the caller's thread through converter fields, then either runs once as a
 * suspending call or becomes a Flow that reruns whenever its listed tables change. Joined reads
 * first collect keys from the main cursor, then fill the related objects with a second IN-list
 * query inside the same transaction, and every database call opens a child Sentry span when a
 * parent span exists.
 */
package org.bralaren.android.phr.data.mhealth.dao;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.bralaren.android.common.interapp.MHealthDataType;
import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup;
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord;
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord;
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecordWithProxies;
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecordWithProxy;
import org.bralaren.android.phr.data.user.User;

/**
 * Implements EncryptedMHealthRecordDao against a single RoomDatabase. All fields are final and are
 * set in the constructor or in field initialisers. Per-call state lives only in local statements
 * and cursors. Every converter field must turn a typed value into the same stored form when
 * binding as it expects when reading back. Rows are found by comparing those stored strings and
 * integers, and the read-group join compares the proxies' record_id text with the records'
 * identifier text.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EncryptedMHealthRecordDao_Impl implements EncryptedMHealthRecordDao {
  // The database that every adapter, shared statement and query runs against. Its transaction
  // methods make saveRecords atomic, and its invalidation tracking drives the Flow methods.
  private final RoomDatabase __db;

  // Writes whole EncryptedMHealthRecord rows. It is created once and reused by every saveRecords
  // call, which passes it a list so that one statement is rebound and executed for each element.
  private final EntityInsertionAdapter<EncryptedMHealthRecord> __insertionAdapterOfEncryptedMHealthRecord;

  // Does the same for rows of data_proxy_for_mhealth_record_table. saveRecords always runs it
  // after the record adapter, inside the same transaction.
  private final EntityInsertionAdapter<DataProxyForMHealthRecord> __insertionAdapterOfDataProxyForMHealthRecord;

  // Converts record identifiers to and from their stored string. It serves both the records'
  // identifier column and the proxies' record_id column, so a linked pair holds the same text in
  // both, and that equality is what the joins and relation lookups depend on.
  private final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter();

  // Converts write-group identifiers. The record table stores them in source_data_group_id and the
  // proxy table stores them in data_group_source_id.
  private final WriteDataGroupIdentifierConverter __writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter();

  // Converts provider identifiers. It is used for the provider_id column and for every provider
  // filter in the queries.
  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  // Converts user identifiers. Almost every query filters on the string this produces, so a user
  // id that converts differently at read time than at write time would match no rows.
  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  // Holds two conversions: MHealthDataType to and from Integer, and Date to and from Long. The
  // Integer it produces is what the mhealth_data_type equality tests and IN lists are compared
  // with.
  private final Converters __converters = new Converters();

  // Converts read-group identifiers. It is used only for the proxies' data_group_id column and for
  // the read-group queries that filter on it.
  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  // Reusable DELETE used by deleteProviderRecords. Each use must take a compiled statement with
  // acquire and hand it back with release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Builds the two adapters and the delete statement but runs no SQL. Queries are only prepared
  // when a statement is first acquired.
  public EncryptedMHealthRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEncryptedMHealthRecord = new EntityInsertionAdapter<EncryptedMHealthRecord>(__db) {
      @Override
      protected String createQuery() {
        // The eleven placeholders map in order to the column list, so bind below must fill
        // positions 1 to 11 in exactly this order. OR REPLACE removes any existing row that
        // conflicts on a key or unique constraint before inserting the new one, so saving the same
        // record again overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `encrypted_mhealth_record_table` (`identifier`,`source_data_group_id`,`resource_id_from_provider`,`provider_id`,`user_id`,`mhealth_data_type`,`fetched_time`,`summary_epoch_day`,`encrypted_original_data`,`encrypted_open_m_health_converted_json`,`digest`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, EncryptedMHealthRecord value) {
        // Each nullable typed value goes through its converter and then through bindNull or
        // bindString. A null converter result is stored as SQL NULL instead of failing at bind
        // time.
        final String _tmp;
        _tmp = EncryptedMHealthRecordDao_Impl.this.__recordIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = EncryptedMHealthRecordDao_Impl.this.__writeDataGroupIdentifierConverter.serializeIdentifier(value.getSourceDataGroupId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // Bound with no null branch, unlike the values around it, so every record is expected to
        // carry a resource id from its provider.
        stmt.bindString(3, value.getResourceIdFromProvider());
        final String _tmp_2;
        _tmp_2 = EncryptedMHealthRecordDao_Impl.this.__dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = EncryptedMHealthRecordDao_Impl.this.__userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final Integer _tmp_4;
        // The data type is stored as the Integer the converter returns, widened to long by
        // bindLong. Query arguments go through the same conversion, so stored and searched values
        // agree.
        _tmp_4 = EncryptedMHealthRecordDao_Impl.this.__converters.mHealthDataTypeToInt(value.getMHealthDataType());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_4);
        }
        final Long _tmp_5;
        // Dates are stored as the Long from dateToLong, and reads rebuild them with longToDate.
        // observeRecordsFetchedAfter compares against this stored number directly.
        _tmp_5 = EncryptedMHealthRecordDao_Impl.this.__converters.dateToLong(value.getFetchedTime());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        // Position 8 is the summary_epoch_day column, filled from getSummaryEpochMillis. A null
        // value is kept as SQL NULL, and reads turn it back into a null Long.
        if (value.getSummaryEpochMillis() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSummaryEpochMillis());
        }
        // The three byte arrays are bound as they are. This class never inspects their contents;
        // it only stores them and hands them back.
        stmt.bindBlob(9, value.getEncryptedOriginalData());
        stmt.bindBlob(10, value.getEncryptedOpenMHealthConvertedJson());
        stmt.bindBlob(11, value.getDigest());
      }
    };
    // Writes proxy rows. Each row links a record, through record_id, to a read data group and
    // carries its own encrypted_dek blob.
    this.__insertionAdapterOfDataProxyForMHealthRecord = new EntityInsertionAdapter<DataProxyForMHealthRecord>(__db) {
      @Override
      protected String createQuery() {
        // Four placeholders in column order. OR REPLACE again turns a repeated save into an
        // overwrite instead of a constraint failure.
        return "INSERT OR REPLACE INTO `data_proxy_for_mhealth_record_table` (`data_group_id`,`record_id`,`data_group_source_id`,`encrypted_dek`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, DataProxyForMHealthRecord value) {
        final String _tmp;
        _tmp = EncryptedMHealthRecordDao_Impl.this.__readDataGroupIdentifierConverter.serializeIdentifier(value.getDataGroupId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        // record_id uses the same converter as the record table's identifier column, so the joins
        // on record_id = identifier line up.
        _tmp_1 = EncryptedMHealthRecordDao_Impl.this.__recordIdentifierConverter.serializeIdentifier(value.getRecordIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final String _tmp_2;
        // The value from getSourceDataGroupId goes into the column named data_group_source_id. The
        // record table's matching column is named source_data_group_id, and reads must use each
        // table's own name.
        _tmp_2 = EncryptedMHealthRecordDao_Impl.this.__writeDataGroupIdentifierConverter.serializeIdentifier(value.getSourceDataGroupId());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        // The key blob is bound without a null check, like the record blobs.
        stmt.bindBlob(4, value.getEncryptedDEK());
      }
    };
    // The statement removes rows only from encrypted_mhealth_record_table. Proxy rows that point
    // at the deleted records are not touched by it.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM encrypted_mhealth_record_table WHERE user_id = ? AND provider_id = ?";
        return _query;
      }
    };
  }

  // Suspends until both lists are written. Either list may be empty, in which case its adapter
  // writes no rows.
  @Override
  public Object saveRecords(final List<EncryptedMHealthRecord> records,
      final List<DataProxyForMHealthRecord> proxies, final Continuation<? super Unit> $completion) {
    // The true flag has Room run the callable in its transaction context. The explicit
    // beginTransaction and endTransaction calls below mark the real transaction boundaries.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Sentry.getSpan returns the currently active span or null. A child span tagged
        // db.sql.room is opened only when a parent exists, and every later use of it is
        // null-guarded.
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
        // Both inserts share one transaction. If the proxy insert throws, the records inserted
        // just before are rolled back too, so one call writes both lists or neither.
        __db.beginTransaction();
        try {
          __insertionAdapterOfEncryptedMHealthRecord.insert(records);
          __insertionAdapterOfDataProxyForMHealthRecord.insert(proxies);
          // Success must be marked only after both inserts have run. endTransaction commits only
          // when this call was reached.
          __db.setTransactionSuccessful();
          if (_sentry_innerTracer != null) {
            _sentry_innerTracer.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure. Without setTransactionSuccessful the transaction rolls
          // back. The span is finished either way, but its status is set to OK only on the success
          // path.
          __db.endTransaction();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }
    }, $completion);
  }

  // The query only reads. It returns the distinct identifier strings of every record stored for
  // the user and changes no rows. If the user has no records, the list is empty.
  @Override
  public Object getUserRecordIds(final Identifier<User> userId,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT identifier FROM encrypted_mhealth_record_table WHERE user_id = ?";
    // Takes a query object from Room's shared pool with room for one argument. It is bound here on
    // the calling thread and released in the callable's finally block, so nothing may touch it
    // after the call completes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // This signal goes to CoroutinesRoom.execute, which cancels it when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction, since a single read needs none.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized to the row count. Column 0 is the only selected column, and
          // DISTINCT means each identifier appears once.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
          // Released last, after the cursor is closed, which returns the query object to the pool.
          // This call runs its query only once, so releasing it here is final.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Deletes every record row for the given user and provider pair in one write transaction. Proxy
  // rows for those records are left in place by this method.
  @Override
  public Object deleteProviderRecords(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
        // Unlike the SELECT methods, binding happens inside the callable, because the shared
        // statement may only be used between acquire and release. Both ids pass through the same
        // converters used at write time; otherwise the WHERE clause would match nothing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        final String _tmp;
        _tmp = __userIdentifierConverter.serializeIdentifier(userId);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        final String _tmp_1;
        _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(providerId);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        // The outer try makes sure the shared statement is released even when beginTransaction or
        // the delete throws. The inner try ends the transaction first, so the order is: end the
        // transaction, finish the span, release the statement.
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of deleted rows, but it is discarded. The
            // caller only learns that the call completed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            if (_sentry_innerTracer != null) {
              _sentry_innerTracer.setStatus(SpanStatus.OK);
            }
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
            if (_sentry_innerTracer != null) {
               _sentry_innerTracer.finish();
            }
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Looks up one record by identifier and owner. IS, unlike =, lets a NULL bound value match a
  // NULL column, so a null converter result still finds rows whose column is NULL. Returns null
  // when nothing matches.
  @Override
  public Object findRecord(final Identifier<User> userId, final Identifier<EncryptedFHIRRRecord> recordId,
      final Continuation<? super EncryptedMHealthRecord> $completion) {
    final String _sql = "SELECT * FROM encrypted_mhealth_record_table WHERE identifier is ? AND user_id is ?";
    // Two argument slots, filled in the order the placeholders appear: record identifier first,
    // then user.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __recordIdentifierConverter.serializeIdentifier(recordId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EncryptedMHealthRecord>() {
      @Override
      public EncryptedMHealthRecord call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails immediately if a column is missing, rather than reading
          // wrong positions. Indices are looked up once per run, not once per row.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
          final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final EncryptedMHealthRecord _result;
          // Only the first row becomes a record, and any further matches are ignored. With no row
          // at all the result is null.
          if (_cursor.moveToFirst()) {
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp;
            // Every typed column follows the same steps: read a NULL as null, convert it, and
            // throw IllegalStateException if the converter result is null. A stored row with a
            // NULL identifier therefore surfaces as an exception, not as a missing record.
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            } else {
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
              }
              _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              } else {
                final String _tmpResourceIdFromProvider;
                // Read with no isNull check, unlike the typed columns around it, and passed to the
                // record as it is.
                _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                final Identifier<DataProvider> _tmpProviderId;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfProviderId)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getString(_cursorIndexOfProviderId);
                }
                _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
                if (_tmpProviderId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                } else {
                  final Identifier<User> _tmpUserId;
                  final String _tmp_3;
                  if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmp_3 = null;
                  } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfUserId);
                  }
                  _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_3);
                  if (_tmpUserId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                  } else {
                    final MHealthDataType _tmpMHealthDataType;
                    final Integer _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                      _tmp_4 = null;
                    } else {
                      _tmp_4 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                    }
                    // If toMHealthDataType returns null for the stored integer, the whole read
                    // fails with IllegalStateException instead of skipping the row.
                    _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_4);
                    if (_tmpMHealthDataType == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                    } else {
                      final Date _tmpFetchedTime;
                      final Long _tmp_5;
                      if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                        _tmp_5 = null;
                      } else {
                        _tmp_5 = _cursor.getLong(_cursorIndexOfFetchedTime);
                      }
                      _tmpFetchedTime = __converters.toDate(_tmp_5);
                      if (_tmpFetchedTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                      } else {
                        // summary_epoch_day is the one scalar column allowed to be null. It is
                        // copied straight into a nullable Long with no converter.
                        final Long _tmpSummaryEpochDay;
                        if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                          _tmpSummaryEpochDay = null;
                        } else {
                          _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                        }
                        final byte[] _tmpEncryptedOriginalData;
                        // The blobs are read back exactly as stored, with no null branch and no
                        // decoding.
                        _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                        final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                        _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                        final byte[] _tmpDigest;
                        _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                        // The argument order mirrors the insert column order. Swapping two
                        // Identifier arguments or two byte[] arguments would still compile but
                        // would silently exchange data.
                        _result = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                      }
                    }
                  }
                }
              }
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits one record per run: the first row for the user, provider and data type, ordered by
  // summary_epoch_day. SQLite sorts NULL before any number in ascending order, so a record with no
  // summary day wins over dated ones. With days 5 and 3, the day 3 record is emitted. Emits null
  // when nothing matches.
  @Override
  public Flow<EncryptedMHealthRecord> observeRecords(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final MHealthDataType dataType) {
    final String _sql = "SELECT * FROM encrypted_mhealth_record_table WHERE user_id = ? AND provider_id =? AND mhealth_data_type = ? ORDER BY summary_epoch_day";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final Integer _tmp_2;
    _tmp_2 = __converters.mHealthDataTypeToInt(dataType);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    // createFlow reruns this callable whenever Room's invalidation tracker sees a write to the
    // listed table, so a saveRecords or a delete causes a fresh emission. The statement is bound
    // once here and reused by every run with the same arguments.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"encrypted_mhealth_record_table"}, new Callable<EncryptedMHealthRecord>() {
      @Override
      public EncryptedMHealthRecord call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         // The cursor is closed after each run, but the statement is deliberately not released
         // here, because later reruns of the flow need it still bound.
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
          final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final EncryptedMHealthRecord _result;
          // Only the first row of the ordered result is used, which is the one with the smallest
          // summary day.
          if (_cursor.moveToFirst()) {
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            } else {
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
              }
              _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              } else {
                final String _tmpResourceIdFromProvider;
                _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                final Identifier<DataProvider> _tmpProviderId;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfProviderId)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getString(_cursorIndexOfProviderId);
                }
                _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
                if (_tmpProviderId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                } else {
                  final Identifier<User> _tmpUserId;
                  final String _tmp_3;
                  if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmp_3 = null;
                  } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfUserId);
                  }
                  _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_3);
                  if (_tmpUserId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                  } else {
                    final MHealthDataType _tmpMHealthDataType;
                    final Integer _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                      _tmp_4 = null;
                    } else {
                      _tmp_4 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                    }
                    _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_4);
                    if (_tmpMHealthDataType == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                    } else {
                      final Date _tmpFetchedTime;
                      final Long _tmp_5;
                      if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                        _tmp_5 = null;
                      } else {
                        _tmp_5 = _cursor.getLong(_cursorIndexOfFetchedTime);
                      }
                      _tmpFetchedTime = __converters.toDate(_tmp_5);
                      if (_tmpFetchedTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                      } else {
                        final Long _tmpSummaryEpochDay;
                        if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                          _tmpSummaryEpochDay = null;
                        } else {
                          _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                        }
                        final byte[] _tmpEncryptedOriginalData;
                        _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                        final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                        _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                        final byte[] _tmpDigest;
                        _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                        _result = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                      }
                    }
                  }
                }
              }
            }
          } else {
            // When no row matches, the flow emits null instead of skipping the emission.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      // Releasing is tied to the callable's finalize, which the garbage collector runs once the
      // flow and its callable are unreachable. Until then the pooled query stays taken.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the distinct strings from the identifier column for records stored under this user and
  // provider. The list is empty when there are none. The data type is not filtered.
  @Override
  public Object getProviderRecordIds(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT identifier FROM encrypted_mhealth_record_table WHERE user_id = ? AND provider_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A single non-transactional read. Cancelling the caller cancels the signal passed alongside
    // it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized to the row count and filled from column 0, the only selected
          // column.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
          _statement.release();
        }
      }
    }, $completion);
  }

  // For each proxy row in the read group whose record belongs to the user, emits a pair of that
  // proxy and its full record. The join chooses which proxy rows qualify. The records themselves
  // are loaded by a second query on identifier and matched back by string.
  @Override
  public Flow<List<EncryptedMHealthRecordWithProxy>> observeRecordsWithProxyByReadGroup(
      final Identifier<User> userId, final Identifier<ReadDataGroup> readGroupId) {
    // SELECT * returns the columns of both tables. Only the four proxy columns are read from this
    // cursor; record fields come from the follow-up query.
    final String _sql = "SELECT * FROM data_proxy_for_mhealth_record_table proxies INNER JOIN encrypted_mhealth_record_table records ON proxies.record_id = records.identifier WHERE proxies.data_group_id = ? AND records.user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readGroupId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // true runs each emission inside a transaction, so the join and the follow-up record query see
    // the same data. Both tables are listed, so a write to either one triggers a rerun.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"encrypted_mhealth_record_table","data_proxy_for_mhealth_record_table"}, new Callable<List<EncryptedMHealthRecordWithProxy>>() {
      @Override
      public List<EncryptedMHealthRecordWithProxy> call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
        // The transaction covers the main query and the relation query, which runs with no
        // transaction of its own.
        __db.beginTransaction();
        try {
          // true allows Room to copy the cursor before it is read. This cursor is walked twice:
          // once for keys and once for results.
          final  Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
            final int _cursorIndexOfEncryptedDEK = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
            // First pass: each record_id becomes a key with a null placeholder. Several proxies
            // for the same record collapse into one key, so that record is fetched only once.
            final ArrayMap<String, EncryptedMHealthRecord> _collectionRecords = new ArrayMap<String, EncryptedMHealthRecord>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfRecordId);
              _collectionRecords.put(_tmpKey, null);
            }
            // moveToPosition(-1) rewinds to before the first row, so the second pass's moveToNext
            // starts at row 0. Without it, the second loop would produce no results.
            _cursor.moveToPosition(-1);
            // Replaces the placeholders with records loaded by identifier. This must run before
            // the second pass reads from the map.
            __fetchRelationshipencryptedMheathRecordTableAsorgBralarenAndroidPhrDataMhealthModelsEncryptedMHealthRecord(_collectionRecords);
            final List<EncryptedMHealthRecordWithProxy> _result = new ArrayList<EncryptedMHealthRecordWithProxy>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              // The proxy is rebuilt column by column, with the same fail-on-null checks used for
              // records.
              final DataProxyForMHealthRecord _tmpMRecord;
              final Identifier<ReadDataGroup> _tmpDataGroupId;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDataGroupId)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupId);
              }
              _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmpDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
              } else {
                final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfRecordId)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfRecordId);
                }
                _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_3);
                if (_tmpRecordIdentifier == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
                } else {
                  final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
                  final String _tmp_4;
                  if (_cursor.isNull(_cursorIndexOfDataGroupSourceId)) {
                    _tmp_4 = null;
                  } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
                  }
                  _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_4);
                  if (_tmpSourceDataGroupId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
                  } else {
                    final byte[] _tmpEncryptedDEK;
                    _tmpEncryptedDEK = _cursor.getBlob(_cursorIndexOfEncryptedDEK);
                    _tmpMRecord = new DataProxyForMHealthRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpEncryptedDEK);
                  }
                }
              }
              final EncryptedMHealthRecord _tmpRecord;
              // The record is matched back by the raw record_id string. A key the relation query
              // did not fill stays null, and the pair is then built with that null.
              _tmpRecord = _collectionRecords.get(_cursor.getString(_cursorIndexOfRecordId));
              final EncryptedMHealthRecordWithProxy _item = new EncryptedMHealthRecordWithProxy(_tmpMRecord,_tmpRecord);
              _result.add(_item);
            }
            // Success is marked only after every row has been built. An exception leaves the
            // transaction unmarked, so it rolls back and the error propagates out of the flow.
            __db.setTransactionSuccessful();
            if (_sentry_innerTracer != null) {
              _sentry_innerTracer.setStatus(SpanStatus.OK);
            }
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          // Runs after the inner finally has closed the cursor, so the cursor is never used
          // outside the transaction.
          __db.endTransaction();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, because the flow reruns the bound query on
        // every change.
        _statement.release();
      }
    });
  }

  // Runs the same join as observeRecordsByReadGroup but returns only the record columns. The
  // result has one entry per matching proxy row and no declared order, so a record reached through
  // two matching proxy rows appears twice.
  @Override
  public Flow<List<EncryptedMHealthRecord>> observeReadGroupSummaries(
      final Identifier<User> userId, final Identifier<ReadDataGroup> readGroupId) {
    // records.* limits the result to the record table's columns, so the column indices below
    // cannot pick up proxy columns.
    final String _sql = "SELECT records.* FROM data_proxy_for_mhealth_record_table proxies INNER JOIN encrypted_mhealth_record_table records ON proxies.record_id = records.identifier WHERE proxies.data_group_id = ? AND records.user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readGroupId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // true wraps this single query in a transaction. Both tables are watched because the join
    // reads from each.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"data_proxy_for_mhealth_record_table","encrypted_mhealth_record_table"}, new Callable<List<EncryptedMHealthRecord>>() {
      @Override
      public List<EncryptedMHealthRecord> call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
        __db.beginTransaction();
        try {
          final  Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
            final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
            final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
            final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
            final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
            final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
            final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
            final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
            // Presized to the row count. Each row is mapped with the same fail-on-null checks used
            // by the single-record readers.
            final List<EncryptedMHealthRecord> _result = new ArrayList<EncryptedMHealthRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final EncryptedMHealthRecord _item;
              final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIdentifier)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
              }
              _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmpIdentifier == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
              } else {
                final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
                }
                _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
                if (_tmpSourceDataGroupId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
                } else {
                  final String _tmpResourceIdFromProvider;
                  _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                  final Identifier<DataProvider> _tmpProviderId;
                  final String _tmp_4;
                  if (_cursor.isNull(_cursorIndexOfProviderId)) {
                    _tmp_4 = null;
                  } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
                  }
                  _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
                  if (_tmpProviderId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                  } else {
                    final Identifier<User> _tmpUserId;
                    final String _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                      _tmp_5 = null;
                    } else {
                      _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
                    }
                    _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_5);
                    if (_tmpUserId == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                    } else {
                      final MHealthDataType _tmpMHealthDataType;
                      final Integer _tmp_6;
                      if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                        _tmp_6 = null;
                      } else {
                        _tmp_6 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                      }
                      _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_6);
                      if (_tmpMHealthDataType == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                      } else {
                        final Date _tmpFetchedTime;
                        final Long _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                          _tmp_7 = null;
                        } else {
                          _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
                        }
                        _tmpFetchedTime = __converters.toDate(_tmp_7);
                        if (_tmpFetchedTime == null) {
                          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                        } else {
                          final Long _tmpSummaryEpochDay;
                          if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                            _tmpSummaryEpochDay = null;
                          } else {
                            _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                          }
                          final byte[] _tmpEncryptedOriginalData;
                          _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                          final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                          _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                          final byte[] _tmpDigest;
                          _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                          _item = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                        }
                      }
                    }
                  }
                }
              }
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            if (_sentry_innerTracer != null) {
              _sentry_innerTracer.setStatus(SpanStatus.OK);
            }
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Builds the SQL at call time, because the IN list's length depends on the set. For three types
  // the text ends in IN (?,?,?) ORDER BY summary_epoch_day and takes four arguments: the user at
  // position 1 and the types at positions 2 to 4.
  @Override
  public Flow<List<EncryptedMHealthRecord>> observeRecordsByTypes(final Identifier<User> userId,
      final Set<? extends MHealthDataType> dataTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM encrypted_mhealth_record_table WHERE user_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND mhealth_data_type IN (");
    // The size is read once and drives both the placeholder count and the argument count. The set
    // must not change before the binding loop below, or the arguments and placeholders would
    // disagree.
    final int _inputSize = dataTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY summary_epoch_day");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    // With an empty set the argument count is 1 and the IN list holds no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // Types are bound in the set's iteration order. Order has no effect inside IN; only the count
    // must match.
    for (MHealthDataType _item : dataTypes) {
      final Integer _tmp_1;
      _tmp_1 = __converters.mHealthDataTypeToInt(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp_1);
      }
      _argIndex ++;
    }
    // Only the record table is watched, because this query reads no proxies.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"encrypted_mhealth_record_table"}, new Callable<List<EncryptedMHealthRecord>>() {
      @Override
      public List<EncryptedMHealthRecord> call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
          final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          // Each run builds a new list, so each emission is independent of the last.
          final List<EncryptedMHealthRecord> _result = new ArrayList<EncryptedMHealthRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EncryptedMHealthRecord _item_1;
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_2);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            } else {
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
              }
              _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              } else {
                final String _tmpResourceIdFromProvider;
                _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                final Identifier<DataProvider> _tmpProviderId;
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfProviderId)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
                }
                _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
                if (_tmpProviderId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                } else {
                  final Identifier<User> _tmpUserId;
                  final String _tmp_5;
                  if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmp_5 = null;
                  } else {
                    _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
                  }
                  _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_5);
                  if (_tmpUserId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                  } else {
                    final MHealthDataType _tmpMHealthDataType;
                    final Integer _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                      _tmp_6 = null;
                    } else {
                      _tmp_6 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                    }
                    _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_6);
                    if (_tmpMHealthDataType == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                    } else {
                      final Date _tmpFetchedTime;
                      final Long _tmp_7;
                      if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                        _tmp_7 = null;
                      } else {
                        _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
                      }
                      _tmpFetchedTime = __converters.toDate(_tmp_7);
                      if (_tmpFetchedTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                      } else {
                        final Long _tmpSummaryEpochDay;
                        if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                          _tmpSummaryEpochDay = null;
                        } else {
                          _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                        }
                        final byte[] _tmpEncryptedOriginalData;
                        _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                        final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                        _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                        final byte[] _tmpDigest;
                        _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                        _item_1 = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                      }
                    }
                  }
                }
              }
            }
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the rows for the user and provider whose type is in the set and whose summary_epoch_day
  // equals the given day. There is no ORDER BY, so row order is whatever SQLite returns.
  @Override
  public Flow<List<EncryptedMHealthRecord>> observeDailySummaries(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final Set<? extends MHealthDataType> dataTypes,
      final long summaryEpochDay) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM encrypted_mhealth_record_table WHERE user_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND mhealth_data_type IN (");
    final int _inputSize = dataTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND provider_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND summary_epoch_day = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The count is the user slot, plus one slot per type, plus the provider slot, plus the day
    // slot. With two types: user at 1, types at 2 and 3, provider at 4, day at 5, for a total of
    // 5.
    final int _argCount = 2 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    for (MHealthDataType _item : dataTypes) {
      final Integer _tmp_1;
      _tmp_1 = __converters.mHealthDataTypeToInt(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp_1);
      }
      _argIndex ++;
    }
    // The provider slot sits right after the last type placeholder, at 2 + size, which is 4 for
    // two types.
    _argIndex = 2 + _inputSize;
    final String _tmp_2;
    _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    _argIndex = 2 + _inputSize + 1;
    // summaryEpochDay is a primitive long, so it is bound directly with no null case. Rows with a
    // NULL summary day can never match.
    _statement.bindLong(_argIndex, summaryEpochDay);
    // Watches only the record table. Any write to it reruns the query with the same bound day.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"encrypted_mhealth_record_table"}, new Callable<List<EncryptedMHealthRecord>>() {
      @Override
      public List<EncryptedMHealthRecord> call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
          final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          // Presized to the row count. An empty result becomes an empty list, not null.
          final List<EncryptedMHealthRecord> _result = new ArrayList<EncryptedMHealthRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EncryptedMHealthRecord _item_1;
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_3);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            } else {
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
              }
              _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_4);
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              } else {
                final String _tmpResourceIdFromProvider;
                _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                final Identifier<DataProvider> _tmpProviderId;
                final String _tmp_5;
                if (_cursor.isNull(_cursorIndexOfProviderId)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getString(_cursorIndexOfProviderId);
                }
                _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_5);
                if (_tmpProviderId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                } else {
                  final Identifier<User> _tmpUserId;
                  final String _tmp_6;
                  if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmp_6 = null;
                  } else {
                    _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
                  }
                  _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
                  if (_tmpUserId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                  } else {
                    final MHealthDataType _tmpMHealthDataType;
                    final Integer _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                      _tmp_7 = null;
                    } else {
                      _tmp_7 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                    }
                    _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_7);
                    if (_tmpMHealthDataType == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                    } else {
                      final Date _tmpFetchedTime;
                      final Long _tmp_8;
                      if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                        _tmp_8 = null;
                      } else {
                        _tmp_8 = _cursor.getLong(_cursorIndexOfFetchedTime);
                      }
                      _tmpFetchedTime = __converters.toDate(_tmp_8);
                      if (_tmpFetchedTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                      } else {
                        final Long _tmpSummaryEpochDay;
                        if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                          _tmpSummaryEpochDay = null;
                        } else {
                          _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                        }
                        final byte[] _tmpEncryptedOriginalData;
                        _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                        final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                        _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                        final byte[] _tmpDigest;
                        _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                        _item_1 = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                      }
                    }
                  }
                }
              }
            }
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the user's record with this id, together with every proxy row that points at it, or null
  // when the record is absent. A record with no proxies is still emitted, with an empty list.
  @Override
  public Flow<EncryptedMHealthRecordWithProxies> observeRecordWithProxies(final Identifier<User> userId,
      final Identifier<EncryptedFHIRRRecord> recordId) {
    // = here means a null bound value never matches, unlike the IS used by findRecord and
    // findRecordByProviderId.
    final String _sql = "SELECT * FROM encrypted_mhealth_record_table WHERE user_id = ? AND identifier = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __recordIdentifierConverter.serializeIdentifier(recordId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // Runs in a transaction and watches both tables, so a change to proxy rows alone also re-emits
    // the record.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"data_proxy_for_mhealth_record_table","encrypted_mhealth_record_table"}, new Callable<EncryptedMHealthRecordWithProxies>() {
      @Override
      public EncryptedMHealthRecordWithProxies call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
        __db.beginTransaction();
        try {
          // true allows Room to copy the cursor, which is read in two passes.
          final  Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
            final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
            final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
            final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
            final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
            final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
            final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
            final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
            // Each distinct identifier gets one empty list. The containsKey check keeps the first
            // list if an identifier repeats, so a record's proxies are never split across lists.
            final ArrayMap<String, ArrayList<DataProxyForMHealthRecord>> _collection = new ArrayMap<String, ArrayList<DataProxyForMHealthRecord>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
              if (!_collection.containsKey(_tmpKey)) {
                _collection.put(_tmpKey, new ArrayList<DataProxyForMHealthRecord>());
              }
            }
            // Rewinds before the second pass, as in observeRecordsByReadGroup.
            _cursor.moveToPosition(-1);
            // Appends every proxy whose record_id equals a key to that key's list.
            __fetchRelationshipDataProxyForMHealthRecordTableAsorgBralarenAndroidPhrDataMhealthModelsDataProxyForMHealthRecord(_collection);
            final EncryptedMHealthRecordWithProxies _result;
            // Only the first row is used; any further rows are ignored.
            if (_cursor.moveToFirst()) {
              final EncryptedMHealthRecord _tmpRecord;
              final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIdentifier)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
              }
              _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmpIdentifier == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
              } else {
                final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
                }
                _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
                if (_tmpSourceDataGroupId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
                } else {
                  final String _tmpResourceIdFromProvider;
                  _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                  final Identifier<DataProvider> _tmpProviderId;
                  final String _tmp_4;
                  if (_cursor.isNull(_cursorIndexOfProviderId)) {
                    _tmp_4 = null;
                  } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
                  }
                  _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
                  if (_tmpProviderId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                  } else {
                    final Identifier<User> _tmpUserId;
                    final String _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                      _tmp_5 = null;
                    } else {
                      _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
                    }
                    _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_5);
                    if (_tmpUserId == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                    } else {
                      final MHealthDataType _tmpMHealthDataType;
                      final Integer _tmp_6;
                      if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                        _tmp_6 = null;
                      } else {
                        _tmp_6 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                      }
                      _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_6);
                      if (_tmpMHealthDataType == null) {
                        throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                      } else {
                        final Date _tmpFetchedTime;
                        final Long _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                          _tmp_7 = null;
                        } else {
                          _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
                        }
                        _tmpFetchedTime = __converters.toDate(_tmp_7);
                        if (_tmpFetchedTime == null) {
                          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                        } else {
                          final Long _tmpSummaryEpochDay;
                          if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                            _tmpSummaryEpochDay = null;
                          } else {
                            _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                          }
                          final byte[] _tmpEncryptedOriginalData;
                          _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                          final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                          _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                          final byte[] _tmpDigest;
                          _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                          _tmpRecord = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                        }
                      }
                    }
                  }
                }
              }
              final ArrayList<DataProxyForMHealthRecord> _tmpProxiesCollection;
              // The list is looked up by the raw identifier string. Every key received a list in
              // the first pass, so a record with no proxies gets an empty list rather than null.
              _tmpProxiesCollection = _collection.get(_cursor.getString(_cursorIndexOfIdentifier));
              _result = new EncryptedMHealthRecordWithProxies(_tmpRecord,_tmpProxiesCollection);
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            if (_sentry_innerTracer != null) {
              _sentry_innerTracer.setStatus(SpanStatus.OK);
            }
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Maps a provider's own resource id back to the stored identifier string, for one user, provider
  // and type. LIMIT 1 returns at most one result even when several rows match, and with no ORDER
  // BY which one is not fixed. Returns null when nothing matches.
  @Override
  public Object findRecordIdByProviderId(final Identifier<DataProvider> providerId,
      final Identifier<User> userId, final String resourceIdFromProvider,
      final MHealthDataType type, final Continuation<? super String> $completion) {
    final String _sql = "SELECT identifier FROM encrypted_mhealth_record_table WHERE resource_id_from_provider is ? AND provider_id is ? AND user_id is ? AND mhealth_data_type is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Bound with bindString and no null branch. All four conditions use IS, so the converted ids
    // may be null and still match NULL columns.
    _statement.bindString(_argIndex, resourceIdFromProvider);
    _argIndex = 2;
    final String _tmp;
    _tmp = __dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    final Integer _tmp_2;
    _tmp_2 = __converters.mHealthDataTypeToInt(type);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // The result is null both when no row exists and when the selected identifier is NULL,
          // and the caller cannot tell these apart.
          if(_cursor.moveToFirst()) {
            final String _tmp_3;
            if (_cursor.isNull(0)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(0);
            }
            _result = _tmp_3;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
          _statement.release();
        }
      }
    }, $completion);
  }

  // Filters by user, types and provider, and compares fetched_time to the converted date with >.
  // Only records whose stored time is later than that value are emitted, ordered by
  // summary_epoch_day.
  @Override
  public Flow<List<EncryptedMHealthRecord>> observeRecordsFetchedAfter(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final Set<? extends MHealthDataType> dataTypes,
      final Date fetchedAfter) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM encrypted_mhealth_record_table WHERE user_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND mhealth_data_type IN (");
    final int _inputSize = dataTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND provider_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND fetched_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY summary_epoch_day");
    final String _sql = _stringBuilder.toString();
    // Same argument layout as observeDailySummaries: user, then the types, then provider, then the
    // time value. With one type the count is 4.
    final int _argCount = 2 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    for (MHealthDataType _item : dataTypes) {
      final Integer _tmp_1;
      _tmp_1 = __converters.mHealthDataTypeToInt(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp_1);
      }
      _argIndex ++;
    }
    _argIndex = 2 + _inputSize;
    final String _tmp_2;
    _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    _argIndex = 2 + _inputSize + 1;
    final Long _tmp_3;
    // dateToLong produces the same number the insert adapter stored. A null result binds NULL, and
    // = never matches NULL in SQLite, so the flow then emits empty lists.
    _tmp_3 = __converters.dateToLong(fetchedAfter);
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    // Rows inserted later with a later fetched_time cause a rerun that includes them.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"encrypted_mhealth_record_table"}, new Callable<List<EncryptedMHealthRecord>>() {
      @Override
      public List<EncryptedMHealthRecord> call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
          final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          // Presized to the row count and filled in the query's summary-day order.
          final List<EncryptedMHealthRecord> _result = new ArrayList<EncryptedMHealthRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EncryptedMHealthRecord _item_1;
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_4);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            } else {
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
              }
              _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_5);
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              } else {
                final String _tmpResourceIdFromProvider;
                _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                final Identifier<DataProvider> _tmpProviderId;
                final String _tmp_6;
                if (_cursor.isNull(_cursorIndexOfProviderId)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getString(_cursorIndexOfProviderId);
                }
                _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_6);
                if (_tmpProviderId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                } else {
                  final Identifier<User> _tmpUserId;
                  final String _tmp_7;
                  if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmp_7 = null;
                  } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfUserId);
                  }
                  _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_7);
                  if (_tmpUserId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                  } else {
                    final MHealthDataType _tmpMHealthDataType;
                    final Integer _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                      _tmp_8 = null;
                    } else {
                      _tmp_8 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                    }
                    _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_8);
                    if (_tmpMHealthDataType == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                    } else {
                      final Date _tmpFetchedTime;
                      final Long _tmp_9;
                      if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                        _tmp_9 = null;
                      } else {
                        _tmp_9 = _cursor.getLong(_cursorIndexOfFetchedTime);
                      }
                      _tmpFetchedTime = __converters.toDate(_tmp_9);
                      if (_tmpFetchedTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                      } else {
                        final Long _tmpSummaryEpochDay;
                        if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                          _tmpSummaryEpochDay = null;
                        } else {
                          _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                        }
                        final byte[] _tmpEncryptedOriginalData;
                        _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                        final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                        _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                        final byte[] _tmpDigest;
                        _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                        _item_1 = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                      }
                    }
                  }
                }
              }
            }
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Not filtered by user, so any record with this identifier qualifies. Emits the first such row
  // by summary_epoch_day, or null if there is none.
  @Override
  public Flow<EncryptedMHealthRecord> observeRecordById(
      final Identifier<EncryptedFHIRRRecord> recordId) {
    final String _sql = "SELECT * FROM encrypted_mhealth_record_table WHERE identifier = ? ORDER BY summary_epoch_day";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __recordIdentifierConverter.serializeIdentifier(recordId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Watches only the record table, so proxy changes do not cause a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"encrypted_mhealth_record_table"}, new Callable<EncryptedMHealthRecord>() {
      @Override
      public EncryptedMHealthRecord call() throws Exception {
        final ISpan _sentry_tracer = Sentry.getSpan();
        final ISpan _sentry_innerTracer;
        if (_sentry_tracer != null) {
          _sentry_innerTracer = _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao");
        } else {
          _sentry_innerTracer = null;
        }
         final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfMHealthDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedOriginalData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data");
          final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final EncryptedMHealthRecord _result;
          if (_cursor.moveToFirst()) {
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_1);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            } else {
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
              }
              _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              } else {
                final String _tmpResourceIdFromProvider;
                _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                final Identifier<DataProvider> _tmpProviderId;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfProviderId)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfProviderId);
                }
                _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_3);
                if (_tmpProviderId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
                } else {
                  final Identifier<User> _tmpUserId;
                  final String _tmp_4;
                  if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmp_4 = null;
                  } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
                  }
                  _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
                  if (_tmpUserId == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                  } else {
                    final MHealthDataType _tmpMHealthDataType;
                    final Integer _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                      _tmp_5 = null;
                    } else {
                      _tmp_5 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                    }
                    _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_5);
                    if (_tmpMHealthDataType == null) {
                      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                    } else {
                      final Date _tmpFetchedTime;
                      final Long _tmp_6;
                      if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                        _tmp_6 = null;
                      } else {
                        _tmp_6 = _cursor.getLong(_cursorIndexOfFetchedTime);
                      }
                      _tmpFetchedTime = __converters.toDate(_tmp_6);
                      if (_tmpFetchedTime == null) {
                        throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                      } else {
                        final Long _tmpSummaryEpochDay;
                        if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                          _tmpSummaryEpochDay = null;
                        } else {
                          _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                        }
                        final byte[] _tmpEncryptedOriginalData;
                        _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                        final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                        _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                        final byte[] _tmpDigest;
                        _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                        _result = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                      }
                    }
                  }
                }
              }
            }
          } else {
            // A missing identifier emits null rather than ending the flow.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_innerTracer != null) {
             _sentry_innerTracer.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads the record at the cursor's current row, by column name.
  private EncryptedMHealthRecord __readRecord(final Cursor _cursor) {
    final Identifier<EncryptedFHIRRRecord> _identifier = __recordIdentifierConverter.deserializeIdentifier(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "identifier")));
    final Identifier<WriteDataGroup> _source = __writeDataGroupIdentifierConverter.deserializeIdentifier(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id")));
    final Identifier<DataProvider> _provider = __dataProviderIdentifierConverter.deserializeIdentifier(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id")));
    final Identifier<User> _user = __userIdentifierConverter.deserializeIdentifier(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id")));
    final MHealthDataType _type = __converters.toMHealthDataType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "mhealth_data_type")));
    final Date _fetched = __converters.toDate(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time")));
    if (_identifier == null || _source == null || _provider == null || _user == null || _type == null || _fetched == null) {
      throw new IllegalStateException("Expected NON-NULL columns in encrypted_mhealth_record_table, but one was NULL.");
    }
    final int _summary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
    return new EncryptedMHealthRecord(_identifier, _source,
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider")),
        _provider, _user, _type, _fetched, _cursor.isNull(_summary) ? null : _cursor.getLong(_summary),
        _cursor.getBlob(CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_original_data")),
        _cursor.getBlob(CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_open_m_health_converted_json")),
        _cursor.getBlob(CursorUtil.getColumnIndexOrThrow(_cursor, "digest")));
  }

  // Binds the identifiers from index 1 in order.
  private RoomSQLiteQuery __query(final String _sql, final String... _args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    for (int _i = 0; _i < _args.length; _i++) {
      if (_args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else {
        _statement.bindString(_i + 1, _args[_i]);
      }
    }
    return _statement;
  }

  // The first matching record, or null.
  private Callable<EncryptedMHealthRecord> __firstRecord(final RoomSQLiteQuery _statement, final boolean _release) {
    return new Callable<EncryptedMHealthRecord>() {
      @Override
      public EncryptedMHealthRecord call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? __readRecord(_cursor) : null;
        } finally {
          _cursor.close();
          if (_release) {
            _statement.release();
          }
        }
      }
    };
  }

  @Override
  public Object deleteUserRecords(final Identifier<User> userId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM encrypted_mhealth_record_table WHERE user_id = ?");
        final String _tmp = __userIdentifierConverter.serializeIdentifier(userId);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmp);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // 0 (the epoch) when the user has no records from the provider.
  @Override
  public Object getLastFetchTime(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final Continuation<? super Date> $completion) {
    final RoomSQLiteQuery _statement = __query("SELECT CASE WHEN MAX(fetched_time) IS NULL THEN 0 ELSE MAX(fetched_time) END FROM encrypted_mhealth_record_table WHERE user_id = ? AND provider_id = ?",
        __userIdentifierConverter.serializeIdentifier(userId), __dataProviderIdentifierConverter.serializeIdentifier(providerId));
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<Date>() {
      @Override
      public Date call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? __converters.toDate(_cursor.getLong(0)) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Records reach a read group through their proxies.
  @Override
  public Flow<List<EncryptedMHealthRecord>> observeRecordsByReadGroup(final Identifier<User> userId,
      final Identifier<ReadDataGroup> readDataGroupId) {
    final RoomSQLiteQuery _statement = __query("SELECT r.* FROM encrypted_mhealth_record_table r INNER JOIN data_proxy_for_mhealth_record_table p ON p.record_id = r.identifier WHERE p.data_group_id = ? AND r.user_id = ?",
        __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupId), __userIdentifierConverter.serializeIdentifier(userId));
    return CoroutinesRoom.createFlow(__db, false, new String[]{"encrypted_mhealth_record_table", "data_proxy_for_mhealth_record_table"}, new Callable<List<EncryptedMHealthRecord>>() {
      @Override
      public List<EncryptedMHealthRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<EncryptedMHealthRecord> _result = new ArrayList<EncryptedMHealthRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readRecord(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<EncryptedMHealthRecord> observeRecord(final Identifier<User> userId,
      final Identifier<EncryptedFHIRRRecord> recordId) {
    final RoomSQLiteQuery _statement = __query("SELECT * FROM encrypted_mhealth_record_table WHERE user_id = ? AND identifier = ?",
        __userIdentifierConverter.serializeIdentifier(userId), __recordIdentifierConverter.serializeIdentifier(recordId));
    return CoroutinesRoom.createFlow(__db, false, new String[]{"encrypted_mhealth_record_table"}, __firstRecord(_statement, false));
  }

  @Override
  public Object findRecordByProviderId(final Identifier<DataProvider> providerId,
      final Identifier<User> userId, final String resourceIdFromProvider, final MHealthDataType type,
      final Continuation<? super EncryptedMHealthRecord> $completion) {
    final Integer _type = __converters.mHealthDataTypeToInt(type);
    final RoomSQLiteQuery _statement = __query("SELECT * FROM encrypted_mhealth_record_table WHERE resource_id_from_provider is ? AND provider_id is ? AND user_id is ? AND mhealth_data_type is ? LIMIT 1",
        resourceIdFromProvider, __dataProviderIdentifierConverter.serializeIdentifier(providerId),
        __userIdentifierConverter.serializeIdentifier(userId), _type == null ? null : _type.toString());
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), __firstRecord(_statement, true), $completion);
  }


  // Returns an empty list: every converter this class uses is created in its own fields, so none
  // has to be supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Sets each value in _map to the record whose identifier equals its key. Keys with no matching
  // row keep their current value, so callers that seeded null placeholders still see null for
  // them. It runs inside the caller's transaction and opens no span.
  private void __fetchRelationshipencryptedMheathRecordTableAsorgBralarenAndroidPhrDataMhealthModelsEncryptedMHealthRecord(
      final ArrayMap<String, EncryptedMHealthRecord> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With an empty map there is nothing to query, and returning early avoids building an IN list
    // with no placeholders.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one statement: fetch in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // false marks a relation with one value per key. The helper splits the keys into chunks
      // within the limit, calls this method for each chunk, and copies the filled values back into
      // _map. With a limit of 999, 2,500 keys become three calls covering 999, 999 and 502 keys.
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipencryptedMheathRecordTableAsorgBralarenAndroidPhrDataMhealthModelsEncryptedMHealthRecord(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The explicit column list fixes the positions 0 to 10 that the constants below rely on.
    // Reordering it means changing those constants too.
    _stringBuilder.append("SELECT `identifier`,`source_data_group_id`,`resource_id_from_provider`,`provider_id`,`user_id`,`mhealth_data_type`,`fetched_time`,`summary_epoch_day`,`encrypted_original_data`,`encrypted_open_m_health_converted_json`,`digest` FROM `encrypted_mhealth_record_table` WHERE `identifier` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per key, because the IN list holds nothing else.
    final int _argCount = 0 + _inputSize;
    int _argIndex = 1;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    for (String _item : __mapKeySet) {
      // Keys are bound as the raw text read from record_id, with no converter, so they match the
      // stored identifier text directly.
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    // No transaction or span is started here. The calling flow's transaction covers this read.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 when the column is absent. The method then returns and leaves
      // the map unchanged; the finally block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "identifier");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions follow the SELECT list above, so no name lookups are needed.
      final int _cursorIndexOfIdentifier = 0;
      final int _cursorIndexOfSourceDataGroupId = 1;
      final int _cursorIndexOfResourceIdFromProvider = 2;
      final int _cursorIndexOfProviderId = 3;
      final int _cursorIndexOfUserId = 4;
      final int _cursorIndexOfMHealthDataType = 5;
      final int _cursorIndexOfFetchedTime = 6;
      final int _cursorIndexOfSummaryEpochDay = 7;
      final int _cursorIndexOfEncryptedOriginalData = 8;
      final int _cursorIndexOfEncryptedOpenMHealthConvertedJson = 9;
      final int _cursorIndexOfDigest = 10;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows whose key is not in the map are skipped. The IN filter already limits the rows to
        // the requested keys.
        if (_map.containsKey(_tmpKey)) {
          final EncryptedMHealthRecord _item_1;
          final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfIdentifier)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
          }
          _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp);
          if (_tmpIdentifier == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
          } else {
            final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSourceDataGroupId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
            }
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
            if (_tmpSourceDataGroupId == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
            } else {
              final String _tmpResourceIdFromProvider;
              _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
              final Identifier<DataProvider> _tmpProviderId;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfProviderId)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfProviderId);
              }
              _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmpProviderId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>', but it was NULL.");
              } else {
                final Identifier<User> _tmpUserId;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getString(_cursorIndexOfUserId);
                }
                _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_3);
                if (_tmpUserId == null) {
                  throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                } else {
                  final MHealthDataType _tmpMHealthDataType;
                  final Integer _tmp_4;
                  if (_cursor.isNull(_cursorIndexOfMHealthDataType)) {
                    _tmp_4 = null;
                  } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfMHealthDataType);
                  }
                  _tmpMHealthDataType = __converters.toMHealthDataType(_tmp_4);
                  if (_tmpMHealthDataType == null) {
                    throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.common.interapp.MHealthDataType', but it was NULL.");
                  } else {
                    final Date _tmpFetchedTime;
                    final Long _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                      _tmp_5 = null;
                    } else {
                      _tmp_5 = _cursor.getLong(_cursorIndexOfFetchedTime);
                    }
                    _tmpFetchedTime = __converters.toDate(_tmp_5);
                    if (_tmpFetchedTime == null) {
                      throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                    } else {
                      final Long _tmpSummaryEpochDay;
                      if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                        _tmpSummaryEpochDay = null;
                      } else {
                        _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                      }
                      final byte[] _tmpEncryptedOriginalData;
                      _tmpEncryptedOriginalData = _cursor.getBlob(_cursorIndexOfEncryptedOriginalData);
                      final byte[] _tmpEncryptedOpenMHealthConvertedJson;
                      _tmpEncryptedOpenMHealthConvertedJson = _cursor.getBlob(_cursorIndexOfEncryptedOpenMHealthConvertedJson);
                      final byte[] _tmpDigest;
                      _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
                      _item_1 = new EncryptedMHealthRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpMHealthDataType,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedOriginalData,_tmpEncryptedOpenMHealthConvertedJson,_tmpDigest);
                    }
                  }
                }
              }
            }
          }
          // put replaces the null placeholder. If two rows share an identifier, the later row
          // wins.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Closed on every path, including the early return when the key column is missing.
      _cursor.close();
    }
  }

  // Appends to each key's list every proxy row whose record_id equals that key, in the order the
  // cursor returns rows. Keys with no proxies keep their empty list. Like the record fetch, it
  // relies on the caller's transaction.
  private void __fetchRelationshipDataProxyForMHealthRecordTableAsorgBralarenAndroidPhrDataMhealthModelsDataProxyForMHealthRecord(
      final ArrayMap<String, ArrayList<DataProxyForMHealthRecord>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one statement: fetch in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // true marks list values. The chunk maps share the same list objects, so proxies appended in
      // each chunk call already sit in _map's lists and nothing has to be copied back.
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipDataProxyForMHealthRecordTableAsorgBralarenAndroidPhrDataMhealthModelsDataProxyForMHealthRecord(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects proxies by record_id. The four listed columns fix the positions 0 to 3 used below.
    _stringBuilder.append("SELECT `data_group_id`,`record_id`,`data_group_source_id`,`encrypted_dek` FROM `data_proxy_for_mhealth_record_table` WHERE `record_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    int _argIndex = 1;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If record_id is absent from the cursor, the method returns and every list stays as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "record_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfDataGroupId = 0;
      final int _cursorIndexOfRecordId = 1;
      final int _cursorIndexOfDataGroupSourceId = 2;
      final int _cursorIndexOfEncryptedDEK = 3;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // get returns null for a key that was not requested, and the row is then skipped. For
        // requested keys, observeRecord's first pass always created a list.
        final ArrayList<DataProxyForMHealthRecord> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final DataProxyForMHealthRecord _item_1;
          final Identifier<ReadDataGroup> _tmpDataGroupId;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfDataGroupId)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfDataGroupId);
          }
          _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp);
          if (_tmpDataGroupId == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
          } else {
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRecordId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfRecordId);
            }
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_1);
            if (_tmpRecordIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            } else {
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDataGroupSourceId)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
              }
              _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              } else {
                final byte[] _tmpEncryptedDEK;
                _tmpEncryptedDEK = _cursor.getBlob(_cursorIndexOfEncryptedDEK);
                _item_1 = new DataProxyForMHealthRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpEncryptedDEK);
              }
            }
          }
          // Several proxies for the same record land in the same list, one entry per row.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closed on every path, including the early return and any conversion exception.
      _cursor.close();
    }
  }
}
