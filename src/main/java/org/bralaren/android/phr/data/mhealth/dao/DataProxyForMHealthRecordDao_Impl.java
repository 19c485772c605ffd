/*
 * Stores and looks up rows in data_proxy_for_mhealth_record_table, each linking an mHealth record
 * to a read data group, a write data group source and an encrypted key blob. All methods are
 * suspend-style and run through CoroutinesRoom. Three typed converters, held as fields, turn
 * identifiers into column text. Both adapters and the lookup query reuse them, so an Identifier is
 * written and matched as the same string. Batch insert and batch delete each run in one
 * transaction, so a failure partway through leaves none of the batch applied. The lookup builds an
 * IN clause sized to its input set and returns record/read-group pairs. Each call opens a Sentry
 * child span when a parent span exists.
 */
package org.bralaren.android.phr.data.mhealth.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId;
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataProxyForMHealthRecordDao_Impl implements DataProxyForMHealthRecordDao {
  private final RoomDatabase __db;

  // Binds data_group_id, record_id, data_group_source_id and encrypted_dek in that order, matching
  // the column list of its INSERT.
  private final EntityInsertionAdapter<DataProxyForMHealthRecord> __insertionAdapterOfDataProxyForMHealthRecord;

  // Binds only data_group_id and record_id, the two columns the DELETE matches on. The source id
  // and the key blob play no part in deletion.
  private final EntityDeletionOrUpdateAdapter<DataProxyForMHealthRecord> __deletionAdapterOfDataProxyForMHealthRecord;

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  private final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter();

  private final WriteDataGroupIdentifierConverter __writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter();

  public DataProxyForMHealthRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataProxyForMHealthRecord = new EntityInsertionAdapter<DataProxyForMHealthRecord>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, DataProxyForMHealthRecord value) {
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
        // The key is stored as raw bytes in a blob column.
        stmt.bindBlob(4, value.getEncryptedDEK());
      }

      @Override
      protected String createQuery() {
        // OR REPLACE means a row that conflicts with a uniqueness constraint replaces the existing
        // row instead of failing.
        return "INSERT OR REPLACE INTO `data_proxy_for_mhealth_record_table` (`data_group_id`,`record_id`,`data_group_source_id`,`encrypted_dek`) VALUES (?,?,?,?)";
      }
    };
    this.__deletionAdapterOfDataProxyForMHealthRecord = new EntityDeletionOrUpdateAdapter<DataProxyForMHealthRecord>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, DataProxyForMHealthRecord value) {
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

      @Override
      protected String createQuery() {
        // Both columns must match. A proxy whose pair is not in the table deletes nothing and
        // raises no error.
        return "DELETE FROM `data_proxy_for_mhealth_record_table` WHERE `data_group_id` = ? AND `record_id` = ?";
      }
    };
  }

  @Override
  public Object insertProxies(final List<DataProxyForMHealthRecord> records,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final ISpan _ddtrace_span = Sentry.getSpan();
        final ISpan _ddtrace_child;
        if (_ddtrace_span != null) {
          _ddtrace_child = _ddtrace_span.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao");
        } else {
          _ddtrace_child = null;
        }
        __db.beginTransaction();
        try {
          // The whole list is inserted under one transaction. If any row throws,
          // setTransactionSuccessful is skipped and endTransaction rolls back every row of the
          // batch.
          __insertionAdapterOfDataProxyForMHealthRecord.insert(records);
          __db.setTransactionSuccessful();
          if (_ddtrace_child != null) {_ddtrace_child.finish(SpanStatus.OK);}
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_ddtrace_child != null) {_ddtrace_child.finish();}
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteProxies(final List<DataProxyForMHealthRecord> records,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final ISpan _ddtrace_span = Sentry.getSpan();
        final ISpan _ddtrace_child;
        if (_ddtrace_span != null) {
          _ddtrace_child = _ddtrace_span.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao");
        } else {
          _ddtrace_child = null;
        }
        __db.beginTransaction();
        try {
          // Runs the DELETE once per element. All the deletions commit together or, on an
          // exception, none do.
          __deletionAdapterOfDataProxyForMHealthRecord.handleMultiple(records);
          __db.setTransactionSuccessful();
          if (_ddtrace_child != null) {_ddtrace_child.finish(SpanStatus.OK);}
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_ddtrace_child != null) {_ddtrace_child.finish();}
        }
      }
    }, $completion);
  }

  @Override
  public Object getReadDataGroupIdsByRecordIds(final Set<Identifier<EncryptedFHIRRRecord>> recordIds,
      Continuation<? super List<RecordIdWithReadDataGroupId>> $completion) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The cursor reads these columns by position: index 0 is record_id and index 1 is
    // data_group_id. The SELECT order must therefore stay as it is.
    _stringBuilder.append("SELECT record_id as recordId, data_group_id as readDataGroupId FROM data_proxy_for_mhealth_record_table WHERE record_id IN (");
    final int _inputSize = recordIds.size();
    // Adds one placeholder per id. A set of three gives IN (?,?,?) and three argument slots, and
    // an empty set gives IN () with no arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments bind from index 1 in the set's iteration order. The loop covers the same set whose
    // size fixed _argCount, so every slot gets a value.
    for (Identifier<EncryptedFHIRRRecord> _item : recordIds) {
      final String _tmp;
      _tmp = __recordIdentifierConverter.serializeIdentifier(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A plain read outside a transaction. The statement is bound before the Callable runs and is
    // released in its finally.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecordIdWithReadDataGroupId>>() {
      @Override
      public List<RecordIdWithReadDataGroupId> call() {
        final ISpan _ddtrace_span = Sentry.getSpan();
        final ISpan _ddtrace_child;
        if (_ddtrace_span != null) {
          _ddtrace_child = _ddtrace_span.startChild("db.sql.room", "org.bralaren.android.phr.data.mhealth.dao.DataProxyForMHealthRecordDao");
        } else {
          _ddtrace_child = null;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Presized to the row count. There is one result per matching table row, so a record
          // linked to two read groups appears twice and an id with no row is absent.
          final List<RecordIdWithReadDataGroupId> _result = new ArrayList<RecordIdWithReadDataGroupId>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Identifier<EncryptedFHIRRRecord> _tmpRecordId;
            final String _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(0);
            }
            _tmpRecordId = __recordIdentifierConverter.deserializeIdentifier(_tmp);
            // Both columns must convert to non-null identifiers. A NULL column, or a converter
            // that returns null, aborts the whole lookup with this exception.
            if (_tmpRecordId == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord>', but it was NULL.");
            }
            final Identifier<ReadDataGroup> _tmpReadDataGroupId;
            final String _tmp_1;
            if (_cursor.isNull(1)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(1);
            }
            _tmpReadDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
            if (_tmpReadDataGroupId == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
            }
            _result.add(new RecordIdWithReadDataGroupId(_tmpRecordId,_tmpReadDataGroupId));
          }
          return _result;
        } finally {
          _cursor.close();
          if (_ddtrace_child != null) {_ddtrace_child.finish();}
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateProxies(final List<DataProxyForMHealthRecord> proxies,
      Continuation<? super Unit> $completion) {
    return insertProxies(proxies, $completion);
  }

  @Override
  public Object deleteByRecordIds(final Set<Identifier<EncryptedFHIRRRecord>> recordIds,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM data_proxy_for_mhealth_record_table WHERE record_id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, recordIds.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (Identifier<EncryptedFHIRRRecord> _item : recordIds) {
          final String _tmp = __recordIdentifierConverter.serializeIdentifier(_item);
          if (_tmp == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp);
          }
          _argIndex ++;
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

  @Override
  public Object getProxies(final Identifier<ReadDataGroup> readDataGroupId,
      Continuation<? super List<DataProxyForMHealthRecord>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT data_group_id, record_id, data_group_source_id, encrypted_dek FROM data_proxy_for_mhealth_record_table WHERE data_group_id = ?", 1);
    final String _arg = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupId);
    if (_arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _arg);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DataProxyForMHealthRecord>>() {
      @Override
      public List<DataProxyForMHealthRecord> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DataProxyForMHealthRecord> _result = new ArrayList<DataProxyForMHealthRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Identifier<ReadDataGroup> _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(_cursor.isNull(0) ? null : _cursor.getString(0));
            final Identifier<EncryptedFHIRRRecord> _tmpRecordId = __recordIdentifierConverter.deserializeIdentifier(_cursor.isNull(1) ? null : _cursor.getString(1));
            final Identifier _tmpSourceId = __writeDataGroupIdentifierConverter.deserializeIdentifier(_cursor.isNull(2) ? null : _cursor.getString(2));
            if (_tmpDataGroupId == null || _tmpRecordId == null || _tmpSourceId == null) {
              throw new IllegalStateException("Expected NON-NULL identifiers in data_proxy_for_mhealth_record_table, but one was NULL.");
            }
            _result.add(new DataProxyForMHealthRecord(_tmpDataGroupId, _tmpRecordId, _tmpSourceId, _cursor.getBlob(3)));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every converter this class uses is constructed in its own
  // fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
