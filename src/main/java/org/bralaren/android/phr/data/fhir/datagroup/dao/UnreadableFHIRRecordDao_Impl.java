/*
 * Keeps encrypted FHIR records that could not be read in one SQLite table, and links each of them
 * to read data groups through a second proxy table that holds an encrypted key and a record
 * digest. Writes go through adapters that turn identifiers, FHIR version, fetch time and error
 * sets into column values using the converter fields below. Reads apply the same converters in
 * reverse to rebuild the model objects. Methods that take a Continuation hand their query to
 * CoroutinesRoom.execute, and the rest block the calling thread after asserting that no suspending
 * transaction is open. Deletes reuse shared prepared statements, which are acquired and released
 * once per call.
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
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import app.validation.ValidationError;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForUnreadableFHIRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.fhir.datagroup.models.ResourceInsertionError;
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup;
import org.bralaren.android.phr.data.user.User;

/**
 * Room DAO over the tables encrypted_unreadable_fhir_record_table and
 * data_proxy_for_unreadable_fhir_record_table. Every adapter and shared statement is built once in
 * the constructor against the same RoomDatabase and then reused by each call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UnreadableFHIRRecordDao_Impl extends UnreadableFHIRRecordDao {
  // Database behind every query, transaction and adapter in this class; the same instance is also
  // passed to the superclass.
  private final RoomDatabase __db;

  // Writes whole record rows with INSERT OR REPLACE, so inserting a record whose key already
  // exists overwrites that row instead of failing.
  private final EntityInsertionAdapter<EncryptedUnreadableFHIRRecord> __insertionAdapterOfEncryptedUnreadableFHIRRecord;

  // Writes proxy rows that tie a record identifier to a read data group; it uses INSERT OR REPLACE
  // like the record adapter.
  private final EntityInsertionAdapter<DataProxyForUnreadableFHIRRecord> __insertionAdapterOfDataProxyForUnreadableFHIRRecord;

  // Rewrites every column of an existing record row, which it finds by its serialized identifier.
  private final EntityDeletionOrUpdateAdapter<EncryptedUnreadableFHIRRecord> __updateAdapterOfEncryptedUnreadableFHIRRecord;

  // Shared DELETE for all records of one user and provider; a single compiled statement is reused
  // across calls, so each use must acquire it and release it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserAndProvider;

  // Shared DELETE like the one above, with an added upper bound on fetched_time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  // Shared DELETE of a single record by its serialized identifier.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdentifier;

  // One converter instance per identifier type, shared by the write adapters and by every read. A
  // column must be written and read through the same converter or its string form will not
  // round-trip.
  private final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter();

  private final WriteDataGroupIdentifierConverter __writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter();

  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  // Handles the non-identifier columns: FHIR version to and from a string, Date to and from a
  // Long, and both error sets to and from a single string each.
  private final Converters __converters = new Converters();

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  // Builds all three adapters and all three shared statements up front, so later calls only bind
  // values and execute.
  public UnreadableFHIRRecordDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    // The column order in createQuery fixes the bind indices 1 to 14 used in bind; adding or
    // moving a column means changing both together.
    this.__insertionAdapterOfEncryptedUnreadableFHIRRecord = new EntityInsertionAdapter<EncryptedUnreadableFHIRRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any row that conflicts on a unique or primary key constraint
        // and then inserts the new one, so a re-fetched record replaces its old copy.
        return "INSERT OR REPLACE INTO `encrypted_unreadable_fhir_record_table` (`identifier`,`source_data_group_id`,`resource_id_from_provider`,`provider_id`,`user_id`,`fhir_version`,`fhir_resource_type_string`,`fetched_time`,`encrypted_data`,`digest`,`reason`,`validation_errors`,`insertion_errors`,`is_contained`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedUnreadableFHIRRecord value) {
        // A null serialized identifier is bound as SQL NULL rather than as a string; each nullable
        // column below follows the same pattern.
        final String _tmp;
        _tmp = __recordIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __writeDataGroupIdentifierConverter.serializeIdentifier(value.getSourceDataGroupId());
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
        final String _tmp_2;
        _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        // The FHIR version is stored as text, and getRecord and the other readers turn it back
        // with toFhirVersion.
        final String _tmp_4;
        _tmp_4 = __converters.fhirVersionToString(value.getFhirVersion());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        if (value.getFhirResourceTypeString() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFhirResourceTypeString());
        }
        // The fetch time is stored as an integer from dateToLong, which is the value that the
        // fetched_time comparison in deleteByUserProviderBefore and the ORDER BY in
        // getRecordsByIdentifiers work on.
        final Long _tmp_5;
        _tmp_5 = __converters.dateToLong(value.getFetchedTime());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_5);
        }
        // Encrypted payload and digest are bound as raw blobs, with no conversion.
        if (value.getEncryptedData() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getEncryptedData());
        }
        if (value.getDigest() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getDigest());
        }
        // The reason column is filled from getDeprecated_reason as a blob, and reads put it back
        // into the model's constructor in the same position.
        if (value.getDeprecated_reason() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindBlob(11, value.getDeprecated_reason());
        }
        // Each error set collapses into one text column, so this table cannot query single errors.
        final String _tmp_6;
        _tmp_6 = __converters.validationErrorSetToString(value.getValidationErrors());
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __converters.insertionErrorSetToString(value.getInsertionErrors());
        if (_tmp_7 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_7);
        }
        // The boolean is stored as an integer: true binds 1 and false binds 0, and readers treat
        // any nonzero value as true.
        final int _tmp_8;
        _tmp_8 = value.isContained() ? 1 : 0;
        stmt.bindLong(14, _tmp_8);
      }
    };
    // Binds the four proxy columns: the read data group id, the record id, the encrypted key blob
    // and the record digest blob.
    this.__insertionAdapterOfDataProxyForUnreadableFHIRRecord = new EntityInsertionAdapter<DataProxyForUnreadableFHIRRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `data_proxy_for_unreadable_fhir_record_table` (`data_group_id`,`record_id`,`encrypted_dek`,`record_digest`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataProxyForUnreadableFHIRRecord value) {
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
        if (value.getEncryptedDEK() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getEncryptedDEK());
        }
        if (value.getRecordDigest() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getRecordDigest());
        }
      }
    };
    // Update binding uses 15 parameters: indices 1 to 14 mirror the insert columns, and index 15
    // feeds the WHERE clause.
    this.__updateAdapterOfEncryptedUnreadableFHIRRecord = new EntityDeletionOrUpdateAdapter<EncryptedUnreadableFHIRRecord>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT fails the statement on a constraint violation. When no row has the given
        // identifier it changes nothing and raises no error.
        return "UPDATE OR ABORT `encrypted_unreadable_fhir_record_table` SET `identifier` = ?,`source_data_group_id` = ?,`resource_id_from_provider` = ?,`provider_id` = ?,`user_id` = ?,`fhir_version` = ?,`fhir_resource_type_string` = ?,`fetched_time` = ?,`encrypted_data` = ?,`digest` = ?,`reason` = ?,`validation_errors` = ?,`insertion_errors` = ?,`is_contained` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EncryptedUnreadableFHIRRecord value) {
        final String _tmp;
        _tmp = __recordIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __writeDataGroupIdentifierConverter.serializeIdentifier(value.getSourceDataGroupId());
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
        final String _tmp_2;
        _tmp_2 = __dataProviderIdentifierConverter.serializeIdentifier(value.getProviderId());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.fhirVersionToString(value.getFhirVersion());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        if (value.getFhirResourceTypeString() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFhirResourceTypeString());
        }
        final Long _tmp_5;
        _tmp_5 = __converters.dateToLong(value.getFetchedTime());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_5);
        }
        if (value.getEncryptedData() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getEncryptedData());
        }
        if (value.getDigest() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getDigest());
        }
        if (value.getDeprecated_reason() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindBlob(11, value.getDeprecated_reason());
        }
        final String _tmp_6;
        _tmp_6 = __converters.validationErrorSetToString(value.getValidationErrors());
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __converters.insertionErrorSetToString(value.getInsertionErrors());
        if (_tmp_7 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_7);
        }
        final int _tmp_8;
        _tmp_8 = value.isContained() ? 1 : 0;
        stmt.bindLong(14, _tmp_8);
        // The identifier is serialized a second time for index 15, so the row is matched by the
        // record's own identifier and keeps that identifier after the update.
        final String _tmp_9;
        _tmp_9 = __recordIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_9 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_9);
        }
      }
    };
    // IS is used instead of =, so a null user or provider binds NULL and matches rows whose column
    // is NULL instead of matching nothing.
    this.__preparedStmtOfDeleteByUserAndProvider = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM encrypted_unreadable_fhir_record_table WHERE user_id IS ? AND provider_id IS ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict. A row whose stored fetch time equals the bound value is kept,
        // and if beforeDate converts to null then fetched_time < NULL is never true and no row is
        // deleted.
        final String _query = "DELETE FROM encrypted_unreadable_fhir_record_table WHERE user_id IS ? AND provider_id IS ? AND fetched_time < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIdentifier = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lowercase is behaves the same as IS: a NULL identifier matches rows with a NULL
        // identifier.
        final String _query = "DELETE FROM encrypted_unreadable_fhir_record_table WHERE identifier is ?";
        return _query;
      }
    };
  }

  // Blocking delete of the record with this identifier; it returns the count of deleted rows,
  // which is 0 when none matched. Proxy rows that point at the record are not touched here.
  @Override
  public int deleteRecord(final Identifier<EncryptedFHIRRRecord> identifier) {
    // This method blocks its thread, so it checks first that the caller is not inside a
    // coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    // The shared statement must go back through release in the finally block below, or the next
    // caller cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdentifier.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = __recordIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    // The single DELETE runs inside a transaction. setTransactionSuccessful is reached only when
    // executeUpdateDelete returns, so an exception leaves the transaction uncommitted at
    // endTransaction.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction comes before release, so the statement is handed back only once the
      // transaction has closed, on success and on failure alike.
      __db.endTransaction();
      __preparedStmtOfDeleteByIdentifier.release(_stmt);
    }
  }

  // Blocking delete of every record for one user and provider pair; it returns the number of rows
  // removed.
  @Override
  public int deleteByUserAndProvider(final Identifier<User> userID,
      final Identifier<DataProvider> dataProviderID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserAndProvider.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userID);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    // The second placeholder takes the provider; the order follows the SQL text, with user first
    // and provider second.
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(dataProviderID);
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_1);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserAndProvider.release(_stmt);
    }
  }

  // Blocking delete of one user and provider's records fetched strictly before beforeDate. For
  // example, rows stored with fetch values 900 and 1000 and a bound value of 1000 leave only the
  // 1000 row.
  @Override
  public int deleteByUserProviderBefore(final Identifier<User> userID,
      final Identifier<DataProvider> dataProviderID, final Date beforeDate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userID);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(dataProviderID);
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp_1);
    }
    // The third placeholder takes the converted date as a Long, or NULL when dateToLong returns
    // null.
    _argIndex = 3;
    final Long _tmp_2;
    _tmp_2 = __converters.dateToLong(beforeDate);
    if (_tmp_2 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_2);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  // Blocking read that returns the serialized identifier strings, not Identifier objects. The list
  // is empty when the table is empty, and DISTINCT keeps repeated values to a single entry.
  @Override
  public List<String> getDistinctIdentifiers() {
    final String _sql = "SELECT DISTINCT identifier FROM encrypted_unreadable_fhir_record_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is pre-sized from the cursor's row count; getString(0) reads the only selected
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
      _statement.release();
    }
  }

  // Suspending lookup that returns the raw serialized provider id string, without deserializing
  // it. It returns null both when no row matches and when the stored provider_id is NULL.
  @Override
  public Object getProviderId(final Identifier<EncryptedFHIRRRecord> identifier,
      final Continuation<? super String> _continuation) {
    final String _sql = "SELECT provider_id FROM encrypted_unreadable_fhir_record_table WHERE identifier is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __recordIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The query runs later inside this callable, on the thread CoroutinesRoom.execute picks. The
    // false flag means it is not wrapped in a transaction, and the statement is released after
    // this one run.
    final Callable<String> _callable = new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // An empty result and a NULL column both give null, so the caller cannot tell them
          // apart.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    };
    return CoroutinesRoom.execute(__db, false, _callable, _continuation);
  }

  // Blocking read of the proxy linking one read data group to one record; LIMIT 1 takes a single
  // match, and null is returned when none exists.
  @Override
  public DataProxyForUnreadableFHIRRecord getProxy(final Identifier<ReadDataGroup> dataGroupID,
      final Identifier<EncryptedFHIRRRecord> recordIdentifier) {
    final String _sql = "SELECT * FROM data_proxy_for_unreadable_fhir_record_table WHERE data_group_id is ? AND record_id is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(dataGroupID);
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
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // With SELECT *, columns are found by name; getColumnIndexOrThrow throws if the table lacks
      // one.
      final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
      final int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
      final DataProxyForUnreadableFHIRRecord _result;
      // Only the first row is mapped. Identifier strings are deserialized through the same
      // converters that wrote them, and the blobs are taken as stored.
      if(_cursor.moveToFirst()) {
        final Identifier<ReadDataGroup> _tmpDataGroupID;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupId);
        _tmpDataGroupID = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
        final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRecordId);
        _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_3);
        final byte[] _tmpEncryptedDek;
        _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
        final byte[] _tmpRecordDigest;
        _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
        _result = new DataProxyForUnreadableFHIRRecord(_tmpDataGroupID,_tmpRecordIdentifier,_tmpEncryptedDek,_tmpRecordDigest);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending read of the serialized record ids that have a proxy in the given read data group.
  // It returns an empty list when there are none.
  @Override
  public Object getRecordIds(final Identifier<ReadDataGroup> dataGroupID,
      final Continuation<? super List<String>> _continuation) {
    final String _sql = "SELECT record_id FROM data_proxy_for_unreadable_fhir_record_table WHERE data_group_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(dataGroupID);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final Callable<List<String>> _callable = new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
    };
    return CoroutinesRoom.execute(__db, false, _callable, _continuation);
  }

  // Returns a Flow that runs the same query as getRecordIds again whenever the proxy table
  // changes. The bound statement therefore outlives any single run and is not released in the
  // finally block.
  @Override
  public Flow<List<String>> observeRecordIds(final Identifier<ReadDataGroup> dataGroupID) {
    final String _sql = "SELECT record_id FROM data_proxy_for_unreadable_fhir_record_table WHERE data_group_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(dataGroupID);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The table list tells Room which invalidations re-trigger the query. Changes to the record
    // table alone do not cause a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"data_proxy_for_unreadable_fhir_record_table"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound so that later emissions can
          // run it again.
          _cursor.close();
        }
      }

      // The statement is handed back in finalize, tying its release to garbage collection of this
      // callable rather than to a single query run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Suspending read of the full record with this identifier, or null when there is none; LIMIT 1
  // caps the match at one row.
  @Override
  public Object getRecord(final Identifier<EncryptedFHIRRRecord> identifier,
      final Continuation<? super EncryptedUnreadableFHIRRecord> _continuation) {
    final String _sql = "SELECT * FROM encrypted_unreadable_fhir_record_table WHERE identifier is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __recordIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final Callable<EncryptedUnreadableFHIRRecord> _callable = new Callable<EncryptedUnreadableFHIRRecord>() {
      @Override
      public EncryptedUnreadableFHIRRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_version");
          final int _cursorIndexOfFhirResourceTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_resource_type_string");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_data");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfValidationErrors = CursorUtil.getColumnIndexOrThrow(_cursor, "validation_errors");
          final int _cursorIndexOfInsertionErrors = CursorUtil.getColumnIndexOrThrow(_cursor, "insertion_errors");
          final int _cursorIndexOfIsContained = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contained");
          final EncryptedUnreadableFHIRRecord _result;
          if(_cursor.moveToFirst()) {
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier<WriteDataGroup> _tmpSourceDataGroupID;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
            _tmpSourceDataGroupID = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderID;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderID = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Identifier<User> _tmpUserID;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserID = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
            final FhirVersionEnum _tmpFhirVersion;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFhirVersion);
            _tmpFhirVersion = __converters.toFhirVersion(_tmp_5);
            final String _tmpFhirResourceTypeString;
            _tmpFhirResourceTypeString = _cursor.getString(_cursorIndexOfFhirResourceTypeString);
            final Date _tmpFetchedTime;
            final Long _tmp_6;
            // getLong cannot report NULL, so isNull is checked first and a missing fetch time is
            // passed to toDate as null instead of a number.
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_6);
            final byte[] _tmpEncryptedData;
            _tmpEncryptedData = _cursor.getBlob(_cursorIndexOfEncryptedData);
            final byte[] _tmpDigest;
            _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
            final byte[] _tmpReason;
            _tmpReason = _cursor.getBlob(_cursorIndexOfReason);
            final Set<ValidationError> _tmpValidationErrors;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfValidationErrors);
            _tmpValidationErrors = __converters.toValidationErrorSet(_tmp_7);
            final Set<ResourceInsertionError> _tmpInsertionErrors;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfInsertionErrors);
            _tmpInsertionErrors = __converters.toResourceInsertionErrorSet(_tmp_8);
            final boolean _tmpIsContained;
            final int _tmp_9;
            // Nonzero means contained: a stored 1 gives true and 0 gives false.
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsContained);
            _tmpIsContained = _tmp_9 != 0;
            _result = new EncryptedUnreadableFHIRRecord(_tmpIdentifier,_tmpSourceDataGroupID,_tmpResourceIdFromProvider,_tmpProviderID,_tmpUserID,_tmpFhirVersion,_tmpFhirResourceTypeString,_tmpFetchedTime,_tmpEncryptedData,_tmpDigest,_tmpReason,_tmpValidationErrors,_tmpInsertionErrors,_tmpIsContained);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    };
    return CoroutinesRoom.execute(__db, false, _callable, _continuation);
  }

  // Blocking read of the first record matching user, provider and the provider's own resource id.
  // Every comparison uses IS, so null arguments match NULL columns. It returns null when nothing
  // matches.
  @Override
  public EncryptedUnreadableFHIRRecord getRecordByResourceId(final Identifier<User> userID,
      final Identifier<DataProvider> providerID, final String resourceIdFromProvider) {
    final String _sql = "SELECT * FROM encrypted_unreadable_fhir_record_table WHERE user_id is ? AND provider_id is ? AND resource_id_from_provider is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userID);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __dataProviderIdentifierConverter.serializeIdentifier(providerID);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // The provider's resource id is bound as plain text, with no converter, the same way the
    // insert adapter stores it.
    _argIndex = 3;
    if (resourceIdFromProvider == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceIdFromProvider);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
      final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
      final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_version");
      final int _cursorIndexOfFhirResourceTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_resource_type_string");
      final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
      final int _cursorIndexOfEncryptedData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_data");
      final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      final int _cursorIndexOfValidationErrors = CursorUtil.getColumnIndexOrThrow(_cursor, "validation_errors");
      final int _cursorIndexOfInsertionErrors = CursorUtil.getColumnIndexOrThrow(_cursor, "insertion_errors");
      final int _cursorIndexOfIsContained = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contained");
      final EncryptedUnreadableFHIRRecord _result;
      if(_cursor.moveToFirst()) {
        final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
        _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_2);
        final Identifier<WriteDataGroup> _tmpSourceDataGroupID;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
        _tmpSourceDataGroupID = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
        final String _tmpResourceIdFromProvider;
        _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
        final Identifier<DataProvider> _tmpProviderID;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfProviderId);
        _tmpProviderID = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_4);
        final Identifier<User> _tmpUserID;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
        _tmpUserID = __userIdentifierConverter.deserializeIdentifier(_tmp_5);
        final FhirVersionEnum _tmpFhirVersion;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfFhirVersion);
        _tmpFhirVersion = __converters.toFhirVersion(_tmp_6);
        final String _tmpFhirResourceTypeString;
        _tmpFhirResourceTypeString = _cursor.getString(_cursorIndexOfFhirResourceTypeString);
        final Date _tmpFetchedTime;
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
        }
        _tmpFetchedTime = __converters.toDate(_tmp_7);
        final byte[] _tmpEncryptedData;
        _tmpEncryptedData = _cursor.getBlob(_cursorIndexOfEncryptedData);
        final byte[] _tmpDigest;
        _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
        final byte[] _tmpReason;
        _tmpReason = _cursor.getBlob(_cursorIndexOfReason);
        final Set<ValidationError> _tmpValidationErrors;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfValidationErrors);
        _tmpValidationErrors = __converters.toValidationErrorSet(_tmp_8);
        final Set<ResourceInsertionError> _tmpInsertionErrors;
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfInsertionErrors);
        _tmpInsertionErrors = __converters.toResourceInsertionErrorSet(_tmp_9);
        final boolean _tmpIsContained;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsContained);
        _tmpIsContained = _tmp_10 != 0;
        _result = new EncryptedUnreadableFHIRRecord(_tmpIdentifier,_tmpSourceDataGroupID,_tmpResourceIdFromProvider,_tmpProviderID,_tmpUserID,_tmpFhirVersion,_tmpFhirResourceTypeString,_tmpFetchedTime,_tmpEncryptedData,_tmpDigest,_tmpReason,_tmpValidationErrors,_tmpInsertionErrors,_tmpIsContained);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending batch read. The SQL is built at call time with one placeholder per identifier; for
  // example, three identifiers give "identifier in (?,?,?)" and bind indices 1 to 3.
  @Override
  public Object getRecordsByIdentifiers(final Set<Identifier<EncryptedFHIRRRecord>> identifiers,
      final Continuation<? super List<EncryptedUnreadableFHIRRecord>> _continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM encrypted_unreadable_fhir_record_table WHERE identifier in (");
    final int _inputSize = identifiers.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Results come back oldest fetch first, not in the set's order. Identifiers with no matching
    // row are simply absent, so the list can be shorter than the set.
    _stringBuilder.append(") ORDER BY fetched_time ASC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the set size, because the IN list takes no other parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
    int _argIndex = 1;
    // Binding follows the set's iteration order, which does not matter for IN matching.
    for (Identifier<EncryptedFHIRRRecord> _item : identifiers) {
      final String _tmp;
      _tmp = __recordIdentifierConverter.serializeIdentifier(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    final Callable<List<EncryptedUnreadableFHIRRecord>> _callable = new Callable<List<EncryptedUnreadableFHIRRecord>>() {
      @Override
      public List<EncryptedUnreadableFHIRRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_data_group_id");
          final int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
          final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFhirVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_version");
          final int _cursorIndexOfFhirResourceTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_resource_type_string");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_data");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfValidationErrors = CursorUtil.getColumnIndexOrThrow(_cursor, "validation_errors");
          final int _cursorIndexOfInsertionErrors = CursorUtil.getColumnIndexOrThrow(_cursor, "insertion_errors");
          final int _cursorIndexOfIsContained = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contained");
          // Each matching row becomes one record, mapped exactly as in getRecord.
          final List<EncryptedUnreadableFHIRRecord> _result = new ArrayList<EncryptedUnreadableFHIRRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EncryptedUnreadableFHIRRecord _item_1;
            final Identifier<EncryptedFHIRRRecord> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_1);
            final Identifier<WriteDataGroup> _tmpSourceDataGroupID;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
            _tmpSourceDataGroupID = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
            final String _tmpResourceIdFromProvider;
            _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
            final Identifier<DataProvider> _tmpProviderID;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfProviderId);
            _tmpProviderID = __dataProviderIdentifierConverter.deserializeIdentifier(_tmp_3);
            final Identifier<User> _tmpUserID;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserID = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
            final FhirVersionEnum _tmpFhirVersion;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfFhirVersion);
            _tmpFhirVersion = __converters.toFhirVersion(_tmp_5);
            final String _tmpFhirResourceTypeString;
            _tmpFhirResourceTypeString = _cursor.getString(_cursorIndexOfFhirResourceTypeString);
            final Date _tmpFetchedTime;
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfFetchedTime);
            }
            _tmpFetchedTime = __converters.toDate(_tmp_6);
            final byte[] _tmpEncryptedData;
            _tmpEncryptedData = _cursor.getBlob(_cursorIndexOfEncryptedData);
            final byte[] _tmpDigest;
            _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
            final byte[] _tmpReason;
            _tmpReason = _cursor.getBlob(_cursorIndexOfReason);
            final Set<ValidationError> _tmpValidationErrors;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfValidationErrors);
            _tmpValidationErrors = __converters.toValidationErrorSet(_tmp_7);
            final Set<ResourceInsertionError> _tmpInsertionErrors;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfInsertionErrors);
            _tmpInsertionErrors = __converters.toResourceInsertionErrorSet(_tmp_8);
            final boolean _tmpIsContained;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsContained);
            _tmpIsContained = _tmp_9 != 0;
            _item_1 = new EncryptedUnreadableFHIRRecord(_tmpIdentifier,_tmpSourceDataGroupID,_tmpResourceIdFromProvider,_tmpProviderID,_tmpUserID,_tmpFhirVersion,_tmpFhirResourceTypeString,_tmpFetchedTime,_tmpEncryptedData,_tmpDigest,_tmpReason,_tmpValidationErrors,_tmpInsertionErrors,_tmpIsContained);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    };
    return CoroutinesRoom.execute(__db, false, _callable, _continuation);
  }

  // Suspending write that inserts the record and then its proxies inside one transaction. The true
  // flag has CoroutinesRoom run the call as a transaction, and a failure in either insert keeps
  // both from being committed.
  @Override
  public Object insertRecordWithProxies(final EncryptedUnreadableFHIRRecord record,
      final List<DataProxyForUnreadableFHIRRecord> dataProxyList,
      final Continuation<? super Unit> _continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The record row is written before its proxies; an empty proxy list writes only the
          // record.
          __insertionAdapterOfEncryptedUnreadableFHIRRecord.insert(record);
          __insertionAdapterOfDataProxyForUnreadableFHIRRecord.insert(dataProxyList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, _continuation);
  }

  // Batch form of insertRecordWithProxies: all records and then all proxies are committed
  // together, or none of them are.
  @Override
  public Object insertRecordsWithProxies(final List<EncryptedUnreadableFHIRRecord> records,
      final List<DataProxyForUnreadableFHIRRecord> dataProxyList,
      final Continuation<? super Unit> _continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfEncryptedUnreadableFHIRRecord.insert(records);
          __insertionAdapterOfDataProxyForUnreadableFHIRRecord.insert(dataProxyList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, _continuation);
  }

  // Suspending write that replaces every column of the row with the record's identifier. The
  // affected-row count from handle is discarded, so a missing row goes unreported.
  @Override
  public Object updateRecord(final EncryptedUnreadableFHIRRecord record,
      final Continuation<? super Unit> _continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfEncryptedUnreadableFHIRRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, _continuation);
  }
}
