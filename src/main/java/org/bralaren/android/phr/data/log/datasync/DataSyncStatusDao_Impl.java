/*
 * Keeps the bookkeeping of data syncs in three linked tables. Sync statuses are keyed per user and
 * provider and carry an encrypted keyset blob. Fetch statuses point back at a sync status.
 * Encrypted cache entries point at both a fetch status and a sync status. The constructor compiles
 * insert and update adapters for whole entities and shared statements for narrow updates and
 * deletes, all bound to __db and to the converter fields. One-shot reads acquire a pooled query,
 * bind it, map rows through the read helpers and release it. The observe methods return Flows that
 * re-run their query after writes to data_sync_status_table. Every write runs inside its own
 * transaction. A status counts as active when its state is neither COMPLETED nor ERROR.
 */
package org.bralaren.android.phr.data.log.datasync;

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

import ca.uhn.fhir.context.FhirVersionEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.DataSyncCacheEntryIdentifierConverter;
import org.bralaren.android.phr.data.DataSyncFetchStatusIdentifierConverter;
import org.bralaren.android.phr.data.DataSyncStatusIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.user.User;

/**
 * Room implementation of DataSyncStatusDao, written by hand in the form of the other DAO
 * implementations. It covers the three data sync tables: data_sync_status_table,
 * data_sync_fetch_status_table and encrypted_data_sync_cache_table. States are stored by their
 * enum names.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataSyncStatusDao_Impl extends DataSyncStatusDao {
  // The one database that every adapter, shared statement, query, Flow and transaction in this
  // class uses.
  private final RoomDatabase __db;

  // Each identifier column goes through the converter of the type it refers to. For example,
  // data_sync_status_identifier in both the fetch and cache tables is written and read with
  // __dataSyncStatusIdentifierConverter. Binding and reading must therefore use the same
  // converter, or stored strings will not match query arguments.
  private final DataSyncFetchStatusIdentifierConverter __dataSyncFetchStatusIdentifierConverter = new DataSyncFetchStatusIdentifierConverter();

  private final DataSyncStatusIdentifierConverter __dataSyncStatusIdentifierConverter = new DataSyncStatusIdentifierConverter();

  private final DataSyncCacheEntryIdentifierConverter __dataSyncCacheEntryIdentifierConverter = new DataSyncCacheEntryIdentifierConverter();

  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  private final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter();

  // Converts dates to and from epoch-style longs and FHIR versions to and from strings. The bind
  // methods use it on writes and the read helpers use it on reads.
  private final Converters __converters = new Converters();

  // The state columns hold the strings these three converters produce. The literal states in the
  // queries below ('COMPLETED', 'ERROR', 'PENDING') match rows only while the converters keep
  // writing those exact strings. The sync status converter is called through fromStatus and
  // toStatus, and the other two through toDatabaseValue and fromDatabaseValue.
  private final DataSyncStatus.Status.Converter __statusConverter = new DataSyncStatus.Status.Converter();

  private final DataSyncFetchStatus.Status.Converter __fetchStatusConverter = new DataSyncFetchStatus.Status.Converter();

  private final DataSyncCacheEntry.Status.Converter __cacheEntryStatusConverter = new DataSyncCacheEntry.Status.Converter();

  // The insertion adapters compile their INSERT once and rebind it for each entity passed to
  // insert.
  private final EntityInsertionAdapter<DataSyncFetchStatus> __insertionAdapterOfDataSyncFetchStatus;

  private final EntityInsertionAdapter<EncryptedDataSyncStatus> __insertionAdapterOfEncryptedDataSyncStatus;

  private final EntityInsertionAdapter<EncryptedDataSyncCacheEntry> __insertionAdapterOfEncryptedDataSyncCacheEntry;

  // The update adapters rewrite every column of the row whose identifier equals the entity's
  // identifier, and they report how many rows changed.
  private final EntityDeletionOrUpdateAdapter<DataSyncFetchStatus> __updateAdapterOfDataSyncFetchStatus;

  private final EntityDeletionOrUpdateAdapter<EncryptedDataSyncStatus> __updateAdapterOfEncryptedDataSyncStatus;

  // Each SharedSQLiteStatement keeps one compiled statement for reuse. Every use must pair acquire
  // with release, which the methods below do in a finally block, so the statement is released even
  // when the update or delete throws.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDataSyncCacheEntryState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDataSyncCacheEntryRecord;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataSyncCacheEntries;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataSyncFetchStatuses;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDataSyncStatus;

  public DataSyncStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataSyncFetchStatus = new EntityInsertionAdapter<DataSyncFetchStatus>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 7 are bound in the order of this column list by bind below.
        return "INSERT OR ABORT INTO `data_sync_fetch_status_table` (`identifier`,`data_sync_status_identifier`,`data_type`,`next_page_url`,`start_time`,`modified_time`,`state`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataSyncFetchStatus value) {
        final String _tmp_1 = __dataSyncFetchStatusIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp_1);
        }
        final String _tmp_2 = __dataSyncStatusIdentifierConverter.serializeIdentifier(value.getDataSyncStatusIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_2);
        }
        // data_type and the blobs elsewhere are bound without a null branch, so the entity must
        // supply non-null values for these columns.
        stmt.bindString(3, value.getDataTypeString());
        // A null next page URL is stored as NULL rather than an empty string, and readFetchStatus
        // reads it back as null.
        if (value.getNextPageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNextPageUrl());
        }
        final Long _tmp_5 = __converters.dateToLong(value.getStartTime());
        if (_tmp_5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_5);
        }
        final Long _tmp_6 = __converters.dateToLong(value.getModifiedTime());
        if (_tmp_6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_6);
        }
        // The fetch state is stored through the fetch status converter, and readFetchStatus turns
        // it back with fromDatabaseValue.
        final String _tmp_7 = __fetchStatusConverter.toDatabaseValue(value.getState());
        if (_tmp_7 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_7);
        }
      }
    };
    this.__insertionAdapterOfEncryptedDataSyncStatus = new EntityInsertionAdapter<EncryptedDataSyncStatus>(__db) {
      @Override
      public String createQuery() {
        // Eight columns for a sync status. The keyset handle is stored as a raw blob in the last
        // column.
        return "INSERT OR ABORT INTO `data_sync_status_table` (`identifier`,`provider_id`,`user_id`,`start_time`,`modified_time`,`last_sync_time`,`state`,`encrypted_keyset_handle`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedDataSyncStatus value) {
        final String _tmp_1 = __dataSyncStatusIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp_1);
        }
        final String _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_2 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_2);
        }
        final String _tmp_3 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_3 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_3);
        }
        final Long _tmp_4 = __converters.dateToLong(value.getStartTime());
        if (_tmp_4 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_4);
        }
        final Long _tmp_5 = __converters.dateToLong(value.getModifiedTime());
        if (_tmp_5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_5);
        }
        final Long _tmp_6 = __converters.dateToLong(value.getLastSyncTime());
        if (_tmp_6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_6);
        }
        // The sync status enum is written with fromStatus, the counterpart of toStatus in
        // readStatus.
        final String _tmp_7 = __statusConverter.fromStatus(value.getState());
        if (_tmp_7 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_7);
        }
        // The blob is bound directly without a null check, so an entity must carry a keyset handle
        // byte array.
        stmt.bindBlob(8, value.getEncryptedKeysetHandle());
      }
    };
    this.__insertionAdapterOfEncryptedDataSyncCacheEntry = new EntityInsertionAdapter<EncryptedDataSyncCacheEntry>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns for a cache entry. The entry links to its fetch status and its sync
        // status, and record_identifier may stay NULL until a record is attached through
        // updateDataSyncCacheEntryRecord.
        return "INSERT OR ABORT INTO `encrypted_data_sync_cache_table` (`identifier`,`data_sync_fetch_status_identifier`,`digest`,`data_type`,`data_sync_status_identifier`,`encrypted_data`,`fhir_version`,`fetch_time`,`record_identifier`,`state`,`is_contained`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedDataSyncCacheEntry value) {
        final String _tmp_1 = __dataSyncCacheEntryIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp_1);
        }
        final String _tmp_2 = __dataSyncFetchStatusIdentifierConverter.serializeIdentifier(value.getDataSyncFetchStatusIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_2);
        }
        // The digest, data type and encrypted data are bound with no null branch, so all three
        // must be non-null.
        stmt.bindBlob(3, value.getDigest());
        stmt.bindString(4, value.getDataTypeString());
        final String _tmp_5 = __dataSyncStatusIdentifierConverter.serializeIdentifier(value.getDataSyncStatusIdentifier());
        if (_tmp_5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_5);
        }
        stmt.bindBlob(6, value.getEncryptedData());
        final String _tmp_7 = __converters.fhirVersionToString(value.getFhirVersion());
        if (_tmp_7 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_7);
        }
        final Long _tmp_8 = __converters.dateToLong(value.getFetchTime());
        if (_tmp_8 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_8);
        }
        final String _tmp_9 = __recordIdentifierConverter.serializeIdentifier(value.getRecordIdentifier());
        if (_tmp_9 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_9);
        }
        final String _tmp_10 = __cacheEntryStatusConverter.toDatabaseValue(value.getState());
        if (_tmp_10 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_10);
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0. readCacheEntry treats any
        // non-zero value as true.
        stmt.bindLong(11, value.isContained() ? 1 : 0);
      }
    };
    this.__updateAdapterOfDataSyncFetchStatus = new EntityDeletionOrUpdateAdapter<DataSyncFetchStatus>(__db) {
      @Override
      public String createQuery() {
        // The SET list rewrites the identifier column too, but the WHERE placeholder gets the same
        // serialized identifier. The key therefore stays unchanged, and an entity with no stored
        // row changes nothing and counts as 0.
        return "UPDATE OR ABORT `data_sync_fetch_status_table` SET `identifier` = ?,`data_sync_status_identifier` = ?,`data_type` = ?,`next_page_url` = ?,`start_time` = ?,`modified_time` = ?,`state` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataSyncFetchStatus value) {
        final String _tmp_1 = __dataSyncFetchStatusIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp_1);
        }
        final String _tmp_2 = __dataSyncStatusIdentifierConverter.serializeIdentifier(value.getDataSyncStatusIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_2);
        }
        stmt.bindString(3, value.getDataTypeString());
        if (value.getNextPageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNextPageUrl());
        }
        final Long _tmp_5 = __converters.dateToLong(value.getStartTime());
        if (_tmp_5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_5);
        }
        final Long _tmp_6 = __converters.dateToLong(value.getModifiedTime());
        if (_tmp_6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_6);
        }
        final String _tmp_7 = __fetchStatusConverter.toDatabaseValue(value.getState());
        if (_tmp_7 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_7);
        }
        // Placeholder 8 is the WHERE identifier and is bound from the same getter as placeholder
        // 1.
        final String _tmp_8 = __dataSyncFetchStatusIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_8 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_8);
        }
      }
    };
    this.__updateAdapterOfEncryptedDataSyncStatus = new EntityDeletionOrUpdateAdapter<EncryptedDataSyncStatus>(__db) {
      @Override
      public String createQuery() {
        // The same pattern as the fetch status update: all eight columns are rewritten, and
        // placeholder 9 selects the row by identifier.
        return "UPDATE OR ABORT `data_sync_status_table` SET `identifier` = ?,`provider_id` = ?,`user_id` = ?,`start_time` = ?,`modified_time` = ?,`last_sync_time` = ?,`state` = ?,`encrypted_keyset_handle` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedDataSyncStatus value) {
        final String _tmp_1 = __dataSyncStatusIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp_1);
        }
        final String _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_2 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_2);
        }
        final String _tmp_3 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_3 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_3);
        }
        final Long _tmp_4 = __converters.dateToLong(value.getStartTime());
        if (_tmp_4 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_4);
        }
        final Long _tmp_5 = __converters.dateToLong(value.getModifiedTime());
        if (_tmp_5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_5);
        }
        final Long _tmp_6 = __converters.dateToLong(value.getLastSyncTime());
        if (_tmp_6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_6);
        }
        final String _tmp_7 = __statusConverter.fromStatus(value.getState());
        if (_tmp_7 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_7);
        }
        // As on insert, the keyset handle blob is bound without a null check.
        stmt.bindBlob(8, value.getEncryptedKeysetHandle());
        final String _tmp_9 = __dataSyncStatusIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_9 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_9);
        }
      }
    };
    this.__preparedStmtOfUpdateDataSyncCacheEntryState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the state of one cache entry and leaves its data and record link untouched.
        return "UPDATE encrypted_data_sync_cache_table SET state = ? WHERE identifier = ?";
      }
    };
    this.__preparedStmtOfUpdateDataSyncCacheEntryRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the record link and the state in one statement, so no reader sees an entry with one
        // changed and not the other.
        return "UPDATE encrypted_data_sync_cache_table SET record_identifier = ?, state = ? WHERE identifier = ?";
      }
    };
    this.__preparedStmtOfDeleteDataSyncCacheEntries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The query uses IS rather than =. With IS, a null argument matches rows whose status
        // identifier is NULL, while = NULL matches nothing. The fetch status delete below uses =,
        // so a null identifier deletes no fetch statuses.
        return "DELETE FROM encrypted_data_sync_cache_table WHERE data_sync_status_identifier is ?";
      }
    };
    this.__preparedStmtOfDeleteDataSyncFetchStatuses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM data_sync_fetch_status_table WHERE data_sync_status_identifier = ?";
      }
    };
    this.__preparedStmtOfDeleteDataSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM data_sync_status_table WHERE identifier = ?";
      }
    };
  }

  @Override
  public Object getDataSyncFetchStatuses(final Identifier<DataSyncStatus> dataSyncStatusId,
      final Continuation<? super List<DataSyncFetchStatus>> continuation) {
    // The query uses =, so a null status identifier matches no rows and the result is an empty
    // list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_fetch_status_table WHERE data_sync_status_identifier = ?", 1);
    bindString(_statement, 1, __dataSyncStatusIdentifierConverter.serializeIdentifier(dataSyncStatusId));
    // Passing false runs the read outside a transaction. The cancellation signal lets cancelling
    // the calling coroutine abort the running query.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<DataSyncFetchStatus>>() {
      @Override
      public List<DataSyncFetchStatus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized from the cursor's row count, which is 0 for no matches and gives
          // an empty list.
          final List<DataSyncFetchStatus> _result = new ArrayList<DataSyncFetchStatus>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readFetchStatus(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          // The query goes back to Room's pool here, so it must not be used after this call. Each
          // call acquires a fresh one.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertDataSyncFetchStatuses(final List<DataSyncFetchStatus> dataSyncFetchStatuses,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted in one transaction, so one aborted row rolls back all fetch
          // statuses of this call.
          __insertionAdapterOfDataSyncFetchStatus.insert(dataSyncFetchStatuses);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateDataSyncFetchStatuses(final List<DataSyncFetchStatus> dataSyncFetchStatuses,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handleMultiple sums the rows changed across the list. For example, three statuses of
          // which two exist in the table give a result of 2.
          _total += __updateAdapterOfDataSyncFetchStatus.handleMultiple(dataSyncFetchStatuses);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getDataSyncStatus(final Identifier<DataSyncStatus> dataSyncStatusIdentifier,
      final Continuation<? super EncryptedDataSyncStatus> continuation) {
    // LIMIT 1 with lookup by identifier. querySingleStatus returns null when no row matches.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_status_table WHERE identifier = ? LIMIT 1", 1);
    bindString(_statement, 1, __dataSyncStatusIdentifierConverter.serializeIdentifier(dataSyncStatusIdentifier));
    return querySingleStatus(_statement, continuation);
  }

  @Override
  public Flow<List<EncryptedDataSyncStatus>> observeActiveDataSyncStatuses(
      final Identifier<User> userId) {
    // In SQL, a NULL state makes both comparisons NULL. A row with a NULL state is therefore
    // neither active here nor completed nor finished in the queries below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_status_table WHERE user_id = ? AND (state <> 'COMPLETED' AND state <> 'ERROR')", 1);
    bindString(_statement, 1, __userIdentifierConverter.serializeIdentifier(userId));
    return observeStatuses(_statement);
  }

  @Override
  public Flow<EncryptedDataSyncStatus> observeLatestCompletedDataSyncStatus(
      final Identifier<User> userId, final Identifier<DataProvider> providerId) {
    // Picks the completed status with the highest modified_time for this user and provider. When
    // no row matches, the Flow emits null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_status_table WHERE user_id = ? AND provider_id = ? AND state = 'COMPLETED' ORDER BY modified_time DESC LIMIT 1", 2);
    bindString(_statement, 1, __userIdentifierConverter.serializeIdentifier(userId));
    bindString(_statement, 2, __dataProviderIdentifierConverter.serializeIdentifier(providerId));
    // Only writes to data_sync_status_table make this Flow re-run the query. Changes to the fetch
    // or cache tables do not.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_sync_status_table"}, new Callable<EncryptedDataSyncStatus>() {
      @Override
      public EncryptedDataSyncStatus call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? readStatus(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the Callable is finalized, the same as in
        // observeStatuses.
        _statement.release();
      }
    });
  }

  @Override
  public Object getLatestCompletedDataSyncStatus(final Identifier<User> userId,
      final Identifier<DataProvider> providerId,
      final Continuation<? super EncryptedDataSyncStatus> continuation) {
    // This is the same query as observeLatestCompletedDataSyncStatus, run once instead of
    // observed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_status_table WHERE user_id = ? AND provider_id = ? AND state = 'COMPLETED' ORDER BY modified_time DESC LIMIT 1", 2);
    bindString(_statement, 1, __userIdentifierConverter.serializeIdentifier(userId));
    bindString(_statement, 2, __dataProviderIdentifierConverter.serializeIdentifier(providerId));
    return querySingleStatus(_statement, continuation);
  }

  @Override
  public Object getLatestActiveDataSyncStatus(final Identifier<User> userId,
      final Identifier<DataProvider> providerId,
      final Continuation<? super EncryptedDataSyncStatus> continuation) {
    // There is no ORDER BY, so when a user and provider have several active statuses, the query
    // does not define which one is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_status_table WHERE user_id = ? AND provider_id = ? AND (state <> 'COMPLETED' AND state <> 'ERROR') LIMIT 1", 2);
    bindString(_statement, 1, __userIdentifierConverter.serializeIdentifier(userId));
    bindString(_statement, 2, __dataProviderIdentifierConverter.serializeIdentifier(providerId));
    return querySingleStatus(_statement, continuation);
  }

  @Override
  public Flow<List<EncryptedDataSyncStatus>> observeLatestCompletedDataSyncStatuses(
      final Identifier<User> userId) {
    // The subquery groups the user's completed statuses by provider. In SQLite, a bare column next
    // to MAX() takes its value from the row that holds the maximum. For example, completed syncs
    // of one provider started at times 100 and 200 yield the identifier of the 200 row. The join
    // then brings back that full row, giving one status per provider, ranked here by start_time
    // rather than modified_time.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_status_table ds1 JOIN (SELECT identifier, MAX(start_time) as max_sync FROM data_sync_status_table WHERE user_id = ? AND state = 'COMPLETED' GROUP BY user_id, provider_id) ds2 ON ds1.identifier = ds2.identifier", 1);
    bindString(_statement, 1, __userIdentifierConverter.serializeIdentifier(userId));
    return observeStatuses(_statement);
  }

  @Override
  public Object insertDataSyncStatus(final EncryptedDataSyncStatus dataSyncStatus,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The insert uses OR ABORT, so a constraint clash throws and the transaction rolls back.
          __insertionAdapterOfEncryptedDataSyncStatus.insert(dataSyncStatus);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateDataSyncStatus(final EncryptedDataSyncStatus dataSyncStatus,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed: 1 when a status with that identifier
          // exists, and 0 when none does.
          _total += __updateAdapterOfEncryptedDataSyncStatus.handle(dataSyncStatus);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getPendingDataSyncCacheEntries(
      final Identifier<DataSyncStatus> dataSyncStatusIdentifier, final int count,
      final Continuation<? super List<EncryptedDataSyncCacheEntry>> continuation) {
    // count is bound to LIMIT. A count of 0 returns an empty list, and a negative count means no
    // limit in SQLite. IS lets a null status identifier match entries whose column is NULL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM encrypted_data_sync_cache_table WHERE data_sync_status_identifier is ? and state = 'PENDING' LIMIT ?", 2);
    bindString(_statement, 1, __dataSyncStatusIdentifierConverter.serializeIdentifier(dataSyncStatusIdentifier));
    _statement.bindLong(2, count);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<EncryptedDataSyncCacheEntry>>() {
      @Override
      public List<EncryptedDataSyncCacheEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<EncryptedDataSyncCacheEntry> _result = new ArrayList<EncryptedDataSyncCacheEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readCacheEntry(_cursor));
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
  public Object getRecordIdentifiers(
      final Identifier<DataSyncFetchStatus> dataSyncFetchStatusIdentifier,
      final DataSyncCacheEntry.Status state, final Continuation<? super List<String>> continuation) {
    // Returns the stored record identifier strings without deserializing them, so entries with no
    // record give null elements. If the state converter returns null, state = NULL matches
    // nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT record_identifier from encrypted_data_sync_cache_table WHERE data_sync_fetch_status_identifier is ? and state = ?", 2);
    bindString(_statement, 1, __dataSyncFetchStatusIdentifierConverter.serializeIdentifier(dataSyncFetchStatusIdentifier));
    bindString(_statement, 2, __cacheEntryStatusConverter.toDatabaseValue(state));
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Index 0 is used directly because the query selects only the record_identifier
            // column.
            _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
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
  public Object updateDataSyncCacheEntryState(final Identifier<DataSyncCacheEntry> identifier,
      final DataSyncCacheEntry.Status state, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction starts and released after it
        // ends. The row count from executeUpdateDelete is discarded, so an unknown identifier
        // passes silently.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDataSyncCacheEntryState.acquire();
        bindString(_stmt, 1, __cacheEntryStatusConverter.toDatabaseValue(state));
        bindString(_stmt, 2, __dataSyncCacheEntryIdentifierConverter.serializeIdentifier(identifier));
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateDataSyncCacheEntryState.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateDataSyncCacheEntryRecord(final Identifier<DataSyncCacheEntry> identifier,
      final Identifier<EncryptedFHIRRRecord> recordIdentifier, final DataSyncCacheEntry.Status state,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDataSyncCacheEntryRecord.acquire();
        // A null record identifier is bound as NULL and clears the entry's record link.
        bindString(_stmt, 1, __recordIdentifierConverter.serializeIdentifier(recordIdentifier));
        bindString(_stmt, 2, __cacheEntryStatusConverter.toDatabaseValue(state));
        bindString(_stmt, 3, __dataSyncCacheEntryIdentifierConverter.serializeIdentifier(identifier));
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateDataSyncCacheEntryRecord.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getFinishedDataSyncStatuses(
      final Continuation<? super List<EncryptedDataSyncStatus>> continuation) {
    // The query takes no arguments, hence the 0. It returns statuses in either final state, the
    // counterpart of the active filter except for rows with a NULL state.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data_sync_status_table WHERE state = 'COMPLETED' OR state = 'ERROR'", 0);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<EncryptedDataSyncStatus>>() {
      @Override
      public List<EncryptedDataSyncStatus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<EncryptedDataSyncStatus> _result = new ArrayList<EncryptedDataSyncStatus>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readStatus(_cursor));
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
  public Object deleteDataSyncCacheEntries(final Identifier<DataSyncStatus> dataSyncStatusIdentifier,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDataSyncCacheEntries.acquire();
        bindString(_stmt, 1, __dataSyncStatusIdentifierConverter.serializeIdentifier(dataSyncStatusIdentifier));
        __db.beginTransaction();
        try {
          // Returns the number of cache rows removed. This is 0 when the sync status has no
          // entries.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteDataSyncCacheEntries.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteDataSyncFetchStatuses(final Identifier<DataSyncStatus> dataSyncStatusIdentifier,
      final Continuation<? super Integer> continuation) {
    // The shared executeDelete helper binds the identifier, runs the statement in a transaction
    // and releases it. Only the statement passed in decides which table is cleared.
    return executeDelete(__preparedStmtOfDeleteDataSyncFetchStatuses, dataSyncStatusIdentifier, continuation);
  }

  @Override
  public Object deleteDataSyncStatus(final Identifier<DataSyncStatus> dataSyncStatusIdentifier,
      final Continuation<? super Integer> continuation) {
    return executeDelete(__preparedStmtOfDeleteDataSyncStatus, dataSyncStatusIdentifier, continuation);
  }

  // The statement must have exactly one placeholder, and it takes the serialized sync status
  // identifier. The returned count is the number of rows the DELETE removed.
  private Object executeDelete(final SharedSQLiteStatement statement,
      final Identifier<DataSyncStatus> dataSyncStatusIdentifier,
      final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = statement.acquire();
        bindString(_stmt, 1, __dataSyncStatusIdentifierConverter.serializeIdentifier(dataSyncStatusIdentifier));
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          statement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insertDataSyncCacheEntries(final List<EncryptedDataSyncCacheEntry> dataSyncCacheEntry,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole batch shares one transaction, so one aborted entry undoes every entry of
          // this call.
          __insertionAdapterOfEncryptedDataSyncCacheEntry.insert(dataSyncCacheEntry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Shared by the three one-shot single-status reads. moveToFirst returns false on an empty
  // result, which yields null. The query is released afterwards, so callers must pass a freshly
  // acquired one.
  private Object querySingleStatus(final RoomSQLiteQuery _statement,
      final Continuation<? super EncryptedDataSyncStatus> continuation) {
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<EncryptedDataSyncStatus>() {
      @Override
      public EncryptedDataSyncStatus call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? readStatus(_cursor) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // The statement of a Flow query is released only when the Callable is collected, since the
  // query runs again after every write to data_sync_status_table.
  private Flow<List<EncryptedDataSyncStatus>> observeStatuses(final RoomSQLiteQuery _statement) {
    // The table name array tells Room which writes should trigger a fresh emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_sync_status_table"}, new Callable<List<EncryptedDataSyncStatus>>() {
      @Override
      public List<EncryptedDataSyncStatus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<EncryptedDataSyncStatus> _result = new ArrayList<EncryptedDataSyncStatus>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readStatus(_cursor));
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

  // Takes SupportSQLiteProgram so the same null-safe binding serves both pooled queries and shared
  // statements.
  private static void bindString(final androidx.sqlite.db.SupportSQLiteProgram _statement,
      final int _index, final String _value) {
    if (_value == null) {
      _statement.bindNull(_index);
    } else {
      _statement.bindString(_index, _value);
    }
  }

  // Columns are looked up by name on each call, so row mapping does not depend on the column order
  // of SELECT *. getColumnIndexOrThrow throws if a column is missing from the result.
  private DataSyncFetchStatus readFetchStatus(final Cursor _cursor) {
    final int _i_identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _i_data_sync_status_identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sync_status_identifier");
    final int _i_data_type = CursorUtil.getColumnIndexOrThrow(_cursor, "data_type");
    final int _i_next_page_url = CursorUtil.getColumnIndexOrThrow(_cursor, "next_page_url");
    final int _i_start_time = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
    final int _i_modified_time = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
    final int _i_state = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
    final Identifier<DataSyncFetchStatus> _tmp_identifier = __dataSyncFetchStatusIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_identifier) ? null : _cursor.getString(_i_identifier));
    final Identifier<DataSyncStatus> _tmp_data_sync_status_identifier = __dataSyncStatusIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_data_sync_status_identifier) ? null : _cursor.getString(_i_data_sync_status_identifier));
    final String _tmp_data_type = _cursor.isNull(_i_data_type) ? null : _cursor.getString(_i_data_type);
    final String _tmp_next_page_url = _cursor.isNull(_i_next_page_url) ? null : _cursor.getString(_i_next_page_url);
    // A NULL time is passed to the converter as null instead of being read as 0 by getLong.
    final Date _tmp_start_time = __converters.toDate(_cursor.isNull(_i_start_time) ? null : _cursor.getLong(_i_start_time));
    final Date _tmp_modified_time = __converters.toDate(_cursor.isNull(_i_modified_time) ? null : _cursor.getLong(_i_modified_time));
    final DataSyncFetchStatus.Status _tmp_state = __fetchStatusConverter.fromDatabaseValue(_cursor.isNull(_i_state) ? null : _cursor.getString(_i_state));
    return new DataSyncFetchStatus(_tmp_identifier, _tmp_data_sync_status_identifier, _tmp_data_type, _tmp_next_page_url, _tmp_start_time, _tmp_modified_time, _tmp_state);
  }

  // Builds one sync status from the cursor's current row. The caller must have already moved the
  // cursor onto a row.
  private EncryptedDataSyncStatus readStatus(final Cursor _cursor) {
    final int _i_identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _i_provider_id = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
    final int _i_user_id = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
    final int _i_start_time = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
    final int _i_modified_time = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
    final int _i_last_sync_time = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
    final int _i_state = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
    final int _i_encrypted_keyset_handle = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_keyset_handle");
    final Identifier<DataSyncStatus> _tmp_identifier = __dataSyncStatusIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_identifier) ? null : _cursor.getString(_i_identifier));
    final Identifier<DataProvider> _tmp_provider_id = __dataProviderIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_provider_id) ? null : _cursor.getString(_i_provider_id));
    final Identifier<User> _tmp_user_id = __userIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_user_id) ? null : _cursor.getString(_i_user_id));
    final Date _tmp_start_time = __converters.toDate(_cursor.isNull(_i_start_time) ? null : _cursor.getLong(_i_start_time));
    final Date _tmp_modified_time = __converters.toDate(_cursor.isNull(_i_modified_time) ? null : _cursor.getLong(_i_modified_time));
    final Date _tmp_last_sync_time = __converters.toDate(_cursor.isNull(_i_last_sync_time) ? null : _cursor.getLong(_i_last_sync_time));
    final DataSyncStatus.Status _tmp_state = __statusConverter.toStatus(_cursor.isNull(_i_state) ? null : _cursor.getString(_i_state));
    // The keyset blob is read without an isNull check, unlike the other columns.
    final byte[] _tmp_encrypted_keyset_handle = _cursor.getBlob(_i_encrypted_keyset_handle);
    return new EncryptedDataSyncStatus(_tmp_identifier, _tmp_provider_id, _tmp_user_id, _tmp_start_time, _tmp_modified_time, _tmp_last_sync_time, _tmp_state, _tmp_encrypted_keyset_handle);
  }

  // Maps one cache entry row. Each nullable text or number column is checked with isNull before
  // conversion, and the two blobs are read directly.
  private EncryptedDataSyncCacheEntry readCacheEntry(final Cursor _cursor) {
    final int _i_identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _i_data_sync_fetch_status_identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sync_fetch_status_identifier");
    final int _i_digest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
    final int _i_data_type = CursorUtil.getColumnIndexOrThrow(_cursor, "data_type");
    final int _i_data_sync_status_identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "data_sync_status_identifier");
    final int _i_encrypted_data = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_data");
    final int _i_fhir_version = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_version");
    final int _i_fetch_time = CursorUtil.getColumnIndexOrThrow(_cursor, "fetch_time");
    final int _i_record_identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "record_identifier");
    final int _i_state = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
    final int _i_is_contained = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contained");
    final Identifier<DataSyncCacheEntry> _tmp_identifier = __dataSyncCacheEntryIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_identifier) ? null : _cursor.getString(_i_identifier));
    final Identifier<DataSyncFetchStatus> _tmp_data_sync_fetch_status_identifier = __dataSyncFetchStatusIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_data_sync_fetch_status_identifier) ? null : _cursor.getString(_i_data_sync_fetch_status_identifier));
    final byte[] _tmp_digest = _cursor.getBlob(_i_digest);
    final String _tmp_data_type = _cursor.isNull(_i_data_type) ? null : _cursor.getString(_i_data_type);
    final Identifier<DataSyncStatus> _tmp_data_sync_status_identifier = __dataSyncStatusIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_data_sync_status_identifier) ? null : _cursor.getString(_i_data_sync_status_identifier));
    final byte[] _tmp_encrypted_data = _cursor.getBlob(_i_encrypted_data);
    final FhirVersionEnum _tmp_fhir_version = __converters.toFhirVersion(_cursor.isNull(_i_fhir_version) ? null : _cursor.getString(_i_fhir_version));
    final Date _tmp_fetch_time = __converters.toDate(_cursor.isNull(_i_fetch_time) ? null : _cursor.getLong(_i_fetch_time));
    final Identifier<EncryptedFHIRRRecord> _tmp_record_identifier = __recordIdentifierConverter.deserializeIdentifier(_cursor.isNull(_i_record_identifier) ? null : _cursor.getString(_i_record_identifier));
    final DataSyncCacheEntry.Status _tmp_state = __cacheEntryStatusConverter.fromDatabaseValue(_cursor.isNull(_i_state) ? null : _cursor.getString(_i_state));
    // Any non-zero stored value maps to true, matching the 1 or 0 written by the insertion
    // adapter.
    final boolean _tmp_is_contained = _cursor.getInt(_i_is_contained) != 0;
    return new EncryptedDataSyncCacheEntry(_tmp_identifier, _tmp_data_sync_fetch_status_identifier, _tmp_digest, _tmp_data_type, _tmp_data_sync_status_identifier, _tmp_encrypted_data, _tmp_fhir_version, _tmp_fetch_time, _tmp_record_identifier, _tmp_state, _tmp_is_contained);
  }
}
