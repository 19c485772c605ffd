/*
 * Runs a query prepared by the caller against the DAO's database and maps each result row into an
 * EncryptedFHIRRRecord using the DAO's converters. Both fields must be set before call(). The
 * statement must select every record column, since each column is looked up by name and a missing
 * one throws. The cursor is closed and the query released in finally, so a statement serves a
 * single call only.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import ca.uhn.fhir.context.FhirVersionEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;

// Runs the given query and maps every row to a record; the query is released afterwards.
class QueryRecordsCallable implements Callable<List<EncryptedFHIRRRecord>> {
  RoomSQLiteQuery statement;

  EncryptedFHIRRRecordDao_Impl dao;

  @Override
  public List<EncryptedFHIRRRecord> call() {
    // Reads through the DAO's database with no cancellation signal; the statement's bindings must
    // already be in place.
    final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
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
      // Presized from the row count; an empty result gives an empty list rather than null.
      final List<EncryptedFHIRRRecord> _result = new ArrayList<EncryptedFHIRRRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EncryptedFHIRRRecord _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIdentifier);
        final Identifier _tmpIdentifier;
        // Each serialized identifier column goes back through the DAO's matching converter, so
        // stored strings must be in the form those converters wrote.
        _tmpIdentifier = dao.recordIdentifierConverter.deserializeIdentifier(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSourceDataGroupId);
        final Identifier _tmpSourceDataGroupId;
        _tmpSourceDataGroupId = dao.writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
        final String _tmpResourceIdFromProvider;
        _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
        final String _tmpResourceVersionIdFromProvider;
        _tmpResourceVersionIdFromProvider = _cursor.getString(_cursorIndexOfResourceVersionIdFromProvider);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfProviderId);
        final Identifier _tmpProviderId;
        _tmpProviderId = dao.dataProviderIdentifierConverter.deserializeIdentifier(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfUserId);
        final Identifier _tmpUserId;
        _tmpUserId = dao.userIdentifierConverter.deserializeIdentifier(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfFhirVersion);
        final FhirVersionEnum _tmpFhirVersion;
        _tmpFhirVersion = dao.converters.toFhirVersion(_tmp_4);
        final String _tmpFhirResourceTypeString;
        _tmpFhirResourceTypeString = _cursor.getString(_cursorIndexOfFhirResourceTypeString);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfFhirRecordType);
        final FHIRRecordType _tmpFhirRecordType;
        _tmpFhirRecordType = dao.converters.toRecordType(_tmp_5);
        final Date _tmpLastUpdated;
        final Long _tmp_6;
        // isNull is checked before getLong, which cannot return NULL, so a NULL column stays a
        // null Long for toDate.
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        _tmpLastUpdated = dao.converters.toDate(_tmp_6);
        final Date _tmpFetchedTime;
        final Long _tmp_7;
        if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getLong(_cursorIndexOfFetchedTime);
        }
        _tmpFetchedTime = dao.converters.toDate(_tmp_7);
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
        // hashed_codes fills the deprecated hashed-codes field, the same mapping the DAO's own
        // reads use.
        _tmpDeprecatedHashedCodes = _cursor.getString(_cursorIndexOfDeprecatedHashedCodes);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
        final List<String> _tmpReferencedResourceIds;
        _tmpReferencedResourceIds = dao.converters.toListOfStrings(_tmp_8);
        final boolean _tmpIsContained;
        final int _tmp_9;
        // Nonzero means true, matching the 1/0 form the insert adapter stores.
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsContained);
        _tmpIsContained = _tmp_9 != 0;
        final boolean _tmpIsEnteredInError;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsEnteredInError);
        _tmpIsEnteredInError = _tmp_10 != 0;
        // Argument order must follow the record constructor; the DAO's list queries build records
        // in the same order.
        _item = new EncryptedFHIRRRecord(_tmpIdentifier,_tmpSourceDataGroupId,_tmpResourceIdFromProvider,_tmpResourceVersionIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirVersion,_tmpFhirResourceTypeString,_tmpFhirRecordType,_tmpLastUpdated,_tmpFetchedTime,_tmpSummaryEpochDay,_tmpEncryptedRecordSummary,_tmpEncryptedData,_tmpDigest,_tmpHashedEncounter,_tmpDeprecatedHashedCodes,_tmpReferencedResourceIds,_tmpIsContained,_tmpIsEnteredInError);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released only after the cursor is closed; after this the statement must not be bound or
      // run again.
      statement.release();
    }
  }
}
