/*
 * Plain query row rather than an entity: a count of records of one FHIR type fetched for a user
 * from a provider at one time.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import java.util.Date
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

/**
 * Every column name except record_count matches a column of the proxy table. A query must return
 * record_count under exactly that name.
 */
data class DataSyncEventComponent(
    @ColumnInfo(name = "user_id") val userId: Identifier<User>,
    @ColumnInfo(name = "provider_id") val providerId: Identifier<DataProvider>,
    @ColumnInfo(name = "fetched_time") val fetchedTime: Date,
    @ColumnInfo(name = "fhir_record_type") val recordType: FHIRRecordType,
    @ColumnInfo(name = "record_count") val recordCount: Int,
)
