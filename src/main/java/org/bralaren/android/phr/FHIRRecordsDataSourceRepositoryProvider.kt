/*
 * Obtains the FHIR records data source repository from ServiceLocatorImpl for the given context,
 * passes it to the matching setter and returns that same object, so both hold one reference.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository

internal class FHIRRecordsDataSourceRepositoryProvider(private val context: Context) : () -> FHIRRecordsDataSourceRepository {
    override fun invoke(): FHIRRecordsDataSourceRepository {
        val fhirRecordsDataSourceRepository = ServiceLocatorImpl.instance.provideFhirRecordsDataSourceRepository(context)
        ServiceLocatorImpl.instance.setFhirRecordsDataSourceRepository(fhirRecordsDataSourceRepository)
        return fhirRecordsDataSourceRepository
    }
}
