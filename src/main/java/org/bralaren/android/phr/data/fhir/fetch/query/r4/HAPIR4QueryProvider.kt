/*
 * Builds HAPI FHIR R4 client requests for a health data provider. It reads SMART OAuth endpoints
 * and scopes from the server's capability statement, unless a conformance-deviation manager
 * already supplies the endpoints. It also creates authenticated read, search, paging and
 * HealthWallet operation requests, and splits returned bundles into resources paired with record
 * types. Every request builder first gets a fresh access token, then creates a new generic client
 * and registers the shared interceptors on it, and returns the executable without running it.
 * Search queries are narrowed to the signed-in patient and, when given, to a last-updated date and
 * an Observation category, then capped at pageSize entries per page.
 */
package org.bralaren.android.phr.data.fhir.fetch.query.r4

import android.net.Uri

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.rest.client.api.IClientInterceptor
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.gclient.ICriterion
import ca.uhn.fhir.rest.gclient.IOperationUntypedWithInput
import ca.uhn.fhir.rest.gclient.IQuery
import ca.uhn.fhir.rest.gclient.IReadExecutable
import ca.uhn.fhir.rest.gclient.ReferenceClientParam
import ca.uhn.fhir.rest.gclient.TokenClientParam
import ca.uhn.fhir.rest.param.DateRangeParam
import ca.uhn.fhir.util.BundleUtil

import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationException.TYPE_OAUTH_AUTHORIZATION_ERROR
import net.openid.appauth.AuthorizationException.TYPE_OAUTH_TOKEN_ERROR
import net.openid.appauth.AuthorizationService

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.CapabilityStatement
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.Coverage
import org.hl7.fhir.r4.model.DiagnosticReport
import org.hl7.fhir.r4.model.ExplanationOfBenefit
import org.hl7.fhir.r4.model.Extension
import org.hl7.fhir.r4.model.IdType
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Medication
import org.hl7.fhir.r4.model.MedicationRequest
import org.hl7.fhir.r4.model.Observation
import org.hl7.fhir.r4.model.OperationOutcome
import org.hl7.fhir.r4.model.Parameters
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Procedure
import org.hl7.fhir.r4.model.Resource
import org.hl7.fhir.r4.model.StringType
import org.hl7.fhir.r4.model.UriType
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.FHIRRecordTypeException
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchException
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProviderException
import org.bralaren.android.phr.data.fhir.fetch.query.util.FhirTokenUtil
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.containedResources
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.android.phr.data.fhir.util.invokeSafely
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest

import timber.log.Timber

/**
 * Open so that subclasses can change isSupportedRecordType, normalizeBundleUrl, applyQueryFilters
 * and registerInterceptors; pageSize feeds the search count and ioDispatcher is used for
 * capability and token work.
 */
open class HAPIR4QueryProvider(
    private val fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
    private val pageSize: Int = 50,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    ) : HAPIFHIRQueryProvider {

    /**
     * A non-null result from conformanceDeviationManager wins and no network call is made;
     * otherwise the endpoints come from the capability statement, and every failure is logged and
     * rethrown.
     */
    override suspend fun getOAuthUris(provider: DataProvider): SMARTDataProviderOAuthURIs = withContext(ioDispatcher) {
        conformanceDeviationManager?.getOAuthUris(provider)?.let {
            return@withContext it
        }

        try {
            fetchCapabilityStatement(provider).let { statement ->
                val smartServer = getSMARTServer(statement)
                // A null result from invokeSafely, for example when security is absent, is turned
                // into a CapabilityStatement exception so callers see one exception type.
                val security = invokeSafely { smartServer.security } ?: run {
                    val exception =  HAPIFHIRQueryProviderException.CapabilityStatement(
                        message = "Capability statement did not include security",
                        cause = null
                    )

                    throw exception
                }

                // getSMARTServer has already required OAuth URIs on this component, so this branch
                // is reached only if the second parse differs from the first.
                val (authUri, tokenUri) = findOAuthUris(security) ?: run {
                    val exception =  HAPIFHIRQueryProviderException.CapabilityStatement(
                        message = "Capability statement did not properly formatted security including OAuthURI endpoints",
                        cause = null
                    )

                    throw exception
                }

                val parsedAuthUri = runCatching {
                    normalizeUri(authUri)
                }.getOrElse { throwable ->
                    Timber.e(throwable)
                    throw HAPIFHIRQueryProviderException.CapabilityStatement(
                        message = "Capability statement contains malformed authorization URI: $authUri",
                        cause = throwable
                    )
                }
                val parsedTokenUri = runCatching {
                    normalizeUri(tokenUri)
                }.getOrElse { throwable ->
                    Timber.e(throwable)
                    throw HAPIFHIRQueryProviderException.CapabilityStatement(
                        message = "Capability statement contains malformed token URI: $tokenUri",
                        cause = throwable
                    )
                }

                // The identifier is a new random UUID on each call, so two lookups for the same
                // provider produce records with different identifiers.
                SMARTDataProviderOAuthURIs(
                    identifier = UUID.randomUUID().toString(),
                    providerIdentifier = provider.identifier,
                    authorizeURI = parsedAuthUri,
                    tokenURI = parsedTokenUri
                )
            }
        } catch (throwable: Throwable) {
            // Exceptions are rethrown unchanged after logging, including the CapabilityStatement
            // exceptions raised inside the block.
            Timber.e(throwable)
            throw throwable
        }
    }

    /**
     * Scopes are the resource type names listed by the chosen server component; a null resource
     * list throws, while entries whose type is null are dropped. Because getSMARTServer requires
     * OAuth URIs, a server without them fails here too.
     */
    override suspend fun getScopes(provider: DataProvider): List<String> = withContext(ioDispatcher) {
        fetchCapabilityStatement(provider).let { statement ->
            val smartServer = getSMARTServer(statement)

            val resources = invokeSafely { smartServer.resource } ?: run {
                val exception =  HAPIFHIRQueryProviderException.CapabilityStatement(
                    message = "Capability statement did not include resources",
                    cause = null
                )

                throw exception
            }

            return@withContext resources.mapNotNull { resource ->
                invokeSafely { resource.type }
            }
        }
    }

    /**
     * The HAPI call is blocking and runs on the caller's thread inside suspendCoroutine; both
     * callers in this class wrap it in ioDispatcher. Any failure is wrapped as a
     * CapabilityStatement exception that carries the original cause.
     */
    suspend fun fetchCapabilityStatement(
        provider: DataProvider
    ): CapabilityStatement = suspendCoroutine { continuation ->
        val client = fhirRestfulClientFactory.createGenericClient(provider)
        // Interceptors must be registered before execute so that they apply to this request.
        registerInterceptors(client)

        try {
            client.capabilities()
                .ofType(CapabilityStatement::class.java)
                .execute().let { statement ->
                    continuation.resume(statement)
                }
        } catch (throwable: Throwable) {
            val exception =  HAPIFHIRQueryProviderException.CapabilityStatement(
                message = throwable.localizedMessage,
                cause = throwable
            )

            continuation.resumeWithException(exception)
        }
    }

    private fun normalizeUri(uriString: String): Uri {
        val uri = Uri.parse(uriString)

        return with(uri.buildUpon()) {
            // A URI with no scheme keeps a null scheme; host, path and query are left untouched.
            scheme(uri.scheme?.lowercase(Locale.US))
            build()
        }
    }

    /**
     * Only outer extensions whose URL equals the SMART oauth-uris structure definition are
     * considered. Those missing either endpoint are skipped, and the first complete pair wins.
     */
    private fun findOAuthUris(
        smartSecurity: CapabilityStatement.CapabilityStatementRestSecurityComponent
    ): Pair<String, String>? {
        val oauthUris = mutableListOf<Pair<String, String>>()

        smartSecurity.extension.forEach { outerExtension ->
            val extensionUris = with(outerExtension) {
                takeIf { url ==
                        "http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris"}
                    ?.let {
                        parseOAuthUris(outerExtension)
                    }
            }

            extensionUris?.let(oauthUris::add)
        }

        return oauthUris.firstOrNull()
    }

    /**
     * Both endpoints come from nested sub-extensions named "authorize" and "token", and only
     * UriType values count. A StringType "authorize" value gives null, so the whole pair is null.
     */
    private fun parseOAuthUris(
        oauthURIExtension: Extension
    ): Pair<String, String>? {
        val authorizeUri = oauthURIExtension.extension
            .firstOrNull { extension ->
                extension.url == "authorize"
            }?.value?.let { value ->
                if (value is UriType) {
                    value.value
                } else {
                    null
                }
            }

        val tokenUri = oauthURIExtension.extension
            .firstOrNull { extension ->
                extension.url == "token"
            }?.value?.let { value ->
                if (value is UriType) {
                    value.value
                } else {
                    null
                }
            }

        // A pair is returned only when both endpoints are present; one endpoint on its own gives
        // null.
        return if (authorizeUri != null && tokenUri != null) {
            authorizeUri to tokenUri
        } else {
            null
        }
    }

    /**
     * Picks the first rest component whose mode is SERVER and whose security carries a complete
     * OAuth URI pair. A client-mode component, or a server component without OAuth URIs, is passed
     * over.
     */
    private fun getSMARTServer(
         capabilityStatement: CapabilityStatement
    ): CapabilityStatement.CapabilityStatementRestComponent {
        val rest = invokeSafely { capabilityStatement.rest } ?: run {
            val exception =  HAPIFHIRQueryProviderException.CapabilityStatement(
                message = "Capability statement did not include Rest",
                cause = null
            )

            throw exception
        }

        return rest.firstOrNull { restComponent ->
            val serverSecurity = invokeSafely { restComponent.mode }
                ?.takeIf {
                    it == CapabilityStatement.RestfulCapabilityMode.SERVER
                }?.let {
                    invokeSafely { restComponent.security }
                }

            // The component is accepted only when findOAuthUris yields a pair, so the check runs
            // on the same security data getOAuthUris reads later.
            serverSecurity?.let { findOAuthUris(it) } != null
        } ?: run {
            val exception =  HAPIFHIRQueryProviderException.CapabilityStatement(
                message = "Capability statement did not include server",
                cause = null
            )

            throw exception
        }
    }

    /**
     * The token is refreshed before the client is built, so a token failure prevents any request.
     * The result is an unexecuted GET operation named $HealthWallet.connect on the Patient
     * instance, with no input parameters.
     */
    override suspend fun createMetadataOperation(
        provider: DataProvider,
        oauthService: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IOperationUntypedWithInput<out IBaseParameters> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            oauthService,
            provider,
            ioDispatcher
        )
        // The patient id held with the auth state decides which Patient instance the operation
        // targets.
        val patientId = authStateHolder.patientId

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        return client
            .operation()
            .onInstance(IdType("Patient", patientId))
            .named("\$HealthWallet.connect")
            .withNoParameters(Parameters::class.java)
            .useHttpGet()
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
    }

    /**
     * Unlike the metadata operation, this one keeps HAPI's default method and sends a Parameters
     * body instead of forcing GET.
     */
    override suspend fun createCredentialOperation(
        provider: DataProvider,
        oauthService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        credentialType: HealthCardsRequest,
        presentationContext: HealthCardsHolder,
        encryptForKeyId: String?
    ): IOperationUntypedWithInput<out IBaseParameters> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            oauthService,
            provider,
            ioDispatcher
        )
        val patientId = authStateHolder.patientId

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // The credentialType and presentationContext parameters are always sent as URIs;
        // encryptForKeyId is added only when non-null.
        val inputParameters = Parameters()
        with(inputParameters.parameter) {
            add(Parameters.ParametersParameterComponent().apply {
                setName("credentialType")
                setValue(UriType(credentialType.credentialType))
            })
            add(Parameters.ParametersParameterComponent().apply {
                setName("presentationContext")
                setValue(UriType(presentationContext.presentationContext))
            })

            encryptForKeyId?.let {
                add(Parameters.ParametersParameterComponent().apply {
                    setName("encryptForKeyId")
                    // The key id gets a leading hash, so "key-1" is sent as "#key-1".
                    setValue(StringType("#$encryptForKeyId"))
                })
            }

        }

        return client
            .operation()
            .onInstance(IdType("Patient", patientId))
            .named("\$HealthWallet.issueVC")
            .withParameters(inputParameters)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
    }

    /**
     * This builder calls freshAccessTokenForRequest directly and turns OAuth token and
     * authorization errors into FreshTokenMissing. Other AuthorizationException types are logged
     * and rethrown, and all other throwables are rethrown without logging.
     */
    override suspend fun createReadRequest(
        provider: DataProvider,
        oauthService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        resourceId: String,
        resourceType: String): IReadExecutable<out IBaseResource> {
        val accessToken = runCatching {
            authStateHolder.freshAccessTokenForRequest(oauthService, provider, ioDispatcher)
        }.getOrElse {throwable ->
            when(throwable) {
                is AuthorizationException -> {
                    val message = "Fetching access token failed"
                    when(throwable.type){
                        TYPE_OAUTH_TOKEN_ERROR,
                        TYPE_OAUTH_AUTHORIZATION_ERROR -> {
                            Timber.e(throwable, message)
                            // The server's errorDescription is preferred, falling back to the
                            // generic message when it is null.
                            throw FHIRFetchException.FreshTokenMissing(
                                message = throwable.errorDescription ?: message
                            )
                        }
                        else -> {
                            throw throwable.also{ Timber.e(throwable, message) }
                        }
                    }

                }
                else -> throw throwable
            }
        }

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // The resource type is passed as a raw string, so no mapping through getResourceClass
        // takes place here.
        return client.read().resource(resourceType).withId(resourceId)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
    }


    /**
     * The token is fetched before getResourceClass runs, so an unsupported record type throws
     * ResourceClassException only after the token work is done.
     */
    override suspend fun createTypedReadRequest(
        provider: DataProvider,
        oauthService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        resourceId: String,
        resourceType: FHIRRecordType): IReadExecutable<out IBaseResource> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            oauthService,
            provider,
            ioDispatcher
        )

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        return client.read().resource(getResourceClass(resourceType)).withId(resourceId)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
    }

    /**
     * The base class accepts every record type; subclasses narrow it, and createSearchQuery checks
     * it before any token work.
     */
    open fun isSupportedRecordType(recordType: FHIRRecordType): Boolean = true

    override suspend fun createSearchQuery(
        provider: DataProvider,
        oauthService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        recordType: FHIRRecordType,
        lastUpdated: Date?
    ): IQuery<IBaseBundle> {

        if(!isSupportedRecordType(recordType)) {
            throw Exception("Record Type ${recordType.name} Not supported")
        }

        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            oauthService,
            provider,
            ioDispatcher
        )

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // applyQueryFilters mutates the same builder inside also, so the cast returns the filtered
        // query. returnBundle types it as IQuery<Bundle>, which is why the cast to
        // IQuery<IBaseBundle> is needed.
        return client.search<IBaseBundle>()
            .forResource(getResourceClass(recordType))
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
            .returnBundle(Bundle::class.java)
            .also { query ->
                query.applyQueryFilters(
                    lastUpdated = lastUpdated,
                    dataType = recordType,
                    authStateHolder = authStateHolder
                )
            } as IQuery<IBaseBundle>
    }

    /**
     * Identity hook: subclasses can rewrite next-page URLs before createPatientQuery requests
     * them.
     */
    open fun normalizeBundleUrl(bundleUrl: String): String {
        return bundleUrl
    }

    /**
     * Follows a paging URL such as the one from getNextLink; filters are expected to be encoded in
     * that URL already, so none are added.
     */
    override suspend fun createPatientQuery(
        provider: DataProvider,
        oauthService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        nextBundleUrl: String
    ): IQuery<IBaseBundle> {

        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            oauthService,
            provider,
            ioDispatcher
        )

        val normalizedBundleUrl = normalizeBundleUrl(nextBundleUrl)

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        return client.search<IBaseBundle>()
            .byUrl(normalizedBundleUrl)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
            .returnBundle(Bundle::class.java) as IQuery<IBaseBundle>
    }

    /**
     * Returns null when the bundle has no "next" link, which callers can treat as the last page;
     * non-R4 bundles throw.
     */
    override fun getNextLink(bundle: IBaseBundle): String? {
        if(bundle !is Bundle) { throw Exception("Invalid bundle type")}
        return bundle.getLink("next")?.url
    }

    /**
     * Only the BlueButtonR4, SMARTSandboxR4 and CignaR4 provider types are served by this
     * provider.
     */
    override fun supportsDataProvider(dataProviderType: DataProviderType): Boolean {
        return when(dataProviderType){
            DataProviderType.BlueButtonR4,
            DataProviderType.SMARTSandboxR4,
            DataProviderType.CignaR4 -> true
            else -> false
        }
    }

    /**
     * Patient searches match on _id; every other type goes through getPatientFilter, which throws
     * for types outside its list. lastUpdated becomes an inclusive lower bound with no upper
     * bound.
     */
    open suspend fun IQuery<Bundle>.applyQueryFilters(
        lastUpdated: Date?,
        dataType: FHIRRecordType,
        authStateHolder: AuthStateHolder
    ) {
        val patientId = authStateHolder.patientId
        if(dataType == FHIRRecordType.Patient) {
            where(getPatientIdCriterion(patientId))
        } else {
            getPatientFilter(dataType, patientId)?.let { patientFilter ->
                where(patientFilter)
            }
        }

        lastUpdated?.let { lastLoadTime ->
            this.lastUpdated(DateRangeParam(lastLoadTime, null))
        }
        getCategoryCriterion(dataType)?.let { categorySearch ->
            where(categorySearch)
        }
        // Asks the server for pageSize entries per page, 50 by default.
        count(pageSize)
    }

    /**
     * Only contained resources are returned, never the parent itself. Each is copied and its id
     * rewritten as parent#child, for example parent "obs-1" with child "med1" becomes
     * "obs-1#med1", leaving the parent's contained list unchanged.
     */
    override fun pairResourcesWithTypes(
        resource: IBaseResource
    ): List<Pair<IBaseResource, FHIRRecordType>>  {
        // A null contained list is treated as empty, giving an empty result.
        val containedResources = resource.containedResources ?: emptyList()
        val parentIdPart = resource.idElement.idPart
        val updatedChildResourceId = { childResourceId: String ->
            "$parentIdPart#$childResourceId"
        }

        return containedResources.mapNotNull { containedResource ->
            (containedResource as? Resource)?.let { childResource ->
                val newResource = childResource.copy().also { copy ->
                    copy.setId(updatedChildResourceId(childResource.idElement.idPart))
                }
                // Contained resources of an unsupported type are logged and dropped; entries that
                // are not Resource instances are dropped silently.
                try {
                    newResource to childResource.inferRecordType()
                } catch (exception: ResourceException.UnsupportedResourceType) {
                    Timber.e(exception, "Resource type is unsupported")
                    null
                }
            }
        }
    }

    override fun extractTypedResources(
        fhirContext: FhirContext,
        bundle: IBaseBundle,
        providedResourceType: FHIRRecordType
    ): List<Pair<IBaseResource, FHIRRecordType>> {
        // BundleUtil flattens entries into resources; OperationOutcome entries are removed. The
        // type is inferred per resource and falls back to providedResourceType when inference
        // throws, so a mixed bundle keeps each resource's own type.
        if(bundle !is Bundle) { throw Exception("Invalid bundle type")}
        val bundleExpectedCount = bundle.entry?.size
        val bundleResources = BundleUtil.toListOfResources(fhirContext, bundle)
        // Kotlin's assert on the JVM is evaluated only when assertions are enabled, so with
        // assertions off a count mismatch does not stop processing.
        assert(bundleExpectedCount == bundleResources.size) {
            "Only ${bundleResources.size} resources were generated. Expected ${bundleExpectedCount}"
        }

        return bundleResources
            .filter { it !is OperationOutcome }
            .map {
                val recordType = runCatching {
                    it.inferRecordType()
                }.getOrDefault(providedResourceType)

                it to recordType
            }
    }

    /**
     * Returns no references, so callers get nothing to follow from a resource through this
     * provider.
     */
    override fun extractReferences(
        resource: IBaseResource
    ): List<Pair<IBaseReference, FHIRRecordType>> {
        return emptyList()
    }

    /**
     * Every new client receives the same shared interceptor list; subclasses can override this to
     * add or replace interceptors.
     */
    open fun registerInterceptors(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    companion object {
        /**
         * Builds a "patient" reference search on the patient id for the listed clinical and claims
         * types. Any other type, Medications included, throws instead of returning null.
         */
        fun getPatientFilter(recordType: FHIRRecordType, patientId: String): ICriterion<*>? {
            return when(recordType) {
                FHIRRecordType.Conditions,
                FHIRRecordType.Allergies,
                FHIRRecordType.ClinicalVitals,
                FHIRRecordType.DiagnosticReports,
                FHIRRecordType.LaboratoryResults,
                FHIRRecordType.Immunizations,
                FHIRRecordType.MedicationRequests,
                FHIRRecordType.Procedures,
                FHIRRecordType.ExplanationOfBenefit,
                FHIRRecordType.Coverage,
                    -> ReferenceClientParam("patient").hasId(patientId)
                else -> throw Exception("Unknown patient filter")
            }
        }

        /**
         * Matches the Patient resource whose logical id equals patientId exactly.
         */
        fun getPatientIdCriterion(patientId: String): ICriterion<*> =
            TokenClientParam("_id").exactly().code(patientId)

        /**
         * Vitals and laboratory results share the Observation resource, so the category code is
         * what separates them; other types get no category filter.
         */
        fun getCategoryCriterion(recordType: FHIRRecordType): ICriterion<*>? {
            return when(recordType) {
                FHIRRecordType.ClinicalVitals -> Observation.CATEGORY.exactly().code("vital-signs")
                FHIRRecordType.LaboratoryResults -> Observation.CATEGORY.exactly().code("laboratory")
                else -> null
            }
        }

        /**
         * ClinicalVitals and LaboratoryResults both map to Observation, with getCategoryCriterion
         * telling them apart in searches. Unlisted types throw ResourceClassException.
         */
        fun getResourceClass(recordType: FHIRRecordType): Class<out IBaseResource> {
            return when(recordType) {
                FHIRRecordType.Allergies -> AllergyIntolerance::class.java
                FHIRRecordType.ClinicalVitals,
                FHIRRecordType.LaboratoryResults -> Observation::class.java
                FHIRRecordType.Conditions -> Condition::class.java
                FHIRRecordType.DiagnosticReports -> DiagnosticReport::class.java
                FHIRRecordType.Immunizations -> Immunization::class.java
                FHIRRecordType.Medications -> Medication::class.java
                FHIRRecordType.MedicationRequests -> MedicationRequest::class.java
                FHIRRecordType.Procedures -> Procedure::class.java
                FHIRRecordType.Patient -> Patient::class.java
                FHIRRecordType.Coverage -> Coverage::class.java
                FHIRRecordType.ExplanationOfBenefit -> ExplanationOfBenefit::class.java
                else -> throw FHIRRecordTypeException.ResourceClassException("Record Type $recordType not supported")
            }
        }
    }
}
