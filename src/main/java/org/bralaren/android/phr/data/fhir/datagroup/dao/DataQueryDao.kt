/*
 * Turns a DataQuery into a raw Cursor. Record-update queries read from the update-event table, and
 * sample queries join proxy rows with encrypted records to return ciphertext, wrapped keys and
 * digests. queryCursor checks the query version and type, then folds the parameters into bounds. A
 * missing bound falls back to an extreme value, and it calls one of the two abstract Room queries.
 * The caller owns the returned Cursor and must close it.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import android.database.Cursor

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RoomDatabase

import java.util.Date

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

@Dao
abstract class DataQueryDao(database: RoomDatabase) {
    // Epoch day of this date in the system default time zone
    private fun Date.toEpochDay(): Long {
        // Converts a Date through the device's zone, so the day depends on the zone: an instant at
        // 23:30 UTC on day N becomes day N+1 in UTC+2.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(this.time), ZoneId.systemDefault()).toLocalDate().toEpochDay()
    }

    /**
     * All three bounds are strict, so records whose summary day equals beforeDay or afterDay, or
     * whose fetched_time equals fetchedAfterDate, are left out.
     */
    @Query(
        "SELECT " +
                "er.encrypted_record_summary, er.encrypted_data, dp.encrypted_dek, dp.record_digest, dp.fhir_record_type, er.identifier, er.fhir_version FROM data_proxy_for_fhir_record_table dp " +
                "INNER JOIN encrypted_fhir_record_table er ON dp.record_id = er.identifier " +
                "WHERE dp.data_group_id = :dataGroupIdentifier AND dp.fhir_record_type IN(:fhirRecordTypes) AND dp.summary_epoch_day < :beforeDay AND dp.summary_epoch_day > :afterDay AND er.fetched_time > :fetchedAfterDate"
    )
    /**
     * Takes day numbers, not Dates; queryCursor performs the conversion.
     */
    abstract fun queryRecordsForSample(
        dataGroupIdentifier: Identifier<ReadDataGroup>,
        fhirRecordTypes: Set<FHIRRecordType>,
        beforeDay: Long,
        afterDay: Long,
        fetchedAfterDate: Date,
    ): Cursor

    /**
     * Rows come back newest first, and both create_date bounds are exclusive.
     */
    @Query(
        "SELECT " +
                "event.record_id as record_id, event.update_type as update_type, event.create_date as create_date FROM read_data_group_update_event_table event " +
                "WHERE event.read_data_group_id IS :readDataGroupIdentifier AND event.create_date < :before AND event.create_date > :after ORDER BY event.create_date DESC"
    )
    abstract fun queryUpdateEvents(
        readDataGroupIdentifier: Identifier<ReadDataGroup>,
        before: Date,
        after: Date
    ): Cursor

    /**
     * Throws NotImplementedError for any version other than v1 and any query type other than
     * recordUpdates and sample.
     */
    fun queryCursor(dataGroupIdentifier: Identifier<ReadDataGroup>, dataQuery: DataQuery): Cursor {
        return when(dataQuery.version){
            DataQuery.Version.v1 -> {
                when(dataQuery.queryType){
                    DataQuery.QueryType.recordUpdates -> {
                        // The defaults cover the whole Date range, so a missing Before or After
                        // parameter leaves that side open. Because the bound is strict, an event
                        // created exactly at epoch 0 still falls outside.
                        var before = Date(Long.MAX_VALUE)
                        var after = Date(0)
                        // If the same parameter kind appears twice, the later one overwrites the
                        // earlier.
                        dataQuery.parameters.forEach {
                            if(it is DataQuery.Parameter.After){
                                after = it.date
                            } else if(it is DataQuery.Parameter.Before){
                                before = it.date
                            }
                        }

                        queryUpdateEvents(
                            readDataGroupIdentifier = dataGroupIdentifier,
                            before = before,
                            after = after
                        )
                    }
                    DataQuery.QueryType.sample -> {
                        var fetchedAfter = Date(0)
                        // Without a DataTypes parameter the set stays empty, the IN() filter
                        // matches nothing and the cursor has no rows.
                        var dataTypes = emptySet<FHIRRecordType>()
                        // Long.MAX_VALUE and Long.MIN_VALUE leave the day range open when Before
                        // or After is absent.
                        var before = Long.MAX_VALUE
                        var after = Long.MIN_VALUE
                        dataQuery.parameters.forEach {
                            if(it is DataQuery.Parameter.After){
                                // After and Before are reduced to epoch days here, so any time of
                                // day inside the same day gives the same bound.
                                after = it.date.toEpochDay()
                            } else if(it is DataQuery.Parameter.Before){
                                before = it.date.toEpochDay()
                            } else if(it is DataQuery.Parameter.FetchedAfter){
                                fetchedAfter = it.date
                            } else if(it is DataQuery.Parameter.DataTypes){
                                // Takes the union of the record types of every FHIRResource data
                                // type; any other DataType throws and aborts the whole query.
                                dataTypes = it.dataTypes.map {
                                    when(it){
                                        is DataType.FHIRResource -> {
                                            it.recordTypes.toList()
                                        }
                                        else -> {
                                            throw NotImplementedError()
                                        }
                                    }
                                }.flatten().toSet()
                            }
                        }
                        queryRecordsForSample(
                            dataGroupIdentifier = dataGroupIdentifier,
                            fhirRecordTypes = dataTypes,
                            beforeDay = before,
                            afterDay = after,
                            fetchedAfterDate = fetchedAfter
                        )
                    }
                    else -> {
                        // Query types other than recordUpdates and sample throw rather than
                        // returning an empty cursor.
                        throw NotImplementedError()
                    }
                }
            }
            else -> {
                throw NotImplementedError()
            }
        }
    }
}
