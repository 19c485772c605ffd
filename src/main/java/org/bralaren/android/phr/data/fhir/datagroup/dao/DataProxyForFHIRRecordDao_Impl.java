/*
 * Stores and reads rows of data_proxy_for_fhir_record_table in a Room SQLite database. Each row
 * maps to a DataProxyForFHIRRecord and back through the identifier converters and one shared
 * Converters instance. Writes and one-shot reads are suspend calls: each wraps a Callable in
 * CoroutinesRoom.execute, which resumes the given Continuation with the result. Observe methods
 * return a Flow from CoroutinesRoom.createFlow that reruns its query whenever the table changes.
 * Query arguments are bound on the calling thread before the Callable runs.
 * getRecordsWithHashedCodes also loads rows of encrypted_fhir_record_hashed_code_table through a
 * private helper and joins them to records in memory by record id.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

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
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecordWithHashedCodes;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventComponent;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId;
import org.bralaren.android.phr.data.user.User;

/**
 * Implements DataProxyForFHIRRecordDao over the single RoomDatabase passed to the constructor.
 * Every adapter, shared statement and Callable below reads that same database through the __db
 * field. Every method converts typed identifiers to stored strings on the way in and back to
 * identifiers on the way out. The only exceptions are the methods returning record ids as
 * List<String>, which hand back the raw stored text unconverted.
 */
@SuppressWarnings({"unchecked", "deprecation", "unused"})
public final class DataProxyForFHIRRecordDao_Impl implements DataProxyForFHIRRecordDao {
  // The database every statement, transaction and invalidation-tracked Flow in this class runs
  // against. The anonymous adapters and Callables reach it directly, so all of them share one
  // connection pool and one invalidation tracker.
  final RoomDatabase __db;

  // Reused by insertRecords for every batch. Its bind method fills all fourteen placeholders of
  // one record before each execution, in exactly the column order that createQuery lists.
  private final EntityInsertionAdapter<DataProxyForFHIRRecord> __insertionAdapterOfDataProxyForFHIRRecord;

  // Used by deleteRecords. It matches rows only on data_group_id and record_id, so every other
  // field of a record passed in has no effect on which row is removed.
  private final EntityDeletionOrUpdateAdapter<DataProxyForFHIRRecord> __deletionAdapterOfDataProxyForFHIRRecord;

  final SharedSQLiteStatement __preparedStmtOfDeleteByDataGroupStatement;

  // The identifier converters serve both directions: serializeIdentifier prepares bound arguments
  // and deserializeIdentifier rebuilds values read from cursors. A row written here reads back,
  // and matches later lookups, only while each converter's deserialize accepts what its serialize
  // produced.
  final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter();

  final WriteDataGroupIdentifierConverter __writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter();

  final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  // Translates FHIRRecordType, Date and List<String> to and from the stored text and integer
  // forms. fromRecordType is also used for query arguments. Type filters therefore match stored
  // rows only while it keeps producing the same text for a given type.
  final Converters __converters = new Converters();

  final SharedSQLiteStatement __preparedStmtOfDeleteByDataGroupAndRecordStatement;

  // Compiled delete used by deleteForUserAndProvider. acquire hands out the compiled statement and
  // release returns it for reuse, so every acquire must be paired with a release even when
  // execution throws.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserAndProviderStatement;

  public DataProxyForFHIRRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataProxyForFHIRRecord = new EntityInsertionAdapter<DataProxyForFHIRRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE turns a conflict on a unique constraint into an overwrite of the
        // existing row instead of a failure that would abort the whole batch. The fourteen
        // placeholders are filled by bind below in this same column order.
        return "INSERT OR REPLACE INTO `data_proxy_for_fhir_record_table` (`data_group_id`,`record_id`,`data_group_source_id`,`resource_id_from_provider`,`provider_id`,`user_id`,`fhir_record_type`,`summary_epoch_day`,`fetched_time`,`encrypted_dek`,`record_digest`,`hashed_encounter`,`hashed_codes`,`referenced_resource_ids`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataProxyForFHIRRecord value) {
        // Each value is bound to its 1-based placeholder. A value that is null, or that a
        // converter turns into null, is bound with bindNull, because the Android bindString and
        // bindBlob calls reject null arguments.
        final String _tmp;
        _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(value.getDataGroupId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __recordIdentifierConverter.serializeIdentifier(value.getRecordIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __writeDataGroupIdentifierConverter.serializeIdentifier(value.getSourceDataGroupId());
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
        final String _tmp_3;
        _tmp_3 = __dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        final String _tmp_5;
        // The record type is stored as the text fromRecordType returns. The type-filtered queries
        // further down build their arguments with the same call, which is what lets stored and
        // queried values compare equal.
        _tmp_5 = __converters.fromRecordType(value.getFhirRecordType());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_5);
        }
        // summary_epoch_day is a nullable Long. The null check must come before bindLong, which
        // takes a primitive and would throw NullPointerException on unboxing a null.
        if (value.getSummaryEpochDay() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSummaryEpochDay());
        }
        final Long _tmp_6;
        // fetched_time is stored as the Long that dateToLong returns. The fetched-time queries
        // below convert their Date arguments the same way, so their equality and range tests
        // compare values on the same scale.
        _tmp_6 = __converters.dateToLong(value.getFetchedTime());
        if (_tmp_6 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_6);
        }
        // Both byte arrays are bound as blobs as given. The readers return them through getBlob,
        // which yields null for a NULL column.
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
        // The hashed_codes column is written from getDeprecatedHashedCodes. Every reader passes it
        // back into the matching constructor slot, so the column survives a round trip.
        if (value.getDeprecatedHashedCodes() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDeprecatedHashedCodes());
        }
        final String _tmp_7;
        // The referenced id list is flattened into one string by stringListToString. Readers
        // rebuild it with toListOfStrings, so a list survives a round trip only while those two
        // stay inverse of each other.
        _tmp_7 = __converters.stringListToString(value.getReferencedResourceIds());
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_7);
        }
      }
    };
    // Delete adapter for whole records, used only by deleteRecords.
    this.__deletionAdapterOfDataProxyForFHIRRecord = new EntityDeletionOrUpdateAdapter<DataProxyForFHIRRecord>(__db) {
      @Override
      public String createQuery() {
        // With = in this WHERE clause, a record whose data group or record identifier serializes
        // to null matches no row, because NULL = NULL is not true in SQLite.
        return "DELETE FROM `data_proxy_for_fhir_record_table` WHERE `data_group_id` = ? AND `record_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataProxyForFHIRRecord value) {
        // Binds the same two identifiers, in the same order, as the first two columns of the
        // insert. A record saved by insertRecords therefore produces the same key values here.
        final String _tmp;
        _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(value.getDataGroupId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __recordIdentifierConverter.serializeIdentifier(value.getRecordIdentifier());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDeleteByDataGroupStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM data_proxy_for_fhir_record_table WHERE data_group_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDataGroupAndRecordStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM data_proxy_for_fhir_record_table WHERE data_group_id = ? AND record_id = ?";
        return _query;
      }
    };
    // Shared compiled delete for one user and provider pair, used by deleteForUserAndProvider.
    this.__preparedStmtOfDeleteByUserAndProviderStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS is used instead of =, so a null user or provider identifier deletes rows whose column
        // is NULL instead of deleting nothing.
        final String _query = "DELETE FROM data_proxy_for_fhir_record_table WHERE user_id is ? AND provider_id is ?";
        return _query;
      }
    };
  }

  // Saves all records as one unit and resumes with Unit once the transaction has ended. Records
  // that conflict with existing rows replace them.
  @Override
  public Object insertRecords(final List<DataProxyForFHIRRecord> records,
      Continuation<? super Unit> continuation) {
    // The true flag runs the Callable through Room's transaction executor. The explicit begin/end
    // pair makes the list atomic: if any row fails, endTransaction runs without
    // setTransactionSuccessful and none of the rows are kept.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // insert walks the list and rebinds the one compiled INSERT OR REPLACE for each record.
          // An empty list opens and commits a transaction that writes nothing.
          __insertionAdapterOfDataProxyForFHIRRecord.insert(records);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction sits in finally so it runs on both paths. It commits after
          // setTransactionSuccessful and rolls back when insert threw before that call.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes each given record by its data group and record identifiers, all inside one
  // transaction.
  @Override
  public Object deleteRecords(final List<DataProxyForFHIRRecord> records,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // handleMultiple runs the DELETE once for each record in the list. A record with no
          // matching row deletes nothing and does not make the call fail. An exception on any
          // record rolls back deletes already made in this call.
          __deletionAdapterOfDataProxyForFHIRRecord.handleMultiple(records);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes every row for one user and provider pair across all data groups, and resumes with the
  // number of rows removed.
  @Override
  public Object deleteForUserAndProvider(final Identifier<User> userIdentifier,
      final Identifier<DataProvider> providerIdentifier, Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() {
        // Acquire, bind and execute all happen inside the Callable. The release in the finally
        // block returns the statement whether the delete succeeded or threw.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserAndProviderStatement.acquire();
        int _argIndex = 1;
        final String _tmp;
        _tmp = __userIdentifierConverter.serializeIdentifier(userIdentifier);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        // The provider identifier goes to the second placeholder, matching the order user_id then
        // provider_id in the SQL.
        _argIndex = 2;
        final String _tmp_1;
        _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(providerIdentifier);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the count of affected rows. Zero means no row had that
          // user and provider pair.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The statement is released after endTransaction and inside finally, so a failed delete
          // still hands it back for the next caller.
          __preparedStmtOfDeleteByUserAndProviderStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns distinct record ids in one data group whose stored type is any of the given types.
  @Override
  public Object getRecordIdsByTypes(final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Set<? extends FHIRRecordType> fhirRecordTypes, Continuation<? super List<String>> continuation) {
    // The SQL is built on each call because the IN list needs one placeholder per type. For two
    // types it reads '... WHERE data_group_id = ? AND fhir_record_type in(?,?)' and takes three
    // arguments. An empty set leaves the list empty, which SQLite accepts and which matches no
    // rows.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // = here means a null data group identifier returns an empty list. The IS queries further down
    // match NULL columns instead.
    _stringBuilder.append("SELECT DISTINCT record_id FROM data_proxy_for_fhir_record_table WHERE data_group_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND fhir_record_type in(");
    final int _inputSize = fhirRecordTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument for the data group plus one per type. The RoomSQLiteQuery comes from a shared
    // pool, is sized by this count, and must be released exactly once.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Types bind from index 2 in the set's iteration order. Order does not matter to IN, but the
    // number bound must equal _inputSize, or a placeholder is left unbound.
    _argIndex = 2;
    for (FHIRRecordType _item : fhirRecordTypes) {
      final String _tmp_1;
      _tmp_1 = __converters.fromRecordType(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp_1);
      }
      _argIndex++;
    }
    // false runs a plain read without the transaction executor. Binding already happened on the
    // calling thread, so the Callable only executes the query and reads the cursor.
    return CoroutinesRoom.execute(__db, false, new Callable<List<String>>() {
      @Override
      public List<String> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount sizes the list before reading. The single selected column is read at position
          // 0, and DISTINCT keeps each record id once even if several matching rows carry it.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item_1;
            _item_1 = _cursor.getString(0);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          // Closing the cursor and releasing the query in finally returns the pooled query even
          // when reading throws. The query serves this one run only.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Maps record ids to the data groups that hold them, with no data group filter.
  @Override
  public Object getReadDataGroupIdsByRecordIds(
      final Set<Identifier<EncryptedFHIRRRecord>> recordIdentifiers,
      Continuation<? super List<RecordIdWithReadDataGroupId>> continuation) {
    // One record id stored under several data groups yields one pair per row. An id with no row is
    // simply absent from the result rather than paired with null.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The aliases recordId and readDataGroupId are the names getColumnIndexOrThrow looks up below.
    // Renaming only one side makes that call throw IllegalArgumentException.
    _stringBuilder.append("SELECT record_id as recordId, data_group_id as readDataGroupId FROM data_proxy_for_fhir_record_table WHERE record_id IN (");
    final int _inputSize = recordIdentifiers.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Every argument is a record id, bound from index 1. For example, three ids give 'IN (?,?,?)'
    // with indices 1 to 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Identifier<EncryptedFHIRRRecord> _item : recordIdentifiers) {
      final String _tmp;
      _tmp = __recordIdentifierConverter.serializeIdentifier(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<RecordIdWithReadDataGroupId>>() {
      @Override
      public List<RecordIdWithReadDataGroupId> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions come from the aliases, not from fixed indices, so the order of the
          // two selected expressions does not matter.
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfReadDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "readDataGroupId");
          final List<RecordIdWithReadDataGroupId> _result = new ArrayList<RecordIdWithReadDataGroupId>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RecordIdWithReadDataGroupId _item_1;
            final Identifier<EncryptedFHIRRRecord> _tmpRecordId;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfRecordId);
            // Both stored strings are converted back into typed identifiers before each pair is
            // built, so callers never see the raw text.
            _tmpRecordId = __recordIdentifierConverter.deserializeIdentifier(_tmp);
            final Identifier<ReadDataGroup> _tmpReadDataGroupId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfReadDataGroupId);
            _tmpReadDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
            _item_1 = new RecordIdWithReadDataGroupId(_tmpRecordId,_tmpReadDataGroupId);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Fills the lists already stored as values in _map with rows from
  // encrypted_fhir_record_hashed_code_table whose record_id equals a key. It returns nothing:
  // callers see the results because they still hold the same ArrayList objects. Keys with no
  // matching rows keep an empty list.
  private void __fetchRelationshipEncryptedFhirRecordHashedCode(
      final ArrayMap<String, ArrayList<EncryptedFHIRRecordHashedCode>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty key set has nothing to look up, so the method returns before building a query.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are fetched in batches of at most 999 keys.
    if(_map.size() > 999) {
      // Example: with 2500 keys, the loop copies keys into _tmpInnerMap and recurses when the
      // count reaches 999 and again at 1998. The remaining 502 keys go through the call after the
      // loop. Each inner map holds the same list objects as _map, so rows land in the caller's
      // lists.
      ArrayMap<String, ArrayList<EncryptedFHIRRecordHashedCode>> _tmpInnerMap = new ArrayMap<String, ArrayList<EncryptedFHIRRecordHashedCode>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Each recursive call sees at most 999 keys, so it skips this branch and takes the
        // single-query path below.
        if(_tmpIndex == 999) {
          __fetchRelationshipEncryptedFhirRecordHashedCode(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<EncryptedFHIRRecordHashedCode>>(999);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial batch. When the size is an exact multiple of 999, such as 1998,
      // _tmpIndex is back at 0 here and no extra call runs.
      if(_tmpIndex > 0) {
        __fetchRelationshipEncryptedFhirRecordHashedCode(_tmpInnerMap);
      }
      // This return keeps the full key set from also going through the single query below after
      // all batches have run.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The keys are the raw record_id strings taken from the parent rows. A hashed code matches its
    // record only if both tables store record ids in the same text form.
    _stringBuilder.append("SELECT `record_id`,`hash_value`,`create_date` FROM `encrypted_fhir_record_hashed_code_table` WHERE `record_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      // ArrayMap accepts a null key, which is bound as NULL here. IN never matches NULL, so that
      // key's list stays empty.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The query runs without a transaction of its own. getRecordsWithHashedCodes calls this helper
    // inside its transaction, so parent rows and hashed codes are read together.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without a record_id column, rows cannot be assigned to keys. The method then returns and
      // every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "record_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndex(_cursor, "record_id");
      final int _cursorIndexOfHashValue = CursorUtil.getColumnIndex(_cursor, "hash_value");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndex(_cursor, "create_date");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Each row is appended to its record id's list. A row whose id is not a key is skipped.
        final ArrayList<EncryptedFHIRRecordHashedCode> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final EncryptedFHIRRecordHashedCode _item_1;
          final Identifier<EncryptedFHIRRRecord> _tmpRecordId;
          // getColumnIndex returns -1 for a missing column instead of throwing. Each field then
          // falls back to null rather than failing the whole load.
          if (_cursorIndexOfRecordId == -1) {
            _tmpRecordId = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordId = __recordIdentifierConverter.deserializeIdentifier(_tmp);
          }
          final String _tmpHashedCode;
          if (_cursorIndexOfHashValue == -1) {
            _tmpHashedCode = null;
          } else {
            _tmpHashedCode = _cursor.getString(_cursorIndexOfHashValue);
          }
          final Date _tmpCreateDate;
          if (_cursorIndexOfCreateDate == -1) {
            _tmpCreateDate = null;
          } else {
            final Long _tmp;
            // create_date is read into a nullable Long first, because getLong would return 0 for a
            // NULL column. toDate then receives null rather than 0.
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = __converters.toDate(_tmp);
          }
          _item_1 = new EncryptedFHIRRecordHashedCode(_tmpRecordId,_tmpHashedCode,_tmpCreateDate);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads one record by data group and record identifier, or resumes with null when none matches.
  @Override
  public Object getRecord(final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<EncryptedFHIRRRecord> recordIdentifier,
      Continuation<? super DataProxyForFHIRRecord> continuation) {
    // IS lets a null identifier match a NULL column. Limit 1 keeps only the first matching row.
    final String _sql = "SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is ? AND record_id is ? Limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __recordIdentifierConverter.serializeIdentifier(recordIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<DataProxyForFHIRRecord>() {
      @Override
      public DataProxyForFHIRRecord call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions are resolved by column name once per run, before any row is read. SELECT *
          // returns every table column, and getColumnIndexOrThrow throws if a column this mapping
          // needs is absent.
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          final DataProxyForFHIRRecord _result;
          // moveToFirst is false for an empty result, which is the path that yields null.
          if(_cursor.moveToFirst()) {
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_3);
            // The source data group id is held in a raw Identifier and passed to the constructor
            // unchanged.
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_4);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_5);
            final Identifier<User> _tmpUserId;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_7);
            // isNull comes first because getLong would turn NULL into 0, and a record with no
            // summary day would then look like day 0.
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            // fetched_time takes the same nullable-Long route before toDate rebuilds the Date.
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_8);
            final byte[] _tmpEncryptedDek;
            // getBlob returns null for a NULL column, so a record stored without a key or digest
            // reads back with null arrays.
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_9);
            // The constructor arguments follow the column order of the insert statement. Adding a
            // column means changing the insert bind, this call and every other reader together.
            _result = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns all rows of one data group, in no defined order because the query has no ORDER BY.
  @Override
  public Object getRecordsForDataGroup(final Identifier<ReadDataGroup> readDataGroupIdentifier,
      Continuation<? super List<DataProxyForFHIRRecord>> continuation) {
    // IS matches a null data group identifier to NULL columns. An unknown group gives an empty
    // list, never null.
    final String _sql = "SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<DataProxyForFHIRRecord>>() {
      @Override
      public List<DataProxyForFHIRRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          // The list is presized from getCount. Each row becomes one record through the same
          // field-by-field mapping as getRecord.
          final List<DataProxyForFHIRRecord> _result = new ArrayList<DataProxyForFHIRRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DataProxyForFHIRRecord _item;
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
            final Identifier<User> _tmpUserId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_5);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_6);
            // Same null guard as getRecord, so a missing summary day stays null instead of
            // becoming 0.
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_7);
            final byte[] _tmpEncryptedDek;
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_8);
            // Records are added in cursor order, which is the only ordering the caller gets.
            _item = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Flow form of getRecord: emits the record, or null when it is absent, and emits again after
  // later table changes.
  @Override
  public Flow<DataProxyForFHIRRecord> observeRecord(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<EncryptedFHIRRRecord> recordIdentifier) {
    // The query reruns after every invalidation of the table, including writes to unrelated rows.
    // Collectors can therefore receive the same record more than once.
    final String _sql = "SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is ? AND record_id is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __recordIdentifierConverter.serializeIdentifier(recordIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // The table name array is the invalidation set. Writes to other tables never rerun this query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_fhir_record_table"}, new Callable<DataProxyForFHIRRecord>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public DataProxyForFHIRRecord call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          final DataProxyForFHIRRecord _result;
          // Each rerun checks again for a first row. If the record is deleted, the next value
          // emitted is null.
          if(_cursor.moveToFirst()) {
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_4);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_5);
            final Identifier<User> _tmpUserId;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_7);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_8);
            final byte[] _tmpEncryptedDek;
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_9);
            _result = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The statement stays bound for the next rerun.
          _cursor.close();
        }
      }
    });
  }

  // Returns the rows of one data group, each paired with its rows from the hashed code table.
  @Override
  public Object getRecordsWithHashedCodes(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      Continuation<? super List<DataProxyForFHIRRecordWithHashedCodes>> continuation) {
    // Same SELECT as getRecordsForDataGroup. The hashed codes are loaded afterwards by the helper,
    // not by a SQL join.
    final String _sql = "SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The true flag together with the explicit begin/end reads both tables within one transaction.
    // The records and their hashed codes therefore come from the same database state.
    return CoroutinesRoom.execute(__db, true, new Callable<List<DataProxyForFHIRRecordWithHashedCodes>>() {
      @Override
      public List<DataProxyForFHIRRecordWithHashedCodes> call() {
        __db.beginTransaction();
        try {
          // true is DBUtil.query's copy flag. This is the one query in the class that walks its
          // cursor twice.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
            final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
            final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
            final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
            final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
            final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
            final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
            final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
            final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
            final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
            final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
            // First pass: creates one empty list per distinct record_id string. For example, rows
            // with ids a, b, a give keys a and b, and both a rows later share one list.
            final ArrayMap<String, ArrayList<EncryptedFHIRRecordHashedCode>> _collectionHashedCodes = new ArrayMap<String, ArrayList<EncryptedFHIRRecordHashedCode>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfRecordId);
              ArrayList<EncryptedFHIRRecordHashedCode> _tmpHashedCodesCollection = _collectionHashedCodes.get(_tmpKey);
              if (_tmpHashedCodesCollection == null) {
                _tmpHashedCodesCollection = new ArrayList<EncryptedFHIRRecordHashedCode>();
                _collectionHashedCodes.put(_tmpKey, _tmpHashedCodesCollection);
              }
            }
            // Rewinds to before the first row so the second loop's moveToNext starts at row 0.
            // Without the rewind, the second pass would see no rows.
            _cursor.moveToPosition(-1);
            // The helper fills the lists in place, before any result object is built.
            __fetchRelationshipEncryptedFhirRecordHashedCode(_collectionHashedCodes);
            final List<DataProxyForFHIRRecordWithHashedCodes> _result = new ArrayList<DataProxyForFHIRRecordWithHashedCodes>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final DataProxyForFHIRRecordWithHashedCodes _item;
              final DataProxyForFHIRRecord _tmpRecord;
              // A record is built unless every one of the fourteen columns is NULL, in which case
              // the pair carries a null record. Rows here come from the table itself, so the null
              // path covers only an entirely NULL row.
              if (!(_cursor.isNull(_cursorIndexOfDataGroupId) && _cursor.isNull(_cursorIndexOfRecordId) && _cursor.isNull(_cursorIndexOfDataGroupSourceId) && _cursor.isNull(_cursorIndexOfResourceIdFromProvider) && _cursor.isNull(_cursorIndexOfProviderId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfFhirRecordType) && _cursor.isNull(_cursorIndexOfSummaryEpochDay) && _cursor.isNull(_cursorIndexOfFetchedTime) && _cursor.isNull(_cursorIndexOfEncryptedDek) && _cursor.isNull(_cursorIndexOfRecordDigest) && _cursor.isNull(_cursorIndexOfHashedEncounter) && _cursor.isNull(_cursorIndexOfDeprecatedHashedCodes) && _cursor.isNull(_cursorIndexOfReferencedResourceIds))) {
                final Identifier<ReadDataGroup> _tmpDataGroupId;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfDataGroupId);
                _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
                final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRecordId);
                _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_2);
                final Identifier _tmpSourceDataGroupId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
                _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
                final String _tmpResourceIdFromProvider;
                _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                final Identifier<DataProvider> _tmpProviderId;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
                _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
                final Identifier<User> _tmpUserId;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
                _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_5);
                final FHIRRecordType _tmpFhirRecordType;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfFhirRecordType);
                _tmpFhirRecordType = __converters.toRecordType(_tmp_6);
                final Long _tmpSummaryEpochDay;
                if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                  _tmpSummaryEpochDay = null;
                } else {
                  _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                }
                final Date _tmpFetchedTime;
                final Long _tmp_7;
                if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                  _tmp_7 = null;
                } else {
                  _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
                }
                _tmpFetchedTime = __converters.toDate(_tmp_7);
                final byte[] _tmpEncryptedDek;
                _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
                final byte[] _tmpRecordDigest;
                _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
                final String _tmpHashedEncounter;
                _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
                final String _tmpDeprecatedHashedCodes;
                _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
                final List<String> _tmpReferencedResourceIds;
                final String _tmp_8;
                _tmp_8 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
                _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_8);
                _tmpRecord = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
              } else {
                _tmpRecord = null;
              }
              // The lookup uses the raw record_id string, the same key form the first pass stored.
              // An empty list is the fallback, so the hashed code list in a result is never null.
              final ArrayList<EncryptedFHIRRecordHashedCode> _tmpHashedCodesCollection_1 = _collectionHashedCodes.get(_cursor.getString(_cursorIndexOfRecordId));
              if (_tmpHashedCodesCollection_1 != null) {
                _item = new DataProxyForFHIRRecordWithHashedCodes(_tmpRecord,_tmpHashedCodesCollection_1);
              } else {
                _item = new DataProxyForFHIRRecordWithHashedCodes(_tmpRecord,new ArrayList<EncryptedFHIRRecordHashedCode>());
              }
              _result.add(_item);
            }
            // Marked successful only after every row is built. An exception skips this line, and
            // endTransaction then ends the transaction without committing.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The cursor and query are freed in the inner finally, before the outer finally ends
            // the transaction.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns distinct record ids for one data group and user, keeping only rows whose provider
  // resource id contains no '#' character.
  @Override
  public Object getRecordIdsWithoutFragments(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<User> userIdentifier, Continuation<? super List<String>> continuation) {
    // NOT LIKE '%#%' drops any resource id with a '#' anywhere in it. A NULL resource id makes the
    // test NULL, so those rows are dropped too. Because = is used, a null data group or user
    // identifier returns an empty list.
    final String _sql = "SELECT DISTINCT record_id FROM data_proxy_for_fhir_record_table WHERE data_group_id = ? AND user_id = ? AND resource_id_from_provider NOT LIKE '%#%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<String>>() {
      @Override
      public List<String> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Ids are returned as the raw stored strings, not deserialized identifiers, and in no
          // defined order.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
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
    }, continuation);
  }

  // Flow of one data group's records whose type is in the given array, sorted by summary day.
  @Override
  public Flow<List<DataProxyForFHIRRecord>> observeRecordsByTypes(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final FHIRRecordType[] recordTypes) {
    // For two types, the builder produces '... WHERE data_group_id is ? AND fhir_record_type
    // IN(?,?) ORDER BY summary_epoch_day' with three arguments. An empty array gives an empty IN
    // list and an empty list on every emission.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM data_proxy_for_fhir_record_table WHERE data_group_id is ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND fhir_record_type IN(");
    final int _inputSize = recordTypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Ascending order places rows with a NULL summary_epoch_day first in SQLite. Rows on the same
    // day come back in no defined order.
    _stringBuilder.append(") ORDER BY summary_epoch_day");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // Array elements bind from index 2 in array order. A repeated type is bound twice, which IN
    // treats the same as once.
    for (FHIRRecordType _item : recordTypes) {
      final String _tmp_1;
      _tmp_1 = __converters.fromRecordType(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp_1);
      }
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_fhir_record_table"}, new Callable<List<DataProxyForFHIRRecord>>() {
      @Override
      protected void finalize() {
        // Released only when the Callable is collected, because the bound query is reused on every
        // rerun triggered by a table change.
        _statement.release();
      }

      @Override
      public List<DataProxyForFHIRRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          // Each rerun builds a new list from scratch, so collectors receive a new list object
          // with every emission.
          final List<DataProxyForFHIRRecord> _result = new ArrayList<DataProxyForFHIRRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DataProxyForFHIRRecord _item_1;
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_4);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_5);
            final Identifier<User> _tmpUserId;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_7);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_8);
            final byte[] _tmpEncryptedDek;
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_9);
            _item_1 = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Flow of per-fetch summaries for one data group: one component per distinct combination of
  // user, provider, fetch time and record type, with a row count.
  @Override
  public Flow<List<DataSyncEventComponent>> observeSyncEventSummaries(
      final Identifier<ReadDataGroup> readDataGroupIdentifier) {
    // Example: three rows sharing all four grouping values plus one row of another type give two
    // components, with counts 3 and 1. GROUP BY treats NULLs as equal, so rows with a NULL fetch
    // time are counted together.
    final String _sql = "SELECT user_id, provider_id, fetched_time, fhir_record_type, COUNT(*) as record_count FROM data_proxy_for_fhir_record_table WHERE data_group_id is ? GROUP BY user_id, provider_id, fetched_time, fhir_record_type";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_fhir_record_table"}, new Callable<List<DataSyncEventComponent>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DataSyncEventComponent> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          // record_count is the COUNT(*) alias, looked up by name. It is at least 1 for every
          // group returned.
          final int _cursorIndexOfRecordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "record_count");
          final List<DataSyncEventComponent> _result = new ArrayList<DataSyncEventComponent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DataSyncEventComponent _item;
            final Identifier<User> _tmpUserId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Date _tmpFetchedTime;
            final Long _tmp_3;
            // A NULL fetch time becomes a null Long and is passed to toDate, so one summary can
            // carry a null Date.
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_3);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_4);
            final int _tmpRecordCount;
            // The count is read as an int. Each component therefore reports exactly how many rows
            // of the group shared those four values.
            _tmpRecordCount = _cursor.getInt(_cursorIndexOfRecordCount);
            _item = new DataSyncEventComponent(_tmpUserId,_tmpProviderId,_tmpFetchedTime,_tmpFhirRecordType,_tmpRecordCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Flow of rows for one data group, user and provider whose provider resource id is in the given
  // list.
  @Override
  public Flow<List<DataProxyForFHIRRecord>> observeRecordsByResourceIds(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<User> userIdentifier, final Identifier<DataProvider> providerIdentifier,
      final List<String> resourceIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // = is used for the data group, user and provider, so a null identifier for any of them yields
    // an empty list. For two resource ids the SQL ends 'AND resource_id_from_provider IN(?,?)'.
    _stringBuilder.append(" FROM data_proxy_for_fhir_record_table WHERE data_group_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND user_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND provider_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND resource_id_from_provider IN(");
    final int _inputSize = resourceIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Three fixed arguments plus one per resource id. Two ids give five placeholders, with the ids
    // at indices 4 and 5.
    final int _argCount = 3 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final String _tmp_2;
    _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(providerIdentifier);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    _argIndex = 4;
    // Resource ids bind in list order from index 4. A null element is bound as NULL and matches no
    // row.
    for (String _item : resourceIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_fhir_record_table"}, new Callable<List<DataProxyForFHIRRecord>>() {
      @Override
      protected void finalize() {
        // Released on finalize, as in the other flows, because every rerun reuses the bound
        // arguments.
        _statement.release();
      }

      @Override
      public List<DataProxyForFHIRRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          // Rows are mapped exactly as in getRecord and returned in cursor order, since this query
          // has no ORDER BY.
          final List<DataProxyForFHIRRecord> _result = new ArrayList<DataProxyForFHIRRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DataProxyForFHIRRecord _item_1;
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_4);
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_5);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_6);
            final Identifier<User> _tmpUserId;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_7);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_8);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_9);
            final byte[] _tmpEncryptedDek;
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_10);
            _item_1 = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Flow of the records in one data group whose record id is in the given set.
  @Override
  public Flow<List<DataProxyForFHIRRecord>> observeRecordsByIds(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Set<Identifier<EncryptedFHIRRRecord>> recordIdentifiers) {
    // The data group uses IS, so a null group matches rows with a NULL group. The ids go through
    // IN, where a null id matches nothing.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM data_proxy_for_fhir_record_table WHERE data_group_id is ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND record_id IN (");
    final int _inputSize = recordIdentifiers.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument for the group plus one per id. An empty set leaves the IN list empty and every
    // emission is an empty list.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // Ids are serialized one by one in set iteration order, from index 2, with the converter used
    // by the insert adapter.
    for (Identifier<EncryptedFHIRRRecord> _item : recordIdentifiers) {
      final String _tmp_1;
      _tmp_1 = __recordIdentifierConverter.serializeIdentifier(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp_1);
      }
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_fhir_record_table"}, new Callable<List<DataProxyForFHIRRecord>>() {
      @Override
      protected void finalize() {
        // Kept until finalize so that reruns after table changes can reuse the bound ids.
        _statement.release();
      }

      @Override
      public List<DataProxyForFHIRRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          // The result holds at most one row per stored (group, id) row found, in cursor order.
          // Ids with no row are absent rather than represented by null.
          final List<DataProxyForFHIRRecord> _result = new ArrayList<DataProxyForFHIRRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DataProxyForFHIRRecord _item_1;
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_4);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_5);
            final Identifier<User> _tmpUserId;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_7);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_8);
            final byte[] _tmpEncryptedDek;
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_9);
            _item_1 = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Counts rows in one data group with a given summary day and record type.
  @Override
  public Object countRecordsOnDay(final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final long epochDay, final FHIRRecordType recordType, Continuation<? super Integer> continuation) {
    // All three tests use IS, so null identifier or type arguments match NULL columns. COUNT(*)
    // without GROUP BY always returns one row, giving 0 when nothing matches.
    final String _sql = "SELECT COUNT(*) FROM data_proxy_for_fhir_record_table WHERE data_group_id is ? AND summary_epoch_day is ? AND fhir_record_type is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // epochDay is a primitive long and is bound directly, with no null case.
    _statement.bindLong(_argIndex, epochDay);
    _argIndex = 3;
    final String _tmp_1;
    _tmp_1 = __converters.fromRecordType(recordType);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Because COUNT(*) yields exactly one non-NULL value, the null branches here cover only
          // an empty cursor or a NULL count. A normal result is the integer count.
          if(_cursor.moveToFirst()) {
            final Integer _tmp_2;
            if (_cursor.isNull(0)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(0);
            }
            _result = _tmp_2;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns only the stored digest of one record.
  @Override
  public Object getRecordDigest(final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<EncryptedFHIRRRecord> recordIdentifier, Continuation<? super byte[]> continuation) {
    // IS matching and Limit 1 work as in getRecord. The result is null both when no row matches
    // and when the row's digest is NULL, and the return value does not tell these apart.
    final String _sql = "SELECT record_digest FROM data_proxy_for_fhir_record_table WHERE data_group_id is ? AND record_id is ? Limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __recordIdentifierConverter.serializeIdentifier(recordIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<byte[]>() {
      @Override
      public byte[] call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final byte[] _result;
          if(_cursor.moveToFirst()) {
            // The one selected column is read by position 0 as a blob.
            _result = _cursor.getBlob(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns distinct record ids for one data group and user, with no fragment filter.
  @Override
  public Object getRecordIdsForUser(final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<User> userIdentifier, Continuation<? super List<String>> continuation) {
    // = on both columns means a null data group or user identifier gives an empty list. Results
    // are raw stored strings in no defined order.
    final String _sql = "SELECT DISTINCT record_id FROM data_proxy_for_fhir_record_table WHERE data_group_id = ? AND user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<String>>() {
      @Override
      public List<String> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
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
    }, continuation);
  }

  // Flow of rows for one data group, user and provider fetched at exactly the given time.
  @Override
  public Flow<List<DataProxyForFHIRRecord>> observeRecordsFetchedAt(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<User> userIdentifier, final Identifier<DataProvider> providerIdentifier,
      final Date fetchedAt) {
    // fetched_time must equal the converted argument exactly, so only rows stored with that
    // precise value appear. With = on every column, a null argument anywhere gives an empty list.
    final String _sql = "SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id = ? AND user_id = ? AND provider_id = ? AND fetched_time = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final String _tmp_2;
    _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(providerIdentifier);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    _argIndex = 4;
    final Long _tmp_3;
    // Converted the same way the insert adapter stores fetched_time, which is what makes the
    // equality test line up with stored values.
    _tmp_3 = __converters.dateToLong(fetchedAt);
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_fhir_record_table"}, new Callable<List<DataProxyForFHIRRecord>>() {
      @Override
      protected void finalize() {
        // Held until finalize so that each rerun compares against the same fetch time.
        _statement.release();
      }

      @Override
      public List<DataProxyForFHIRRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          final List<DataProxyForFHIRRecord> _result = new ArrayList<DataProxyForFHIRRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DataProxyForFHIRRecord _item;
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_4);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_5);
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_6);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_7);
            final Identifier<User> _tmpUserId;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_8);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_9);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            final Long _tmp_10;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_10);
            final byte[] _tmpEncryptedDek;
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_11;
            _tmp_11 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_11);
            _item = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // Flow of rows for one data group, user and provider fetched inside a time window, sorted by
  // summary day.
  @Override
  public Flow<List<DataProxyForFHIRRecord>> observeRecordsFetchedBetween(
      final Identifier<ReadDataGroup> readDataGroupIdentifier,
      final Identifier<User> userIdentifier, final Identifier<DataProvider> providerIdentifier,
      final Date fromDate, final Date toDate) {
    // The window is half-open: with bounds 1000 and 2000, a row stored at 1000 is included and one
    // at 2000 is not. User and provider use IS, so null identifiers match NULL columns. A null
    // date makes its comparison NULL and empties the result.
    final String _sql = "SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is ? AND user_id IS ? AND provider_id IS ? AND fetched_time >= ? AND fetched_time < ? ORDER BY summary_epoch_day";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final String _tmp_2;
    _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(providerIdentifier);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    _argIndex = 4;
    final Long _tmp_3;
    // Both bounds go through dateToLong, the same conversion used when rows are stored, so the
    // range test compares values on one scale.
    _tmp_3 = __converters.dateToLong(fromDate);
    if (_tmp_3 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_3);
    }
    _argIndex = 5;
    final Long _tmp_4;
    _tmp_4 = __converters.dateToLong(toDate);
    if (_tmp_4 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_4);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_fhir_record_table"}, new Callable<List<DataProxyForFHIRRecord>>() {
      @Override
      protected void finalize() {
        // Released on finalize, like the other flows, since the two bounds stay bound for every
        // rerun.
        _statement.release();
      }

      @Override
      public List<DataProxyForFHIRRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
          final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
          final int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
          final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
          final int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
          final int _cursorIndexOfDeprecatedHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
          final int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
          // Rows arrive ordered by summary_epoch_day, with NULL days first, and are mapped in that
          // order. Each rerun produces a new list.
          final List<DataProxyForFHIRRecord> _result = new ArrayList<DataProxyForFHIRRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DataProxyForFHIRRecord _item;
            final Identifier<ReadDataGroup> _tmpDataGroupId;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfDataGroupId);
            _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_5);
            final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfRecordId);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_6);
            final Identifier _tmpSourceDataGroupId;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
            _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_7);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderId;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_8);
            final Identifier<User> _tmpUserId;
            final String _tmp_9;
            _tmp_9 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_9);
            final FHIRRecordType _tmpFhirRecordType;
            final String _tmp_10;
            _tmp_10 = _cursor.getString(_cursorIndexOfFhirRecordType);
            _tmpFhirRecordType = __converters.toRecordType(_tmp_10);
            final Long _tmpSummaryEpochDay;
            if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
              _tmpSummaryEpochDay = null;
            } else {
              _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
            }
            final Date _tmpFetchedTime;
            final Long _tmp_11;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_11);
            final byte[] _tmpEncryptedDek;
            _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
            final byte[] _tmpRecordDigest;
            _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
            final String _tmpHashedEncounter;
            _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
            final String _tmpDeprecatedHashedCodes;
            _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
            final List<String> _tmpReferencedResourceIds;
            final String _tmp_12;
            _tmp_12 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
            _tmpReferencedResourceIds = __converters.toListOfStrings(_tmp_12);
            _item = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDek,_tmpRecordDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
