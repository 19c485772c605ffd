/*
 * Configures DSTU2 searches for the local development sandbox provider, on top of
 * HAPIDSTU2QueryProvider. A search gets the base class parameters, an open-ended lastUpdated bound
 * when there was a previous fetch, and the category criterion; no patient filter is added. Bundle
 * URLs given to prepareBundleUrl are passed through a replaceable URIFilter. By default it
 * rewrites the sandbox host and path so the URLs can be reached from the emulator.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

import ca.uhn.fhir.rest.client.api.IClientInterceptor
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.gclient.IQuery
import ca.uhn.fhir.rest.param.DateRangeParam

import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher

import org.hl7.fhir.dstu2.model.Bundle
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder

/**
 * uriFilter defaults to defaultFilter; passing null turns off URL rewriting.
 */
class LocalDevDSTU2QueryProvider(
    fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    conformanceDeviationManager: ConformanceDeviationManager?,
    ioDispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO,
    private val uriFilter: URIFilter? = LocalDevDSTU2QueryProvider.defaultFilter
): HAPIDSTU2QueryProvider(
    fhirRestfulClientFactory,
    conformanceDeviationManager,
    ioDispatcher = ioDispatcher
)
{
    companion object {
        // Rewrites sandbox URLs so they are reachable from the emulator
        private val defaultFilter: URIFilter = object: URIFilter {
            override fun filter(uri: String): String? {
                return uri
                    .replace("localhost", "10.0.2.2")
                    .replace("/sim/", "/sb/") 

            }
        }
    }

    /**
     * If filter returns null, prepareBundleUrl keeps the original URL.
     */
    interface URIFilter {
        fun filter(uri: String): String?
    }

    override fun supportsDataProvider(dataProviderType: DataProviderType): Boolean {
        // Only the LocalDevSandboxDSTU2 provider type is accepted.
        return (dataProviderType == DataProviderType.LocalDevSandboxDSTU2)
    }

    override suspend fun applySearchParameters(
        query: IQuery<Bundle>,
        sincePreviousFetch: Date?,
        recordType: FHIRRecordType,
        authState: AuthStateHolder
    ) {
        super.applySearchParameters(query, sincePreviousFetch, recordType, authState)
        // With no previous fetch, no lastUpdated bound is added and all records are searched.
        if(sincePreviousFetch !== null) {
            query.lastUpdated(DateRangeParam(sincePreviousFetch, null))
        }
        val profileFilter = getCategoryCriterion(recordType)
        if(profileFilter !== null) {
            query.where(profileFilter)
        }
    }

    /**
     * Registers the interceptor list from the constructor on each client passed in.
     */
    override fun configureClient(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    override fun prepareBundleUrl(bundleUrl: String): String {
        // The unchanged URL is used both when no filter is set and when the filter returns null.
        return this.uriFilter?.let {
            it.filter(bundleUrl)
        } ?: bundleUrl
    }
}
