/*
 * Builds and runs two parameterised reads on the Room database and hands the open Cursor back to
 * the caller, who must close it. queryRecordsForSample joins data proxy rows to encrypted record
 * rows. It filters by data group, a variable-length set of record types, an open window of epoch
 * days and a minimum fetch time. queryUpdateEvents returns one data group's update events inside
 * an open time window, newest first. Both methods serialize identifiers and dates through the
 * converters before binding.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import java.util.Date;
import java.util.Set;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;

public final class DataQueryDao_Impl extends DataQueryDao {
  private final RoomDatabase __db;

  private final ReadDataGroupIdentifierConverter __identifierConverter;

  private final Converters __converters = new Converters();

  public DataQueryDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    this.__identifierConverter = new ReadDataGroupIdentifierConverter();
  }

  /**
   * Both day bounds are exclusive: dayBefore is the upper limit and dayAfter the lower. With two
   * types the SQL ends IN(?,?) and six arguments are bound: 1 the data group, 2 and 3 the types, 4
   * dayBefore, 5 dayAfter, 6 fetchedAfter.
   */
  @Override
  public Cursor queryRecordsForSample(Identifier<ReadDataGroup> dataGroupId,
      Set<? extends FHIRRecordType> fhirTypes, long dayBefore, long dayAfter, Date fetchedAfter) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT er.encrypted_record_summary, er.encrypted_data, ");
    _stringBuilder.append("dp.encrypted_dek, dp.record_digest, dp.fhir_record_type, er.identifier, er.fhir_version FROM data_proxy_for_fhir_record_table dp INNER JOIN encrypted_fhir_record_table er ON dp.record_id = er.identifier WHERE dp.data_group_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND dp.fhir_record_type IN(");
    final int _inputSize = fhirTypes.size();
    // An empty set yields IN(), which SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND dp.summary_epoch_day < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND dp.summary_epoch_day > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND er.fetched_time > ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __identifierConverter.serializeIdentifier(dataGroupId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // Types are bound in the set's iteration order; any order works since every IN placeholder
    // plays the same role.
    for (FHIRRecordType _item : fhirTypes) {
      final String _tmp_1;
      _tmp_1 = __converters.fromRecordType(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp_1);
      }
      _argIndex++;
    }
    // The index is recomputed from the set size rather than taken from the loop's counter.
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, dayBefore);
    _argIndex = 2 + _inputSize + 1;
    _statement.bindLong(_argIndex, dayAfter);
    _argIndex = 2 + _inputSize + 1 + 1;
    final Long _tmp_2;
    _tmp_2 = __converters.dateToLong(fetchedAfter);
    // A null fetchedAfter is bound as NULL, and a comparison with NULL is never true, so no rows
    // come back.
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  /**
   * Uses IS rather than = for the data group, so a null serialized identifier matches rows whose
   * read_data_group_id is NULL. The date bounds stay exclusive, and a null date makes its
   * comparison never true.
   */
  @Override
  public Cursor queryUpdateEvents(Identifier<ReadDataGroup> identifier, Date before, Date after) {
    final String _sql = "SELECT event.record_id as record_id, event.update_type as update_type, event.create_date as create_date FROM read_data_group_update_event_table event WHERE event.read_data_group_id IS ? AND event.create_date < ? AND event.create_date > ? ORDER BY event.create_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __identifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = __converters.dateToLong(before);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final Long _tmp_2;
    _tmp_2 = __converters.dateToLong(after);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    final Cursor _result = __db.query(_statement);
    return _result;
  }
}
