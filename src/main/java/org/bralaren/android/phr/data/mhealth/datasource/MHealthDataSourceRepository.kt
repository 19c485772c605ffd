/*
 * Read-side contract for a user's stored mHealth data. It covers provenance records, query-based
 * browsing, patient details and single records converted to Open mHealth data points, plus
 * clearing cached readers. The nullable results signal a missing record or resource rather than
 * failure.
 */
package org.bralaren.android.phr.data.mhealth.datasource

import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthDataPoint
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError

/**
 * Every method suspends, so callers need a coroutine. Implementations may keep per-user state
 * between calls, which is what flushCache exists to drop.
 */
interface MHealthDataSourceRepository {

    /**
     * Clears the cache of data group readers.
     */
    abstract suspend fun flushCache()


    /**
     * Gets the [EncryptedMHealthRecord] with the given [recordIdentifier]
     */
    abstract suspend fun getRecord(recordIdentifier: Identifier<EncryptedFHIRRRecord>): EncryptedMHealthRecord?

    /**
     * Fetches the patient details for the given user and provider
     */
    @Throws(MHealthShimError.UnsupportedResourceType::class)
    abstract suspend fun getPatientResource(userIdentifier: Identifier<User>, providerIdentifier : Identifier<DataProvider>) : PatientResourceValues?

    /**
     * Returns all data records for the given [userIdentifier]
     */
    abstract suspend fun getUserRecords(userIdentifier: Identifier<User>): List<EncryptedMHealthRecord>

    /**
     * Retrieve a record as an [OpenMHealthDataPoint]
     */
    abstract suspend fun getOpenMHealthDataPoint(
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>
    ): OpenMHealthDataPoint?

    /**
     * Get a list of [EncryptedMHealthRecord] items matching the given [query]
     */
    abstract suspend fun browseRecords(
        userIdentifier: Identifier<User>,
        query : BrowseMHealthDataQuery
    ): List<EncryptedMHealthRecord>

    /**
     * Gives the read data group [readDataGroupId] (public keyset [publicKeyset]) the user's stored
     * records that its allowed [scopes] name, as a new record reaches every group that allows it.
     */
    suspend fun shareRecords(userIdentifier: Identifier<User>, readDataGroupId: Identifier<ReadDataGroup>, publicKeyset: KeysetHandle, scopes: Set<Scope>)
}
