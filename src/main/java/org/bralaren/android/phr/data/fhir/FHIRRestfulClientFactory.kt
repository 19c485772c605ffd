/*
 * Creates HAPI generic REST clients for a data provider from that provider's cached,
 * OkHttp-configured FHIRContextFactory context.
 */
package org.bralaren.android.phr.data.fhir

import ca.uhn.fhir.rest.client.api.IGenericClient
import org.bralaren.android.phr.data.dataprovider.DataProvider

/**
 * Properly configures the HostChecking interceptor for FHIR client
 */
class FHIRRestfulClientFactory(
    private val fhirContextFactory: FHIRContextFactory,
) {


    /**
     * A non-null override replaces only provider.baseURI; the pinning and interceptors still come
     * from the provider's context.
     */
    fun createGenericClient(
        provider: DataProvider,
        baseURIOverride: String? = null,
    ): IGenericClient {
        return fhirContextFactory
            .getContext(provider)
            .newRestfulGenericClient(
                baseURIOverride ?: provider.baseURI
            )
    }

}
