/*
 * Serves one user's records of one FHIR record type in index ranges, delegating to the repository
 * and logging how many came back.
 */
package org.bralaren.android.phr.data.fhir.ips

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import timber.log.Timber

class IPSBundleProvider(
    private val fhirRecordType: FHIRRecordType,
    private val userId: Identifier<User>,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository
) {

    /**
     * The index range is passed unchanged to getRecords; the returned list is logged by size and
     * returned as is.
     */
    suspend fun getResources(theFromIndex: Int, theToIndex: Int) =
        fhirRecordsDataSourceRepository.getRecords(userId, fhirRecordType, theFromIndex, theToIndex).also {
            Timber.d("FhirRecordType ${fhirRecordType.name} got record id count ${it.size}")
        }

    companion object
}
