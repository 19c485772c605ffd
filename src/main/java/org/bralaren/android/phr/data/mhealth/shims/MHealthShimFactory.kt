/*
 * Resolves a provider id to its DataProvider and the first registered shim that supports it.
 * Providers are cached per identifier. Both an unknown id and an unsupported provider end in
 * NoMatchingShimFound.
 */
package org.bralaren.android.phr.data.mhealth.shims

import java.util.HashMap

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository

class MHealthShimFactory(private val shims: List<MHealthShim>,
                         private val dataProviderRepository: SMARTDataProviderRepository) {

    /**
     * Filled only by successful lookups. A missing provider throws inside getOrPut, so nothing is
     * stored and a later call asks the repository again.
     */
    private val providerCache = HashMap<Identifier<DataProvider>,DataProvider>()

    private suspend fun getProvider(identifier: Identifier<DataProvider>) =
        providerCache.getOrPut(identifier) {
            dataProviderRepository.getDataProvider(identifier)
                ?: throw MHealthShimError.NoMatchingShimFound()
        }

    /**
     * A linear scan in list order. A provider that no shim supports throws instead of returning
     * null.
     */
    fun shimFor(provider: DataProvider) =
        shims.firstOrNull { shim -> shim.supports(provider) }
            ?: throw MHealthShimError.NoMatchingShimFound()

    suspend fun shimForProviderId(providerIdentifier: Identifier<DataProvider>): Pair<DataProvider, MHealthShim> {
        val provider = getProvider(providerIdentifier)
        return Pair(provider, shimFor(provider))
    }

}
