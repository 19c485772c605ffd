/*
 * Obtains the FHIR records data store repository from ServiceLocatorImpl for the given context,
 * registers it through the matching setter and returns that same reference to the caller.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository

internal class FHIRRecordsDataStoreRepositoryProvider(private val context: Context) : () -> FHIRRecordsDataStoreRepository {
    override fun invoke(): FHIRRecordsDataStoreRepository {
        val fhirRecordsDataStoreRepository = ServiceLocatorImpl.instance.provideFhirRecordsDataStoreRepository(context)
        ServiceLocatorImpl.instance.setFhirRecordsDataStoreRepository(fhirRecordsDataStoreRepository)
        return fhirRecordsDataStoreRepository
    }
}
