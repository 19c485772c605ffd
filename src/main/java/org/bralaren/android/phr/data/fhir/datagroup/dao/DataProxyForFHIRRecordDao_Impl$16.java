/*
 * Maps the result of a prepared query into a list of DataProxyForFHIRRecord objects, one per row
 * in the order the cursor returns them. Control runs from the query field through the dao's
 * database to a cursor. Each row is then decoded column by column with the dao's converters and
 * passed to the record constructor. query and dao must both be assigned before call; the finally
 * block closes the cursor and releases the query whether decoding succeeds or throws.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord;

class DataProxyForFHIRRecordDao_Impl$16 implements Callable<List<DataProxyForFHIRRecord>> {
            /**
             * The prepared statement with its arguments already bound; it is released at the end
             * of call and must not be reused.
             */
            RoomSQLiteQuery query;
            /**
             * Provides __db for running the query and the identifier and value converters for each
             * column.
             */
            DataProxyForFHIRRecordDao_Impl dao;

            @Override
            public List<DataProxyForFHIRRecord> call() {
                // The cursor is read directly without being copied, and no cancellation signal is
                // passed.
                Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
                try {
                    // Each index is looked up by column name just once; a missing column makes
                    // getColumnIndexOrThrow throw before any row is read.
                    int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
                    int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
                    int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
                    int _cursorIndexOfResourceIdFromProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id_from_provider");
                    int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
                    int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    int _cursorIndexOfFhirRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "fhir_record_type");
                    int _cursorIndexOfSummaryEpochDay = CursorUtil.getColumnIndexOrThrow(_cursor, "summary_epoch_day");
                    int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
                    int _cursorIndexOfEncryptedDEK = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
                    int _cursorIndexOfRecordDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "record_digest");
                    int _cursorIndexOfHashedEncounter = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_encounter");
                    int _cursorIndexOfHashedCodes = CursorUtil.getColumnIndexOrThrow(_cursor, "hashed_codes");
                    int _cursorIndexOfReferencedResourceIds = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced_resource_ids");
                    // Presized to the number of rows; with zero rows the loop is skipped and an
                    // empty list is returned.
                    final List<DataProxyForFHIRRecord> _result = new ArrayList<DataProxyForFHIRRecord>(_cursor.getCount());
                    // moveToNext starts before the first row, so the first call lands on row one
                    // and the loop stops after the last.
                    while(_cursor.moveToNext()) {
                        final Identifier _tmpDataGroupId;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfDataGroupId);
                        _tmpDataGroupId = dao.__readDataGroupIdentifierConverter.deserializeIdentifier(_tmp);
                        final Identifier _tmpRecordId;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfRecordId);
                        _tmpRecordId = dao.__recordIdentifierConverter.deserializeIdentifier(_tmp_1);
                        final Identifier _tmpDataGroupSourceId;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
                        // The source data group id goes through the write data group converter,
                        // unlike data_group_id, which uses the read one.
                        _tmpDataGroupSourceId = dao.__writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_2);
                        final String _tmpResourceIdFromProvider;
                        _tmpResourceIdFromProvider = _cursor.getString(_cursorIndexOfResourceIdFromProvider);
                        final Identifier _tmpProviderId;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfProviderId);
                        _tmpProviderId = dao.__dataProviderIdentifierConverter.deserializeIdentifier(_tmp_3);
                        final Identifier _tmpUserId;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
                        _tmpUserId = dao.__userIdentifierConverter.deserializeIdentifier(_tmp_4);
                        final FHIRRecordType _tmpFhirRecordType;
                        final String _tmp_5;
                        _tmp_5 = _cursor.getString(_cursorIndexOfFhirRecordType);
                        // The record type is stored as text and mapped back by the shared
                        // converters object.
                        _tmpFhirRecordType = dao.__converters.toRecordType(_tmp_5);
                        final Long _tmpSummaryEpochDay;
                        // A NULL summary day stays null; reading it with getLong alone would not
                        // show that the value was absent.
                        if (_cursor.isNull(_cursorIndexOfSummaryEpochDay)) {
                            _tmpSummaryEpochDay = null;
                        } else {
                            _tmpSummaryEpochDay = _cursor.getLong(_cursorIndexOfSummaryEpochDay);
                        }
                        final Long _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfFetchedTime)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getLong(_cursorIndexOfFetchedTime);
                        }
                        final Date _tmpFetchedTime;
                        // The nullable fetch time is handed to toDate, which turns the stored
                        // number into a Date.
                        _tmpFetchedTime = dao.__converters.toDate(_tmp_6);
                        final byte[] _tmpEncryptedDEK;
                        // The encrypted key and the digest are read as raw bytes with no
                        // conversion.
                        _tmpEncryptedDEK = _cursor.getBlob(_cursorIndexOfEncryptedDEK);
                        final byte[] _tmpRecordDigest;
                        _tmpRecordDigest = _cursor.getBlob(_cursorIndexOfRecordDigest);
                        final String _tmpHashedEncounter;
                        _tmpHashedEncounter = _cursor.getString(_cursorIndexOfHashedEncounter);
                        final String _tmpHashedCodes;
                        _tmpHashedCodes = _cursor.getString(_cursorIndexOfHashedCodes);
                        final List<String> _tmpReferencedResourceIds;
                        final String _tmp_7;
                        _tmp_7 = _cursor.getString(_cursorIndexOfReferencedResourceIds);
                        // One text column holding the referenced resource ids becomes a List
                        // through toListOfStrings.
                        _tmpReferencedResourceIds = dao.__converters.toListOfStrings(_tmp_7);
                        final DataProxyForFHIRRecord _item;
                        _item = new DataProxyForFHIRRecord(_tmpDataGroupId,_tmpRecordId,_tmpDataGroupSourceId,_tmpResourceIdFromProvider,_tmpProviderId,_tmpUserId,_tmpFhirRecordType,_tmpSummaryEpochDay,_tmpFetchedTime,_tmpEncryptedDEK,_tmpRecordDigest,_tmpHashedEncounter,_tmpHashedCodes,_tmpReferencedResourceIds);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Runs in every outcome, so a converter failure inside the loop still closes
                    // the cursor and returns the query to Room's pool.
                    _cursor.close();
                    query.release();
                }
            }
        }
