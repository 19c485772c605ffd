/*
 * Creates one OKHTTPConnectionBuilder per data provider. It pairs shared connection specs and
 * client interceptors with that provider's certificate pinner and, under strict host checking, a
 * host allow list.
 */
package org.bralaren.android.phr.data.dataprovider.connection

import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import org.bralaren.android.phr.data.dataprovider.DataProvider

class OKHTTPConnectionBuilderFactory(
    private val connectionSpecs: List<ConnectionSpec>,
    private val strictHostCheckingEnabled: Boolean,
    private val clientInterceptors: List<Interceptor> = listOf()
) {
    fun createConnectionBuilder(provider: DataProvider): OKHTTPConnectionBuilder {
        val interceptors = when {
            // Hosts are restricted to the pin patterns only when both flags hold. The allow-list
            // check goes first, so rejected hosts never reach the client interceptors. With
            // pinning enforced but no pins, the set is empty and every request fails.
            strictHostCheckingEnabled && provider.isEnforceCertPinning -> {
                val allowedHosts = provider.certPins.map { it.hostname_pattern }.toSet()
                listOf(OKHTTPAllowedHostsInterceptor(allowedHosts)) + clientInterceptors
            }
            else -> clientInterceptors
        }

        return OKHTTPConnectionBuilder(
            connectionSpecs,
            CertificatePinnerHelper.createCertificatePinner(provider),
            interceptors = interceptors
        )
    }
}
