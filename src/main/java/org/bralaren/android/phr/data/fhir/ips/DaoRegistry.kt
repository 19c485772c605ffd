/*
 * Wraps the FHIR records repository: looks up a patient resource by identifier, and builds
 * IPSBundleProvider instances that page through one record type for a user.
 */
package org.bralaren.android.phr.data.fhir.ips

import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.ui.shl.SHLError
import timber.log.Timber

internal class DaoRegistry(private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository) {

    suspend fun queryPatient(id: Identifier<User>): IBaseResource {
        val patientResources = fhirRecordsDataSourceRepository.queryPatients(id)
        if (patientResources.size > 1) {
            Timber.w("More than 1 patient available, using first one found.")
        }
        // With several matches the first is kept; with none, SHLError.NoPatientFound is thrown
        // instead of returning null.
        return patientResources.firstOrNull() ?: throw SHLError.NoPatientFound
    }

    /**
     * Each call returns a new provider sharing this registry's repository.
     */
    fun createBundleProvider(recordType: FHIRRecordType, userId: Identifier<User>): IPSBundleProvider {
        return IPSBundleProvider(recordType, userId, fhirRecordsDataSourceRepository)
    }
}
