/*
 * Builds and caches HAPI FHIR contexts: one per data provider, whose REST client factory uses an
 * OkHttp client with the given connection specs, the provider's certificate pinner, interceptors
 * and fixed timeouts, and one per FHIR version that is used only for parsing. Both caches share
 * one lock and are replaced by a new map on each insert, so the first context built for a key is
 * returned on every later call with that key. getContext gets the version from getFhirVersion,
 * then passes the pinner, interceptors and conformance-deviation flag to
 * createRestfulClientFactory, which wraps buildHttpClient.
 */
package org.bralaren.android.phr.data.fhir

import ca.uhn.fhir.android.AndroidMarker
import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.context.FhirVersionEnum
import ca.uhn.fhir.okhttp.client.OkHttpRestfulClientFactory
import ca.uhn.fhir.parser.LenientErrorHandler
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.client.api.IRestfulClient
import ca.uhn.fhir.rest.client.api.IRestfulClientFactory
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.connection.CertificatePinnerHelper
import org.bralaren.android.phr.data.dataprovider.connection.OKHTTPAllowedHostsInterceptor
import java.util.concurrent.TimeUnit

/**
 * When strictHostCheckingEnabled is true, it only takes effect for providers with
 * isEnforceCertPinning set, and clientInterceptors always run after the host interceptor.
 */
class FHIRContextFactory(
    private val connectionSpecs: List<ConnectionSpec>,
    private val strictHostCheckingEnabled: Boolean,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
    private val clientInterceptors: List<Interceptor> = listOf(),
) {
    /**
     * Guards both cache fields, so a context is built at most once per key even under concurrent
     * calls.
     */
    private val lock = Object()
    /**
     * Read-only maps that are swapped for a copy with one more entry while the lock is held.
     */
    private var contextsByVersion = mapOf<FhirVersionEnum, CHFhirContextNoRestfulClient>()
    private var contextsByProvider = mapOf<Identifier<DataProvider>, FhirContext>()


    fun getContext(provider: DataProvider): FhirContext {
        synchronized(lock) {
            // The cache is keyed by identifier only, so later changes to the same provider's cert
            // pins or type do not rebuild the context.
            var context = contextsByProvider[provider.identifier]

            if (context == null) {
                val fve = getFhirVersion(provider)
                context = FhirContext(fve)
                // The parser does not raise errors for invalid values, so servers that send
                // malformed fields can still be parsed.
                context.setParserErrorHandler(LenientErrorHandler().setErrorOnInvalidValue(false))
                AndroidMarker.configureContext(context)
                val certificatePinner = CertificatePinnerHelper.createCertificatePinner(provider)
                // For example, with strict checking on and pins for two patterns, the list is one
                // allow-list interceptor followed by every clientInterceptor; otherwise only
                // clientInterceptors are used.
                val interceptors = if (strictHostCheckingEnabled && provider.isEnforceCertPinning) {
                    listOf(
                        OKHTTPAllowedHostsInterceptor(
                            allowedHosts = provider.certPins.map {
                                // Only the pin host patterns form the allow-list, and the set
                                // drops duplicate patterns.
                                it.hostname_pattern
                            }.toSet()
                        )
                    ) + clientInterceptors
                } else {
                    clientInterceptors
                }

                // A null manager counts as no deviation, so the factory keeps its default server
                // validation mode.
                val skipServerValidation = conformanceDeviationManager?.isDeviationPresent(provider)
                    ?: false
                // setting the client factory here will enable OkHTTP and Cert pinning
                context.restfulClientFactory = createRestfulClientFactory(
                    context,
                    connectionSpecs,
                    certificatePinner,
                    interceptors = interceptors,
                    skipServerValidation = skipServerValidation,
                )

                contextsByProvider = contextsByProvider + Pair(provider.identifier, context)
            }

            return context
        }
    }

    fun getContextForVersion(version: FhirVersionEnum): FhirContext {
        synchronized(lock) {
            // DSTU2 is mapped to DSTU2_HL7ORG, so asking for either one returns the same cached
            // context.
            val version = when(version) {
                FhirVersionEnum.DSTU2 -> FhirVersionEnum.DSTU2_HL7ORG
                else -> version
            }
            var context = contextsByVersion[version]

            if (context == null) {

                context = CHFhirContextNoRestfulClient(version)
                context.setParserErrorHandler(LenientErrorHandler().setErrorOnInvalidValue(false))
                AndroidMarker.configureContext(context)

                contextsByVersion = contextsByVersion + Pair(version, context)
            }

            return context

        }
    }

    /**
     * Context for parsing only: each of its three REST client entry points throws
     * NotImplementedError, so callers have to go through FHIRRestfulClientFactory.
     */
    class CHFhirContextNoRestfulClient(theVersion: FhirVersionEnum): FhirContext(theVersion) {
        override fun getRestfulClientFactory(): IRestfulClientFactory {
            throw NotImplementedError("getRestfulClientFactory not supported. Use FHIRRestfulClientFactory")
        }

        override fun <T : IRestfulClient?> newRestfulClient(
            theClientType: Class<T>?, theServerBase: String?
        ): T {
            throw NotImplementedError("newRestfulClient not supported. Use FHIRRestfulClientFactory")
        }

        override fun newRestfulGenericClient(theServerBase: String?): IGenericClient {
            throw NotImplementedError("newRestfulGenericClient not supported. Use FHIRRestfulClientFactory")
        }
    }

    companion object {
        private fun buildHttpClient(
            connectionSpecs: List<ConnectionSpec>,
            certificatePinner: CertificatePinner,
            interceptors: List<Interceptor>,
        ): OkHttpClient {
            val theClient = OkHttpClient.Builder()
            theClient.connectionSpecs(connectionSpecs)
            theClient.certificatePinner(certificatePinner)
            interceptors.forEach {
                theClient.addInterceptor(it)
            }
            // The same 10000 ms limit applies separately to connecting, reading and writing.
            val timeout = 10000L //10 seconds
            theClient.connectTimeout(timeout, TimeUnit.MILLISECONDS)
            theClient.readTimeout(timeout, TimeUnit.MILLISECONDS)
            theClient.writeTimeout(timeout, TimeUnit.MILLISECONDS)
            return theClient.build()
        }

        fun createRestfulClientFactory(
            fhirContext: FhirContext,
            connectionSpecs: List<ConnectionSpec>,
            certificatePinner: CertificatePinner,
            interceptors: List<Interceptor>,
            skipServerValidation: Boolean,
        ): IRestfulClientFactory {
            val factory = OkHttpRestfulClientFactory(fhirContext)
            factory.setHttpClient(buildHttpClient(
                connectionSpecs,
                certificatePinner,
                interceptors
            ))
            if (skipServerValidation) {
                // NEVER stops the factory from checking server conformance before requests; if
                // this branch is skipped, the factory's default mode stays in place.
                factory.serverValidationMode = ServerValidationModeEnum.NEVER
            }
            return factory
        }

        /**
         * Every listed DSTU2 type maps to DSTU2_HL7ORG rather than DSTU2. Any other provider type
         * throws, which also makes getContext fail before anything is cached.
         */
        fun getFhirVersion(provider: DataProvider): FhirVersionEnum {
            return when (provider.providerType) {
                DataProviderType.LocalDevSandboxDSTU2,
                DataProviderType.SMARTSandboxDSTU2,
                DataProviderType.SMARTSandboxDSTU2NoProcedures,
                DataProviderType.CernerSandboxDSTU2,
                DataProviderType.EpicSandboxDSTU2,
                DataProviderType.OpenEpicDSTU2,
                DataProviderType.OpenEpicDSTU2NoProcedures,
                DataProviderType.VALighthouseDSTU2,
                DataProviderType.LabcorpDSTU2,
                DataProviderType.GenericLabDSTU2 -> FhirVersionEnum.DSTU2_HL7ORG

                DataProviderType.SMARTSandboxR4,
                DataProviderType.BlueButtonR4,
                DataProviderType.CignaR4,
                    -> FhirVersionEnum.R4

                DataProviderType.BlueButtonSTU3 -> FhirVersionEnum.DSTU3

                else -> throw Exception("Unknown data provider type")
            }
        }
    }
}
