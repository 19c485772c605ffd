/*
 * Read-side contract for a user's stored mHealth data. It covers provenance records, query-based
 * browsing, patient details and single records converted to Open mHealth data points, plus
 * clearing cached readers. The nullable results signal a missing record or resource rather than
 * failure.
 */
package org.bralaren.android.phr.data.mhealth.datasource

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.DataGroupRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.fhir.datagroup.models.ProvenanceRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.mhealth.models.OpenMHealthDataPoint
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
     * Gets the [ProvenanceRecord] with the given [recordIdentifier]
     */
    abstract suspend fun getRecord(recordIdentifier: Identifier): ProvenanceRecord?

    /**
     * Fetches the patient details for the given user and provider
     */
    @Throws(MHealthShimError.UnsupportedResourceType::class)
    abstract suspend fun getPatientResource(userIdentifier: Identifier, providerIdentifier : Identifier) : PatientResourceValues?

    /**
     * Returns all data records for the given [userIdentifier]
     */
    abstract suspend fun getUserRecords(userIdentifier: Identifier): List<ProvenanceRecord>

    /**
     * Retrieve a record as an [OpenMHealthDataPoint]
     */
    abstract suspend fun getOpenMHealthDataPoint(
        userIdentifier: Identifier,
        recordIdentifier: Identifier
    ): OpenMHealthDataPoint?

    /**
     * Get a list of [DataGroupRecord] items matching the given [query]
     */
    abstract suspend fun browseRecords(
        userIdentifier: Identifier,
        query : BrowseMHealthDataQuery
    ): List<DataGroupRecord>
}
