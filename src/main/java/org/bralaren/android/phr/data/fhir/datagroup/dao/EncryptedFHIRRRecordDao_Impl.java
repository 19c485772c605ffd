/*
 * Persists encrypted FHIR records in a Room database and reads them back. Writes go through three
 * INSERT OR REPLACE adapters (record, data proxy, hashed code) and one delete-by-entity adapter,
 * each inside an explicit transaction so grouped inserts commit or roll back together. Reads build
 * a RoomSQLiteQuery on the caller's thread, bind arguments through the identifier and value
 * converters, and hand a Callable to CoroutinesRoom.execute, which runs it and resumes the
 * Continuation with the mapped rows. The database, most converters and the shared delete statement
 * are package-visible and are used by the two callables in this package.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ca.uhn.fhir.context.FhirVersionEnum;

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
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode;
import org.bralaren.android.phr.data.user.User;

/**
 * Each public method returns Object because its real result arrives through the Continuation
 * passed as $completion; the boolean given to CoroutinesRoom.execute is true for the writing
 * methods and false for the reads.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EncryptedFHIRRRecordDao_Impl implements EncryptedFHIRRRecordDao {

  // Package-visible so the callables in this package run their queries and transactions against
  // the same database as this DAO.
  final RoomDatabase database;
  // Writes all 20 record columns; with OR REPLACE, a row that clashes on a unique or primary key
  // is deleted and the new one inserted instead of raising a conflict error.
  private final EntityInsertionAdapter<EncryptedFHIRRRecord> recordInsertionAdapter;
  // Writes the 14 data-proxy columns under the same replace-on-conflict rule as the record
  // adapter.
  private final EntityInsertionAdapter<DataProxyForFHIRRecord> dataProxyInsertionAdapter;
  // Writes one hashed-code row (record id, hash value, create date), replacing any row it clashes
  // with.
  private final EntityInsertionAdapter<EncryptedFHIRRecordHashedCode> hashedCodeInsertionAdapter;

  // Matches on the identifier column only; every other field of the entity passed in is ignored
  // when deleting.
  private final EntityDeletionOrUpdateAdapter<EncryptedFHIRRRecord> recordDeletionAdapter;
  // Compiled once and reused: each use must acquire it, bind both arguments and release it, as
  // deleteForUserAndProvider does in its finally block.
  private final SharedSQLiteStatement deleteByUserAndProviderStatement;

  // One converter instance per DAO, shared by every bind and every read; the fields without
  // private are also read by the callables in this package.
  final RecordIdentifierConverter recordIdentifierConverter = new RecordIdentifierConverter();
  final WriteDataGroupIdentifierConverter writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter();
  final DataProviderIdentifierConverter dataProviderIdentifierConverter = new DataProviderIdentifierConverter();
  // Private because only the data-proxy adapter uses it, for data_group_id; the source data group
  // on both tables goes through the write-group converter instead.
  private final ReadDataGroupIdentifierConverter readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();
  final UserIdentifierConverter userIdentifierConverter = new UserIdentifierConverter();
  // Covers FHIR version, record type, Date-to-Long and string-list conversions in both directions.
  final Converters converters = new Converters();


  // Package-visible so DeleteRecordByIdentifierCallable can acquire, bind and release it around
  // its own transaction.
  final SharedSQLiteStatement deleteByIdentifierStatement;

  // Builds every adapter and shared statement once; the anonymous classes read the converter
  // fields only inside bind, and the field initializers have already run before this body starts.
  public EncryptedFHIRRRecordDao_Impl(final RoomDatabase database) {
    this.database = database;
    this.recordInsertionAdapter = new EntityInsertionAdapter<EncryptedFHIRRRecord>(database) {
      @Override
      public String createQuery() {
        // The column order fixes the bind positions: identifier is 1, source_data_group_id 2, and
        // so on up to is_entered_in_error at 20, so adding a column means changing both this list
        // and the matching bind index.
        return "INSERT OR REPLACE INTO `encrypted_fhir_record_table` (`identifier`,`source_data_group_id`,`resource_id_from_provider`,`resource_version_id_from_provider`,`provider_id`,`user_id`,`fhir_version`,`fhir_resource_type_string`,`fhir_record_type`,`last_updated`,`fetched_time`,`summary_epoch_day`,`encrypted_record_summary`,`encrypted_data`,`digest`,`hashed_encounter`,`hashed_codes`,`referenced_resource_ids`,`is_contained`,`is_entered_in_error`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one record: each nullable field, or its converted form, becomes SQL NULL when null,
      // otherwise a string, long or blob at its fixed position.
      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedFHIRRRecord value) {
        String _tmp;
        // Identifiers are stored as the string their converter produces; a null from the converter
        // is stored as NULL rather than failing.
        _tmp = recordIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        // The source data group uses the write-group converter, the same one that reads it back in
        // getRecord and the list queries.
        _tmp_1 = writeDataGroupIdentifierConverter.serializeIdentifier(value.getSourceDataGroupId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        if (value.getResourceIdFromProvider() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceIdFromProvider());
        }
        if (value.getResourceVersionIdFromProvider() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResourceVersionIdFromProvider());
        }
        String _tmp_2;
        _tmp_2 = dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        String _tmp_4;
        // The FHIR version enum is stored as a string from fhirVersionToString and read back with
        // toFhirVersion.
        _tmp_4 = converters.fhirVersionToString(value.getFhirVersion());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        if (value.getFhirResourceTypeString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFhirResourceTypeString());
        }
        String _tmp_5;
        _tmp_5 = converters.fromRecordType(value.getFhirRecordType());
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_5);
        }
        Long _tmp_6;
        // Dates are stored as Long values from dateToLong, so last_updated and fetched_time
        // compare as numbers in SQL; getIdentifiersByFetchedTime binds its date with the same
        // conversion.
        _tmp_6 = converters.dateToLong(value.getLastUpdated());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_6);
        }
        Long _tmp_7;
        _tmp_7 = converters.dateToLong(value.getFetchedTime());
        if (_tmp_7 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_7);
        }
        // summaryEpochDay is a boxed Long, so it can be NULL; when present it is unboxed by
        // bindLong.
        if (value.getSummaryEpochDay() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getSummaryEpochDay());
        }
        if (value.getEncryptedRecordSummary() == null) {
          stmt.bindNull(13);
        } else {
          // Encrypted payloads and the digest are stored as raw blobs with no conversion.
          stmt.bindBlob(13, value.getEncryptedRecordSummary());
        }
        if (value.getEncryptedData() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getEncryptedData());
        }
        if (value.getDigest() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindBlob(15, value.getDigest());
        }
        if (value.getHashedEncounter() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getHashedEncounter());
        }
        // The deprecated hashed-codes string goes into the hashed_codes column; the separate
        // hashed-code rows are written by hashedCodeInsertionAdapter.
        if (value.getDeprecatedHashedCodes() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getDeprecatedHashedCodes());
        }
        String _tmp_8;
        // The referenced resource ids list is flattened into one string column by
        // stringListToString and split back by toListOfStrings on read.
        _tmp_8 = converters.stringListToString(value.getReferencedResourceIds());
        if (_tmp_8 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_8);
        }
        final int _tmp_9;
        // Booleans are never NULL in this table: true is stored as 1 and false as 0, which the
        // 'is_entered_in_error is 1' filter in getIdentifiersInError relies on.
        _tmp_9 = value.isContained() ? 1 : 0;
        stmt.bindLong(19, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isEnteredInError() ? 1 : 0;
        stmt.bindLong(20, _tmp_10);
      }
    };
    this.dataProxyInsertionAdapter = new EntityInsertionAdapter<DataProxyForFHIRRecord>(database) {
      @Override
      public String createQuery() {
        // Fourteen columns whose order fixes bind positions 1 to 14, with data_group_id first and
        // referenced_resource_ids last.
        return "INSERT OR REPLACE INTO `data_proxy_for_fhir_record_table` (`data_group_id`,`record_id`,`data_group_source_id`,`resource_id_from_provider`,`provider_id`,`user_id`,`fhir_record_type`,`summary_epoch_day`,`fetched_time`,`encrypted_dek`,`record_digest`,`hashed_encounter`,`hashed_codes`,`referenced_resource_ids`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataProxyForFHIRRecord value) {
        String _tmp;
        // The proxy's own data group goes through the read-group converter, unlike
        // source_data_group_id at position 3, which uses the write-group converter.
        _tmp = readDataGroupIdentifierConverter.serializeIdentifier(value.getDataGroupId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        // record_id holds the same serialized form as the record table's identifier column, since
        // both use recordIdentifierConverter.
        _tmp_1 = recordIdentifierConverter.serializeIdentifier(value.getRecordIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = writeDataGroupIdentifierConverter.serializeIdentifier(value.getSourceDataGroupId());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        if (value.getResourceIdFromProvider() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResourceIdFromProvider());
        }
        String _tmp_3;
        _tmp_3 = dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        String _tmp_4;
        _tmp_4 = userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        String _tmp_5;
        _tmp_5 = converters.fromRecordType(value.getFhirRecordType());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_5);
        }
        if (value.getSummaryEpochDay() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSummaryEpochDay());
        }
        Long _tmp_6;
        _tmp_6 = converters.dateToLong(value.getFetchedTime());
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_6);
        }
        // The encrypted DEK and record digest are bound unchanged as blobs; a null array is stored
        // as NULL.
        if (value.getEncryptedDEK() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getEncryptedDEK());
        }
        if (value.getRecordDigest() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindBlob(11, value.getRecordDigest());
        }
        if (value.getHashedEncounter() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHashedEncounter());
        }
        if (value.getDeprecatedHashedCodes() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDeprecatedHashedCodes());
        }
        String _tmp_7;
        // Same list flattening as the record adapter, so both tables hold referenced ids in the
        // same string form.
        _tmp_7 = converters.stringListToString(value.getReferencedResourceIds());
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_7);
        }
      }
    };
    this.hashedCodeInsertionAdapter = new EntityInsertionAdapter<EncryptedFHIRRecordHashedCode>(database) {
      @Override
      public String createQuery() {
        // Three columns; with OR REPLACE, a row clashing on a key of this table replaces the old
        // one.
        return "INSERT OR REPLACE INTO `encrypted_fhir_record_hashed_code_table` (`record_id`,`hash_value`,`create_date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedFHIRRecordHashedCode value) {
        String _tmp;
        // record_id is serialized with recordIdentifierConverter, so getHashedCodesForRecord finds
        // these rows by the record's identifier.
        _tmp = recordIdentifierConverter.serializeIdentifier(value.getRecordId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getHashValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getHashValue());
        }
        Long _tmp_1;
        // create_date is stored as the Long from dateToLong and turned back into a Date by toDate
        // when read.
        _tmp_1 = converters.dateToLong(value.getCreateDate());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
    this.recordDeletionAdapter = new EntityDeletionOrUpdateAdapter<EncryptedFHIRRRecord>(database) {
      @Override
      public String createQuery() {
        // Used by deleteRecords; handleMultiple runs this once per entity and sums the rows
        // affected.
        return "DELETE FROM `encrypted_fhir_record_table` WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedFHIRRRecord value) {
        String _tmp;
        // Only the identifier is bound, so a record whose converted identifier is null binds NULL
        // and, since the query uses '=', deletes no row.
        _tmp = recordIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
    this.deleteByIdentifierStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Same effect as the deletion adapter but bound from a bare identifier rather than an
        // entity; a NULL binding matches nothing because '=' against NULL is never true.
        final String _query = "DELETE FROM encrypted_fhir_record_table WHERE identifier = ?";
        return _query;
      }
    };
    this.deleteByUserAndProviderStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Uses IS rather than '=', so a NULL user or provider binding matches rows whose column is
        // NULL; with 'u1' and 'p1' it deletes every row whose user_id is 'u1' and provider_id is
        // 'p1'.
        final String _query = "DELETE FROM encrypted_fhir_record_table WHERE user_id is ? AND provider_id is ?";
        return _query;
      }
    };
  }

  // Stores one record with its data proxies and hashed codes atomically: if any of the three
  // inserts throws, setTransactionSuccessful is skipped and endTransaction rolls all of them back.
  @Override
  public Object insertRecord(final EncryptedFHIRRRecord record,
      final List<DataProxyForFHIRRecord> dataProxies,
      final  List<EncryptedFHIRRecordHashedCode> hashedCodes,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The record row is written first, then its proxies and codes; an empty proxy or code
          // list simply inserts nothing.
          recordInsertionAdapter.insert(record);
          dataProxyInsertionAdapter.insert(dataProxies);
          hashedCodeInsertionAdapter.insert(hashedCodes);
          // Success must be marked after the last insert; endTransaction in the finally block
          // commits only when this line has run.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the given records in one transaction and returns how many rows went; for three records
  // of which one is already gone, the result is 2.
  @Override
  public Object deleteRecords(final List<EncryptedFHIRRRecord> records,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        database.beginTransaction();
        try {
          int _total = 0;
          // handleMultiple returns the summed delete count for all entities; _total starts at 0,
          // so an empty list returns 0.
          _total +=recordDeletionAdapter.handleMultiple(records);
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Batch form of insertRecord: all records, proxies and hashed codes are written in one
  // transaction, so a failure in any list leaves none of them stored.
  @Override
  public Object insertRecordsWithProxies(final List<EncryptedFHIRRRecord> records,
      final List<DataProxyForFHIRRecord> dataProxies,
      final List<EncryptedFHIRRecordHashedCode> hashedCodes,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          recordInsertionAdapter.insert(records);
          dataProxyInsertionAdapter.insert(dataProxies);
          hashedCodeInsertionAdapter.insert(hashedCodes);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every record of one user from one provider and returns the deleted row count, 0 when
  // nothing matched.
  @Override
  public Object deleteForUserAndProvider(final Identifier<User> userId,
      final Identifier<DataProvider> providerId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Arguments are bound before the transaction starts; the statement is shared, so it must
        // be released in the finally block whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = deleteByUserAndProviderStatement.acquire();
        String _tmp;
        _tmp = userIdentifierConverter.serializeIdentifier(userId);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = dataProviderIdentifierConverter.serializeIdentifier(providerId);
        if (_tmp_1 == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, _tmp_1);
        }
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          // Released after the transaction has ended, on success and failure alike, returning the
          // shared statement for the next acquire.
          deleteByUserAndProviderStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  // Finds the identifier string of one record by provider resource id, provider, user and record
  // type, or null if none matches; the bind order differs from the parameter order:
  // providerResourceId is 1, providerId 2, userId 3, type 4.
  @Override
  public Object getIdentifierByResourceId(final Identifier<DataProvider> providerId,
      final Identifier<User> userId, final String providerResourceId, final FHIRRecordType type,
      final Continuation<? super String> $completion) {
    // IS comparisons let a null argument match NULL columns; LIMIT 1 with no ORDER BY means that
    // when several rows match, which identifier comes back is not fixed.
    final String _sql = "SELECT identifier FROM encrypted_fhir_record_table WHERE resource_id_from_provider is ? AND provider_id is ? AND user_id is ? AND fhir_record_type is ? LIMIT 1";
    // The query is acquired and bound on the caller's thread and released inside the callable's
    // finally, after its cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    if (providerResourceId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, providerResourceId);
    }
    String _tmp;
    _tmp = dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, _tmp);
    }
    int _argIndex = 3;
    String _tmp_1;
    _tmp_1 = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    String _tmp_2;
    // The record type is compared in the string form fromRecordType produces, the same form the
    // insert adapters store.
    _tmp_2 = converters.fromRecordType(type);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    // false here: this read is not wrapped in a transaction by CoroutinesRoom.
    return CoroutinesRoom.execute(database, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          // An empty cursor gives null; otherwise the result is column 0, the only selected
          // column, of the first row.
          if(_cursor.moveToFirst()) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing and releasing in finally returns the query to Room's pool even when reading
          // the cursor throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fetches the full record for one identifier, or null when no row matches; a null identifier
  // matches a row whose identifier is NULL because the query uses IS.
  @Override
  public Object getRecord(final Identifier<EncryptedFHIRRRecord> identifier,
      final Continuation<? super EncryptedFHIRRRecord> $completion) {
    final String _sql = "SELECT * FROM encrypted_fhir_record_table WHERE identifier is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    String _tmp;
    _tmp = recordIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    return CoroutinesRoom.execute(database, false, new Callable<EncryptedFHIRRRecord>() {
      @Override
      public EncryptedFHIRRRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are resolved by name once, before any row is read;
          // getColumnIndexOrThrow throws if the result lacks a column, so a renamed column must be
          // mirrored here.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfResourceVersionIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_version_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_version");
          final int _cursorIndexOfFhirResourceTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_resource_type_string");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_record_summary");
          final int _cursorIndexOfEncryptedData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_data");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          // The hashed_codes column fills the record's deprecated hashed-codes field, matching how
          // the insert adapter writes it.
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          final int _cursorIndexOfIsContained = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contained");
          final int _cursorIndexOfIsEnteredInError = CursorUtil.getColumnIndexOrThrow(_cursor, "is_entered_in_error");
          final EncryptedFHIRRRecord _result;
          if (_cursor.moveToFirst()) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            // Stored identifier strings are turned back into typed identifiers by the same
            // converters used when binding.
            _tmpIdentifier = recordIdentifierConverter.deserializeIdentifier(_tmp);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
            final Identifier _tmpSourceDataGroupId;
            _tmpSourceDataGroupId = writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final String _tmpResourceVersionIdFromProvider;
            _tmpResourceVersionIdFromProvider = _cursor.getString(_cursorIndexOfResourceVersionIdFromProvider);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProviderId);
            final Identifier<DataProvider> _tmpProviderId;
            _tmpProviderId = dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfUserId);
            final Identifier<User> _tmpUserId;
            _tmpUserId = userIdentifierConverter.deserializeIdentifier(_tmp_3);
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfFhirVersion);
            final FhirVersionEnum _tmpFhirVersion;
            _tmpFhirVersion = converters.toFhirVersion(_tmp_4);
            final String _tmpFhirResourceTypeString;
            _tmpFhirResourceTypeString = _cursor.getString(_cursorIndexOfFhirResourceTypeString);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFhirRecordType);
            final FHIRRecordType _tmpFhirRecordType;
            _tmpFhirRecordType = converters.toRecordType(_tmp_5);
            final Date _tmpLastUpdated;
            final Long _tmp_6;
            // getLong cannot report NULL, so isNull is checked first and a NULL column becomes a
            // null Long before toDate converts it.
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfLastUpdated);
            }
            _tmpLastUpdated = converters.toDate(_tmp_6);
            final Date _tmpFetchedTime;
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = converters.toDate(_tmp_7);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final byte[] _tmpEncryptedRecordSummary;
            // Blob columns are read back as byte arrays with no conversion.
            _tmpEncryptedRecordSummary = _cursor.getBlob(_cursorIndexOfEncryptedRecordSummary);
            final byte[] _tmpEncryptedData;
            _tmpEncryptedData = _cursor.getBlob(_cursorIndexOfEncryptedData);
            final byte[] _tmpDigest;
            _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            final List<String> _tmpReferencedResourceIds;
            _tmpReferencedResourceIds = converters.toListOfStrings(_tmp_8);
            final boolean _tmpIsContained;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsContained);
            // Any nonzero value counts as true, so the 1/0 written by the insert adapter
            // round-trips.
            _tmpIsContained = _tmp_9 != 0;
            final boolean _tmpIsEnteredInError;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsEnteredInError);
            _tmpIsEnteredInError = _tmp_10 != 0;
            // Arguments follow the constructor's parameter order, which here matches the table's
            // column order.
            _result = new EncryptedFHIRRRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpResourceVersionIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirVersion,_tmpFhirResourceTypeString,_tmpFhirRecordType,_tmpLastUpdated,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedRecordSummary,_tmpEncryptedData,_tmpDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds,_tmpIsContained,_tmpIsEnteredInError);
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

  // Returns the identifier strings of every record of one user from one provider, as an empty list
  // when none match.
  @Override
  public Object getIdentifiersForUserAndProvider(final Identifier<User> userId,
      final Identifier<DataProvider> providerId,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT identifier FROM encrypted_fhir_record_table WHERE user_id is ? AND provider_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    String _tmp;
    _tmp = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    int _argIndex = 2;
    String _tmp_1;
    _tmp_1 = dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Sized from getCount so the list does not grow while rows are copied.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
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
  public Object getIdentifiersInError(final Identifier<User> userId,
      final Continuation<? super List<String>> $completion) {
    // Matches only rows stored with is_entered_in_error set to 1, that is, records inserted with
    // isEnteredInError true.
    final String _sql = "SELECT identifier FROM encrypted_fhir_record_table WHERE user_id is ? AND is_entered_in_error is 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    String _tmp;
    _tmp = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Loads every record of a user and provider whose resource id is in providerIds; the SQL is
  // built on each call because the IN list needs one placeholder per id.
  @Override
  public Object getRecordsByResourceIds(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final String[] providerIds,
      final Continuation<? super List<EncryptedFHIRRRecord>> $completion) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM encrypted_fhir_record_table WHERE user_id is ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND provider_id is ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND resource_id_from_provider IN (");
    // providerIds must not be null, since its length is read before anything is bound.
    final int _inputSize = providerIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Two fixed arguments plus one per id: for ids {"a","b","c"} the SQL ends 'IN (?,?,?)', the
    // count is 5, and the ids bind at positions 3, 4 and 5.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    String _tmp;
    _tmp = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    String _tmp_1;
    _tmp_1 = dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    // A null id binds NULL, which matches no row inside an IN list.
    for (String _item : providerIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<EncryptedFHIRRRecord>>() {
      @Override
      public List<EncryptedFHIRRRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfResourceVersionIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_version_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_version");
          final int _cursorIndexOfFhirResourceTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_resource_type_string");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_record_summary");
          final int _cursorIndexOfEncryptedData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_data");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          final int _cursorIndexOfIsContained = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contained");
          final int _cursorIndexOfIsEnteredInError = CursorUtil.getColumnIndexOrThrow(_cursor, "is_entered_in_error");
          // Rows are mapped in cursor order; the query has no ORDER BY, so that order is not set
          // by this code.
          final List<EncryptedFHIRRRecord> _result = new ArrayList<EncryptedFHIRRRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EncryptedFHIRRRecord _item_1;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            _tmpIdentifier = recordIdentifierConverter.deserializeIdentifier(_tmp_2);
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
            final Identifier _tmpSourceDataGroupId;
            _tmpSourceDataGroupId = writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final String _tmpResourceVersionIdFromProvider;
            _tmpResourceVersionIdFromProvider = _cursor.getString(_cursorIndexOfResourceVersionIdFromProvider);
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
            final Identifier<DataProvider> _tmpProviderId;
            _tmpProviderId = dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
            final Identifier<User> _tmpUserId;
            _tmpUserId = userIdentifierConverter.deserializeIdentifier(_tmp_5);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfFhirVersion);
            final FhirVersionEnum _tmpFhirVersion;
            _tmpFhirVersion = converters.toFhirVersion(_tmp_6);
            final String _tmpFhirResourceTypeString;
            _tmpFhirResourceTypeString = _cursor.getString(_cursorIndexOfFhirResourceTypeString);
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfFhirRecordType);
            final FHIRRecordType _tmpFhirRecordType;
            _tmpFhirRecordType = converters.toRecordType(_tmp_7);
            final Date _tmpLastUpdated;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfLastUpdated);
            }
            _tmpLastUpdated = converters.toDate(_tmp_8);
            final Date _tmpFetchedTime;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = converters.toDate(_tmp_9);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final byte[] _tmpEncryptedRecordSummary;
            _tmpEncryptedRecordSummary = _cursor.getBlob(_cursorIndexOfEncryptedRecordSummary);
            final byte[] _tmpEncryptedData;
            _tmpEncryptedData = _cursor.getBlob(_cursorIndexOfEncryptedData);
            final byte[] _tmpDigest;
            _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            final List<String> _tmpReferencedResourceIds;
            _tmpReferencedResourceIds = converters.toListOfStrings(_tmp_10);
            final boolean _tmpIsContained;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsContained);
            _tmpIsContained = _tmp_11 != 0;
            final boolean _tmpIsEnteredInError;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsEnteredInError);
            _tmpIsEnteredInError = _tmp_12 != 0;
            _item_1 = new EncryptedFHIRRRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpResourceVersionIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirVersion,_tmpFhirResourceTypeString,_tmpFhirRecordType,_tmpLastUpdated,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedRecordSummary,_tmpEncryptedData,_tmpDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds,_tmpIsContained,_tmpIsEnteredInError);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every hashed-code row stored for one record identifier, as an empty list when there
  // are none.
  @Override
  public Object getHashedCodesForRecord(final Identifier<EncryptedFHIRRRecord> recordId,
      final Continuation<? super List<EncryptedFHIRRecordHashedCode>> $completion) {
    final String _sql = "SELECT * FROM encrypted_fhir_record_hashed_code_table WHERE record_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    String _tmp;
    _tmp = recordIdentifierConverter.serializeIdentifier(recordId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<EncryptedFHIRRecordHashedCode>>() {
      @Override
      public List<EncryptedFHIRRecordHashedCode> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfHashValue = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_value");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final List<EncryptedFHIRRecordHashedCode> _result = new ArrayList<EncryptedFHIRRecordHashedCode>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EncryptedFHIRRecordHashedCode _item;
            final Identifier<EncryptedFHIRRRecord> _tmpRecordId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordId = recordIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpHashValue;
            _tmpHashValue = _cursor.getString(_cursorIndexOfHashValue);
            final Date _tmpCreateDate;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            // A NULL create_date becomes a null Long before toDate turns it into the entity's
            // Date.
            _tmpCreateDate = converters.toDate(_tmp_2);
            _item = new EncryptedFHIRRecordHashedCode(_tmpRecordId,_tmpHashValue,_tmpCreateDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the records of a user and provider whose resource id contains '#'; LIKE '%#%' matches
  // it anywhere, so 'Obs/1#a' matches, 'Obs/1' does not, and a NULL resource id never matches.
  @Override
  public Object getRecordsWithFragments(final Identifier<User> userId,
      final Identifier<DataProvider> providerId,
      final Continuation<? super List<EncryptedFHIRRRecord>> $completion) {
    final String _sql = "SELECT * FROM encrypted_fhir_record_table WHERE user_id is ? AND provider_id is ? AND resource_id_from_provider LIKE '%#%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    String _tmp;
    _tmp = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    int _argIndex = 2;
    String _tmp_1;
    _tmp_1 = dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<EncryptedFHIRRRecord>>() {
      @Override
      public List<EncryptedFHIRRRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfResourceVersionIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_version_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_version");
          final int _cursorIndexOfFhirResourceTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_resource_type_string");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfEncryptedRecordSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_record_summary");
          final int _cursorIndexOfEncryptedData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_data");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          final int _cursorIndexOfIsContained = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contained");
          final int _cursorIndexOfIsEnteredInError = CursorUtil.getColumnIndexOrThrow(_cursor, "is_entered_in_error");
          final List<EncryptedFHIRRRecord> _result = new ArrayList<EncryptedFHIRRRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EncryptedFHIRRRecord _item;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            _tmpIdentifier = recordIdentifierConverter.deserializeIdentifier(_tmp_2);
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
            final Identifier _tmpSourceDataGroupId;
            _tmpSourceDataGroupId = writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final String _tmpResourceVersionIdFromProvider;
            _tmpResourceVersionIdFromProvider = _cursor.getString(_cursorIndexOfResourceVersionIdFromProvider);
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
            final Identifier<DataProvider> _tmpProviderId;
            _tmpProviderId = dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
            final Identifier<User> _tmpUserId;
            _tmpUserId = userIdentifierConverter.deserializeIdentifier(_tmp_5);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfFhirVersion);
            final FhirVersionEnum _tmpFhirVersion;
            _tmpFhirVersion = converters.toFhirVersion(_tmp_6);
            final String _tmpFhirResourceTypeString;
            _tmpFhirResourceTypeString = _cursor.getString(_cursorIndexOfFhirResourceTypeString);
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfFhirRecordType);
            final FHIRRecordType _tmpFhirRecordType;
            _tmpFhirRecordType = converters.toRecordType(_tmp_7);
            final Date _tmpLastUpdated;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfLastUpdated);
            }
            _tmpLastUpdated = converters.toDate(_tmp_8);
            final Date _tmpFetchedTime;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = converters.toDate(_tmp_9);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final byte[] _tmpEncryptedRecordSummary;
            _tmpEncryptedRecordSummary = _cursor.getBlob(_cursorIndexOfEncryptedRecordSummary);
            final byte[] _tmpEncryptedData;
            _tmpEncryptedData = _cursor.getBlob(_cursorIndexOfEncryptedData);
            final byte[] _tmpDigest;
            _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            final List<String> _tmpReferencedResourceIds;
            _tmpReferencedResourceIds = converters.toListOfStrings(_tmp_10);
            final boolean _tmpIsContained;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsContained);
            _tmpIsContained = _tmp_11 != 0;
            final boolean _tmpIsEnteredInError;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsEnteredInError);
            _tmpIsEnteredInError = _tmp_12 != 0;
            _item = new EncryptedFHIRRRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpResourceVersionIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirVersion,_tmpFhirResourceTypeString,_tmpFhirRecordType,_tmpLastUpdated,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedRecordSummary,_tmpEncryptedData,_tmpDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds,_tmpIsContained,_tmpIsEnteredInError);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // startDate is an exact match, not a lower bound: only rows whose fetched_time equals
  // dateToLong(startDate) are returned, and a null date matches rows with NULL fetched_time.
  @Override
  public Object getIdentifiersByFetchedTime(final Identifier<User> userId,
      final Identifier<DataProvider> providerId, final Date startDate,
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT identifier FROM encrypted_fhir_record_table WHERE user_id is ? AND provider_id is ? AND fetched_time is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    String _tmp;
    _tmp = userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    int _argIndex = 2;
    String _tmp_1;
    _tmp_1 = dataProviderIdentifierConverter.serializeIdentifier(providerId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    Long _tmp_2;
    // Converted with the same dateToLong used when records are inserted, so equal Dates compare
    // equal in SQL.
    _tmp_2 = converters.dateToLong(startDate);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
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
