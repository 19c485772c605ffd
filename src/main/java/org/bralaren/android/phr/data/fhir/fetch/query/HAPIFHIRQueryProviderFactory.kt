/*
 * Chooses the query provider for a data provider from an injected list.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

import org.bralaren.android.phr.data.dataprovider.DataProvider

class HAPIFHIRQueryProviderFactory(
    private val queryProviders: List<HAPIFHIRQueryProvider>
) {

    /**
     * Returns the first provider, in list order, that supports the provider type, and throws when
     * none does.
     */
    fun findQueryProvider(provider: DataProvider): HAPIFHIRQueryProvider {

        return queryProviders.firstOrNull {
            it.supportsDataProvider(provider.providerType)
        } ?: throw Exception("Data Provider type not supported")

    }

}
