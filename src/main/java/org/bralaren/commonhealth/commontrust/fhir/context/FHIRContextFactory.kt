/*
 * Creates and caches one HAPI FHIR context per data source gateway, keyed by the gateway
 * identifier. Each context gets the FHIR version for the gateway type, a lenient parser and an
 * OkHttp-backed restful client factory. getOrCreateContext builds the certificate pinner through
 * CertificatePinnerHelper. It puts a host allow-list interceptor first when pinning is enabled
 * both here and on the gateway. It asks the conformance deviation manager whether server
 * validation should be skipped. All cache access runs under one lock. The companion functions hold
 * the stateless steps: version lookup, client factory creation, and OkHttp client construction
 * with fixed timeouts.
 */
package org.bralaren.commonhealth.commontrust.fhir.context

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

import java.util.concurrent.TimeUnit

import org.bralaren.commonhealth.commontrust.connection.CertificatePinnerHelper
import org.bralaren.commonhealth.commontrust.connection.OKHTTPAllowedHostsInterceptor
import org.bralaren.commonhealth.commontrust.fhir.conformancedeviation.ConformanceDeviationManager
import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway

class FHIRContextFactory {
    /**
     * When null, no gateway counts as deviating, so server validation is never switched off.
     */
    private var conformanceDeviationManager: ConformanceDeviationManager? = null
    /**
     * The allow-list interceptor needs both this flag and the gateway's enforceCertPinning; the
     * pinner itself follows the gateway alone.
     */
    private var pinningEnabled: Boolean = false

    /**
     * These lateinit fields must be assigned before getOrCreateContext, which otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var connectionSpecs: List<ConnectionSpec>

    private lateinit var lock: Any
    /**
     * This is a read-only map held in a var: each addition swaps in a new map, so reads and writes
     * must stay under the lock.
     */
    private lateinit var contextCache: Map<String, FhirContext>
    private lateinit var baseInterceptors: List<Interceptor>

    constructor()

    constructor(
        connectionSpecs: List<ConnectionSpec>,
        pinningEnabled: Boolean,
        conformanceDeviationManager: ConformanceDeviationManager?,
        baseInterceptors: List<Interceptor> = listOf(),
    ) {
        this.connectionSpecs = connectionSpecs
        this.pinningEnabled = pinningEnabled
        this.conformanceDeviationManager = conformanceDeviationManager
        this.baseInterceptors = baseInterceptors
        this.lock = Any()
        this.contextCache = mapOf()
    }

    /**
     * A context whose built-in restful client entry points all throw NotImplementedError, so it
     * cannot create FHIR clients by itself.
     */
    class CHFhirContextNoRestfulClient : FhirContext() {
        override fun getRestfulClientFactory(): IRestfulClientFactory {
            throw NotImplementedError("getRestfulClientFactory not supported. Use FHIRRestfulClientFactory")
        }

        override fun <T : IRestfulClient> newRestfulClient(theClientType: Class<T>?, theServerBase: String?): T {
            throw NotImplementedError("newRestfulClient not supported. Use FHIRRestfulClientFactory")
        }

        override fun newRestfulGenericClient(theServerBase: String?): IGenericClient {
            throw NotImplementedError("newRestfulGenericClient not supported. Use FHIRRestfulClientFactory")
        }
    }

    /** Returns the fhir context for the given data provider, generating it on the first call
     *  and caching it for later invocations.
     *
     * A newly generated context:
     * - uses the fhir version resolved from the data provider's gateway type
     * - uses a lenient parser error handler
     * - gets an OkHttp based restful client factory with the data provider's certificate
     *   pinning, restricted to the pinned hosts when pinning is enforced.
     */
    fun getOrCreateContext(dataSourceGateway: DataSourceGateway): FhirContext {
        // Lookup and creation share one critical section, so concurrent callers for the same
        // identifier always get one and the same context.
        synchronized(lock) {
            val existingContext = contextCache[dataSourceGateway.identifier]
            if (existingContext == null) {
                // An unknown gateway type throws here, before anything is cached, so a later call
                // tries again.
                val resolvedFhirVersion = resolveFhirVersion(dataSourceGateway)
                val newContext =
                    FhirContext(resolvedFhirVersion).also {
                        it.setParserErrorHandler(
                            LenientErrorHandler().setErrorOnInvalidValue(false)
                        )
                    }

                AndroidMarker.configureContext(newContext)

                val certificatePinner = CertificatePinnerHelper.buildCertificatePinner(dataSourceGateway)
                // With enforcement on, pins for example hosts "a.org" and "b.org" allow only those
                // two hosts, and an empty pin list rejects every host. The allow-list comes first,
                // so it runs before the base interceptors.
                val applicableInterceptors = if (pinningEnabled && dataSourceGateway.enforceCertPinning)
                    listOf(
                        OKHTTPAllowedHostsInterceptor(
                            dataSourceGateway.certPins.map { it.host }.toSet()
                        )
                    ) + baseInterceptors
                else
                    baseInterceptors

                newContext.setRestfulClientFactory(
                    createRestfulClientFactory(
                        fhirContext = newContext,
                        connectionSpecs = connectionSpecs,
                        certificatePinner = certificatePinner,
                        interceptors = applicableInterceptors,
                        disableServerValidation = conformanceDeviationManager?.hasConformanceDeviation(dataSourceGateway) ?: false
                    )
                )

                // The cache is keyed by identifier alone, so a gateway changed later under the
                // same identifier keeps getting the first context.
                contextCache += dataSourceGateway.identifier to newContext

                return newContext
            } else {
                return existingContext
            }
        }
    }

    companion object {
        /**
         * Example: "SS2" yields DSTU2_HL7ORG and "SS4" yields R4; any other gatewayType throws
         * DataSourceGatewayTypeNotSupported.
         */
        fun resolveFhirVersion(dataSourceGateway: DataSourceGateway) :FhirVersionEnum {
            return when (dataSourceGateway.gatewayType) {
                "SS2" -> FhirVersionEnum.DSTU2_HL7ORG
                "SS4" -> FhirVersionEnum.R4
                else -> {
                    throw FHIRServiceException.DataSourceGatewayTypeNotSupported("Unknown data provider type")
                }
            }
        }

        fun createRestfulClientFactory(
            fhirContext: FhirContext,
            connectionSpecs: List<ConnectionSpec>,
            certificatePinner: CertificatePinner,
            interceptors: List<Interceptor>,
            disableServerValidation: Boolean,
        ): IRestfulClientFactory {
            // The factory is given this prebuilt client, so the FHIR clients it creates use its
            // specs, pinner, interceptors and timeouts.
            val restfulClientFactory = OkHttpRestfulClientFactory(fhirContext).also {
                it.setHttpClient(
                    buildHttpClient(
                        connectionSpecs = connectionSpecs,
                        certificatePinner = certificatePinner,
                        interceptors = interceptors,
                    )
                )

                // When no deviation is reported, the validation mode is left at the library
                // default.
                if (disableServerValidation) {
                    it.setServerValidationMode(ServerValidationModeEnum.NEVER)
                }
            }
            return restfulClientFactory
        }

        @Suppress("UnnecessaryVariable")
        private fun buildHttpClient(
            connectionSpecs: List<ConnectionSpec>,
            certificatePinner: CertificatePinner,
            interceptors: List<Interceptor>,
        ): OkHttpClient {
            // Interceptors are added as application interceptors in list order; the connect, read
            // and write timeouts are each 10 seconds.
            val okHttpClient = OkHttpClient.Builder()
                .connectionSpecs(connectionSpecs)
                .certificatePinner(certificatePinner)
                .also { builder ->
                    interceptors.forEach { interceptor ->
                        builder.addInterceptor(interceptor)
                    }
                }
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build()

            return okHttpClient
        }
    }
}
