/*
 * Obtains the FHIR fetch data source repository from ServiceLocatorImpl for the context, registers
 * it with the matching setter and returns the same instance, so the locator and the caller share
 * one reference.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository

internal class FHIRFetchDataSourceRepositoryProvider(private val context: Context) : () -> FHIRFetchDataSourceRepository {
    override fun invoke(): FHIRFetchDataSourceRepository {
        val fhirFetchDataSourceRepository = ServiceLocatorImpl.instance.provideFhirFetchDataSourceRepository(context)
        ServiceLocatorImpl.instance.setFhirFetchDataSourceRepository(fhirFetchDataSourceRepository)
        return fhirFetchDataSourceRepository
    }
}
