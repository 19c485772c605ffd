/*
 * Builds HAPI FHIR DSTU2 requests for health-data providers. It reads a server's Conformance
 * statement to find the SMART OAuth endpoints and supported resource types, then builds reads,
 * searches, page-link queries and health-card issue operations that each carry a bearer token.
 * Every client it creates gets the shared interceptor list, and any base URL override from the
 * ConformanceDeviationManager is passed to accept() on the request. Returned DSTU2 Bundles are
 * unpacked into resource and record-type pairs, along with contained and referenced resources.
 * Open methods let subclasses change URL resolution, record-type support, interceptor registration
 * and search parameters.
 */
package org.bralaren.android.phr.data.fhir.fetch.query.dstu2

import android.net.Uri
import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.context.FhirVersionEnum
import ca.uhn.fhir.model.api.Include
import ca.uhn.fhir.rest.client.api.IClientInterceptor
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.gclient.IClientExecutable
import ca.uhn.fhir.rest.gclient.ICriterion
import ca.uhn.fhir.rest.gclient.IQuery
import ca.uhn.fhir.rest.gclient.ReferenceClientParam
import ca.uhn.fhir.rest.gclient.TokenClientParam
import ca.uhn.fhir.rest.param.DateRangeParam
import ca.uhn.fhir.util.BundleUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationService
import org.hl7.fhir.dstu2.model.AllergyIntolerance
import org.hl7.fhir.dstu2.model.Bundle
import org.hl7.fhir.dstu2.model.Condition
import org.hl7.fhir.dstu2.model.Conformance
import org.hl7.fhir.dstu2.model.DiagnosticReport
import org.hl7.fhir.dstu2.model.Extension
import org.hl7.fhir.dstu2.model.Immunization
import org.hl7.fhir.dstu2.model.Medication
import org.hl7.fhir.dstu2.model.MedicationOrder
import org.hl7.fhir.dstu2.model.MedicationStatement
import org.hl7.fhir.dstu2.model.Observation
import org.hl7.fhir.dstu2.model.OperationOutcome
import org.hl7.fhir.dstu2.model.Parameters
import org.hl7.fhir.dstu2.model.Patient
import org.hl7.fhir.dstu2.model.Procedure
import org.hl7.fhir.dstu2.model.Reference
import org.hl7.fhir.dstu2.model.Resource
import org.hl7.fhir.dstu2.model.UriType
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.http.DefaultHTTPService
import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.TrustHostnameHTTPService
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.FHIRRecordTypeException
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProviderException
import org.bralaren.android.phr.data.fhir.fetch.query.util.FhirTokenUtil
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.containedResources
import org.bralaren.android.phr.data.fhir.util.fhirRecordType
import org.bralaren.android.phr.data.fhir.util.recordType
import org.bralaren.android.phr.data.fhir.util.safeAccess
import timber.log.Timber
import java.util.Date
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * pageSize sets the count() on every main search (100 by default). ioDispatcher runs conformance
 * work and token retrieval. httpService is used only by the issue-VCs path taken when paging is
 * disabled.
 */
open class HAPIDSTU2QueryProvider(
    private val fhirContextFactory: FHIRContextFactory,
    private val fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
    private val pageSize: Int = 100,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val httpService: HTTPService = DefaultHTTPService()
) : HAPIFHIRQueryProvider {

    /**
     * Returns true only for the listed DSTU2 provider types and false for every other value, so
     * this provider is chosen only for those.
     */
    override fun supportsDataProviderType(dataProviderType: DataProviderType): Boolean {
        return when (dataProviderType) {
            DataProviderType.SMARTSandboxDSTU2,
            DataProviderType.SMARTSandboxDSTU2NoProcedures,
            DataProviderType.EpicSandboxDSTU2,
            DataProviderType.OpenEpicDSTU2,
            DataProviderType.OpenEpicDSTU2NoProcedures,
            DataProviderType.CernerSandboxDSTU2,
            DataProviderType.LabcorpDSTU2,
            DataProviderType.VALighthouseDSTU2,
            DataProviderType.GenericLabDSTU2,
            DataProviderType.SHCOnlyDSTU2 -> {
                true
            }

            else -> {
                false
            }
        }
    }

    /**
     * Runs on ioDispatcher because getConformance blocks inside suspendCoroutine. Data flows from
     * Conformance to the first SERVER rest component with usable OAuth URIs, then to its security
     * extension, then to the (authorize, token) pair, and then to normalized Uris. Any failure is
     * logged and rethrown unchanged.
     */
    override suspend fun getOAuthURIsFromCapabilityStatement(provider: DataProvider): SMARTDataProviderOAuthURIs {
        return withContext(ioDispatcher) {
            try {

                /// Fetching conformance statement
                val conformance = getConformance(provider)

                // Find the SMART Server endpoint
                val smartServer = getSMARTServer(conformance)

                // Find the OAuthURIs security extension
                val security = safeAccess { smartServer.security } ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include security", null)
                // getSMARTServer already accepts only components whose security yields a pair, so
                // this re-read gives the same pair it found.
                val oauthURIs = findOAuthUris(security) ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not properly formatted security including OAuthURI endpoints", null)

                // Process URIs
                val authEndpoint = try {
                    // Uri parsing failures are wrapped so that the message carries the raw string
                    // from the extension.
                    normalizeUri(oauthURIs.first)
                } catch (t: Throwable) {
                    Timber.e(t)
                    throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement contains malformed authorization URI: ${oauthURIs.first}", t)
                }

                val tokenEndpoint = try {
                    normalizeUri(oauthURIs.second)
                } catch (t: Throwable) {
                    Timber.e(t)
                    throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement contains malformed token URI: ${oauthURIs.second}", t)
                }

                // authorizationState is a fresh random UUID on each call, so two authorization
                // attempts never share a state value.
                SMARTDataProviderOAuthURIs(
                    authorizationState = UUID.randomUUID().toString(),
                    providerIdentifier = provider.getIdentifier(),
                    authUri = authEndpoint,
                    tokenUri = tokenEndpoint
                )
            } catch (t: Throwable) {
                // Logs and rethrows the same exception, so callers see ConformanceStatement,
                // ManualConformanceStatement or any other type exactly as it was thrown.
                Timber.e(t)
                throw t
            }
        }
    }

    /**
     * Returns the type names from the resource list of the same SERVER component that
     * getOAuthURIsFromCapabilityStatement uses. Entries whose type reads as null are dropped. A
     * missing resource list throws ConformanceStatement.
     */
    override suspend fun getSupportedResources(provider: DataProvider): List<String> {
        return withContext(ioDispatcher) {
            val conformance = getConformance(provider)
            val smartServer = getSMARTServer(conformance)
            val resourceList = safeAccess { smartServer.resource } ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include server", null)
            resourceList.mapNotNull { safeAccess { it.type } }
        }
    }

    /**
     * Fetches the conformance statement, through the trusted-hostname service when the provider has one configured.
     */
    private suspend fun getConformance(provider: DataProvider): Conformance {
        // Without a getTrustedHostname value, the conformance is fetched through the normal HAPI
        // client. With one, control falls through to the manual HTTP fetch. A null manager always
        // takes the HAPI path.
        if (conformanceDeviationManager?.getTrustedHostname(provider) == null) {
            Timber.d("Normal conformance")
            // execute() runs synchronously inside the block, and the continuation is resumed
            // exactly once, either with the result or with the error wrapped in
            // ConformanceStatement.
            return suspendCoroutine { continuation ->
                val client = fhirRestfulClientFactory.createClient(provider)
                registerInterceptors(client)
                try {
                    val executable = client.capabilities().ofType(Conformance::class.java)
                    // The override must be applied before execute(), because the executable is
                    // sent only at that point.
                    conformanceDeviationManager?.getBaseUrlOverride(provider)?.let { executable.accept(it) }
                    continuation.resume(executable.execute())
                } catch (e: Throwable) {
                    continuation.resumeWithException(
                        HAPIFHIRQueryProviderException.ConformanceStatement(e.localizedMessage, e)
                    )
                }
            }
        }
        return getCapabilitiesByTrustingSSL(provider)
    }

    /**
     * Fetches the metadata endpoint with TrustHostnameHTTPService and parses the JSON body with
     * the provider's FhirContext. The callback stores the parsed result in conformance, which is
     * read after get returns. Any Exception, including the error() calls here, is rethrown as
     * ManualConformanceStatement with the cause attached.
     */
    private suspend fun getCapabilitiesByTrustingSSL(provider: DataProvider): Conformance {
        try {
            val trustedHostname = conformanceDeviationManager?.getTrustedHostname(provider)
                ?: error("No url, shouldn't happen")
            Timber.d("Manual Capabilities Statement")
            var conformance: Conformance? = null
            val service = TrustHostnameHTTPService(trustedHostname)
            // _format=json asks the server for JSON, which matches the newJsonParser used in the
            // callback.
            val metadataUrl = provider.getBaseUrl() + "/metadata?_format=json"
            service.get(metadataUrl) { responseBody ->
                val context = fhirRestfulClientFactory.getFhirContext(provider)
                conformance = context.newJsonParser().parseResource(Conformance::class.java, responseBody)
            }
            Timber.d("Conformance? $conformance")
            // If the callback never assigned a value, error() throws here, and the throw becomes
            // ManualConformanceStatement.
            return conformance ?: error("Couldn't parse conformance")
        } catch (e: Exception) {
            Timber.d("Couldn't get conformance, proceeding")
            throw HAPIFHIRQueryProviderException.ManualConformanceStatement(e.localizedMessage, e)
        }
    }

    /**
     * Picks the first rest component whose mode is SERVER and whose security holds an oauth-uris
     * extension with both authorize and token. Client-mode components, and servers with incomplete
     * URIs, are skipped. A missing rest list, or no qualifying component, throws
     * ConformanceStatement.
     */
    @Throws(HAPIFHIRQueryProviderException.ConformanceStatement::class)
    private fun getSMARTServer(conformance: Conformance): Conformance.ConformanceRestComponent {
        val rest = safeAccess { conformance.rest }
            ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include Rest", null)
        return rest.firstOrNull { component ->
            when (safeAccess { component.mode }) {
                Conformance.RestfulConformanceMode.SERVER -> {
                    val oauthUris = safeAccess { component.security }?.let { findOAuthUris(it) }
                    oauthUris != null
                }
                else -> false
            }
        } ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include server", null)
    }

    /**
     * Scans only the top-level extensions of security for the SMART oauth-uris URL and returns the
     * first one that parses completely. A malformed earlier match therefore does not hide a later
     * well-formed one. Returns null when none parses.
     */
    private fun findOAuthUris(security: Conformance.ConformanceRestSecurityComponent): Pair<String, String>? {
        return security.extension.mapNotNull {
            if (it.url == "http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris") {
                parseOAuthUris(it)
            } else {
                null
            }
        }.firstOrNull()
    }

    private fun parseOAuthUris(oauthURIExtension: Extension): Pair<String, String>? {
        // Each nested value must be a UriType. A missing sub-extension or a value of any other
        // type yields null, and then the whole pair is null.
        val authorize = (oauthURIExtension.extension.firstOrNull { it.url == "authorize" }?.value as? UriType)?.value
        val token = (oauthURIExtension.extension.firstOrNull { it.url == "token" }?.value as? UriType)?.value
        // The order is (authorize, token), which callers read as first and second.
        return if (authorize != null && token != null) Pair(authorize, token) else null
    }

    /**
     * Lowercases only the scheme and keeps the host, path and query as given. For example, a
     * scheme of HTTPS becomes https while a path of /Authorize stays unchanged.
     */
    private fun normalizeUri(uriString: String): Uri {
        val uri = Uri.parse(uriString)
        return uri.buildUpon()
            .scheme(uri.scheme?.lowercase())
            .build()
    }

    /**
     * Gets the access token first, then builds Parameters with a single credentialType parameter.
     * Then it picks between a URL-based executable and a client-based one, depending on whether
     * paging is disabled for the provider. Both branches use the same cache key.
     */
    override suspend fun generateIssueVCs(provider: DataProvider, authService: AuthorizationService, authStateHolder: AuthStateHolder): HAPIFHIRQueryProvider.IssueVCsExecutable {
        val tokenString = FhirTokenUtil.getAccessToken(authStateHolder, authService, provider,  ioDispatcher)
        val patientIdString = authStateHolder.getPatientId()

        val paramsInput = Parameters().apply{
            val credentialTypeParameter = Parameters.ParametersParameterComponent().apply {
                setName("credentialType")
                setValue(UriType("https://smarthealth.cards#health-card"))
            }
            addParameter(credentialTypeParameter)
        }

        // A null manager means paging is treated as enabled, which takes the client-based branch.
        val pagingDisabled = conformanceDeviationManager?.isPagingDisabled(provider) ?: false

        val cacheKey = HAPIFHIRQueryProvider.buildCacheKey(provider, conformanceDeviationManager)

        // When paging is disabled, the request is built with a DSTU2_HL7ORG context and
        // httpService instead of a HAPI client, and this branch returns directly from the
        // function.
        val executable = if (pagingDisabled) {
            return HAPIFHIRQueryProvider.createIssueVCsByUrl(
                fhirContextFactory.contextFor(FhirVersionEnum.DSTU2_HL7ORG),
                httpService,
                cacheKey,
                paramsInput,
                patientIdString,
                tokenString,
                Parameters::class.java
            )
        } else {
            // Only this builder passes cacheKey to createClient; the read and search builders call
            // createClient(provider) alone.
            val client = fhirRestfulClientFactory.createClient(provider, cacheKey)
            registerInterceptors(client)
            HAPIFHIRQueryProvider.createIssueVCs(
                client = client,
                conformanceDeviationManager = conformanceDeviationManager,
                provider = provider,
                paramsInput = paramsInput,
                patientIdString = patientIdString,
                tokenString = tokenString,
            )
        }
        return executable
    }

    /**
     * Builds, but does not execute, a read by resource type name. The bearer header is attached
     * per request from a freshly obtained token, and the caller runs the executable.
     */
    override suspend fun generateRead(provider: DataProvider, authService: AuthorizationService, authStateHolder: AuthStateHolder, resourceIdentifier: String, resourceTypeString: String): IClientExecutable<*, *> {
        val tokenString = FhirTokenUtil.getAccessToken(authStateHolder, authService, provider,  ioDispatcher)
        val client = fhirRestfulClientFactory.createClient(provider)
        registerInterceptors(client)

        val request = client.read()
            .resource(resourceTypeString)
            .withId(resourceIdentifier)
            .withAdditionalHeader("Authorization", "Bearer $tokenString")
        conformanceDeviationManager?.getBaseUrlOverride(provider)?.let{request.accept(it)}
        return request
    }

    /**
     * Same as the string overload, except that the resource class comes from getResourceClass.
     * That call throws ResourceClassException for unmapped record types after the token and client
     * have already been obtained.
     */
    override suspend fun generateRead(provider: DataProvider, authService: AuthorizationService, authStateHolder: AuthStateHolder, resourceIdentifier: String, recordType: FHIRRecordType): IClientExecutable<*, *> {
        val tokenString = FhirTokenUtil.getAccessToken(authStateHolder, authService, provider,  ioDispatcher)
        val client = fhirRestfulClientFactory.createClient(provider)
        registerInterceptors(client)

        val request = client.read()
            .resource(getResourceClass(recordType))
            .withId(resourceIdentifier)
            .withAdditionalHeader("Authorization", "Bearer $tokenString")
        conformanceDeviationManager?.getBaseUrlOverride(provider)?.let{request.accept(it)}
        return request
    }

    /**
     * Builds a search from a full bundle URL, such as a next-page link from getNextPageUrl. The
     * URL first passes through resolveBundleUrl so that subclasses can rewrite it.
     */
    override suspend fun generateURLQuery(provider: DataProvider, authService: AuthorizationService, authStateHolder: AuthStateHolder, bundleUrl: String): IQuery<IBaseBundle> {
        val tokenString = FhirTokenUtil.getAccessToken(authStateHolder, authService, provider,  ioDispatcher)
        val interpolatedBundleUrl = resolveBundleUrl(bundleUrl)
        val client = fhirRestfulClientFactory.createClient(provider)
        registerInterceptors(client)
        val query = client.search<IBaseBundle>().byUrl(interpolatedBundleUrl)
            .withAdditionalHeader("Authorization", "Bearer $tokenString")
            .returnBundle(Bundle::class.java)
        conformanceDeviationManager?.getBaseUrlOverride(provider)?.also { query.accept(it) }
        return query as IQuery<IBaseBundle>
    }

    /**
     * Uses the given access token as it is, without going through FhirTokenUtil. A null patientId
     * searches every Patient visible to the token, while a non-null one adds an exact _id match.
     */
    override suspend fun generatePatientQuery(provider: DataProvider, accessToken: String, patientId: String?): IQuery<IBaseBundle> {
        val client = fhirRestfulClientFactory.createClient(provider)
        registerInterceptors(client)
        val query = client.search<IBaseBundle>().forResource("Patient")
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
            .returnBundle(Bundle::class.java)
        conformanceDeviationManager?.getBaseUrlOverride(provider)?.also { query.accept(it) }
        patientId?.also { query.where(TokenClientParam("_id").exactly().code(it)) }
        return query as IQuery<IBaseBundle>
    }

    /**
     * Returns null when the bundle has no next link, which marks the last page. A bundle that is
     * not DSTU2 throws.
     */
    override fun getNextPageUrl(bundle: IBaseBundle): String? {
        if (bundle is Bundle) {
            val nextLink = bundle.getLink(IBaseBundle.LINK_NEXT)
            return nextLink?.url
        } else {
            throw Exception("Invalid bundle type")
        }
    }

    /**
     * The support check runs before the token lookup, so an unsupported record type fails without
     * any token retrieval. Search parameters are applied last, after the override.
     */
    override suspend fun generateMainQuery(provider: DataProvider, authService: AuthorizationService, authStateHolder: AuthStateHolder, recordType: FHIRRecordType, since: Date?, attempt: Int): IQuery<IBaseBundle> {
        if (!isRecordTypeSupported(recordType)) {
            throw Exception("Record Type ${recordType.name} Not supported")
        }

        val tokenString = FhirTokenUtil.getAccessToken(authStateHolder, authService, provider, ioDispatcher)

        val client = fhirRestfulClientFactory.createClient(provider)
        registerInterceptors(client)
        val query = client.search<IBaseBundle>().forResource(getResourceClass(recordType))
            .withAdditionalHeader("Authorization", "Bearer $tokenString")
            .returnBundle(Bundle::class.java)
        conformanceDeviationManager?.getBaseUrlOverride(provider)?.also { query.accept(it) }
        applySearchParams(query, since, recordType, authStateHolder)
        return query as IQuery<IBaseBundle>
    }

    /**
     * Patient searches filter by _id, and every other type filters by the patient reference.
     * patientCriterion throws for types outside its list, such as Medications. since adds an
     * open-ended _lastUpdated lower bound, and vitals and labs get a category filter. Medication
     * references are included, and the page size is capped.
     */
    @Throws(FHIRRecordTypeException.ResourceClassException::class)
    open suspend fun applySearchParams(query: IQuery<*>, since: Date?, recordType: FHIRRecordType, authStateHolder: AuthStateHolder) {
        val patientId = authStateHolder.getPatientId()
        // For patient id 123, a Patient search gets _id=123, while a Conditions search gets
        // patient=123.
        if (recordType == FHIRRecordType.Patient) {
            query.where(patientIdCriterion(patientId))
        } else {
            patientCriterion(recordType, patientId)?.let { query.where(it) }
        }
        if (since != null) {
            // The null upper bound leaves the range open, so everything updated at or after since
            // matches.
            query.lastUpdated(DateRangeParam(since, null))
        }
        categoryCriterion(recordType)?.let { query.where(it) }
        when (recordType) {
            // The include makes the server return the referenced Medication resources in the same
            // bundle as the statements or orders.
            FHIRRecordType.MedicationStatements -> query.include(Include("MedicationStatement:medication"))
            FHIRRecordType.MedicationOrders -> query.include(Include("MedicationOrder:medication"))
            else -> {}
        }
        // Asks for at most pageSize entries per page. Later pages are reached through the next
        // link and generateURLQuery.
        query.count(pageSize)
    }

    /**
     * Returns the URL unchanged. Subclasses can override this to rewrite page links before they
     * are searched.
     */
    open fun resolveBundleUrl(bundleUrl: String): String {
        return bundleUrl
    }

    /**
     * Accepts every record type. Subclasses can narrow this, and generateMainQuery then rejects
     * the excluded types.
     */
    open fun isRecordTypeSupported(recordType: FHIRRecordType): Boolean {
        return true
    }

    /**
     * Each request builder calls this right after createClient, so every client carries the same
     * clientInterceptors list.
     */
    open fun registerInterceptors(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    /**
     * Flattens the bundle's entry resources through BundleUtil, drops OperationOutcome entries,
     * and pairs each remaining resource with its own record type. When recordType() throws, the
     * resource falls back to the record type the query was made for. A bundle that is not DSTU2
     * throws.
     */
    override fun getResourcesFromBundle(
        fhirContext: FhirContext,
        bundle: IBaseBundle,
        fhirRecordType: FHIRRecordType
    ): List<Pair<IBaseResource, FHIRRecordType>> {
        if (bundle is Bundle) {
            val resourcesFromBundle = BundleUtil.toListOfResources(fhirContext, bundle)

            val entryCount = bundle.entry?.size
            resourcesFromBundle.size
            entryCount

            return resourcesFromBundle.filter { it !is OperationOutcome }.map {
                try {
                    Pair(it, it.recordType())
                } catch (t: Throwable) {
                    Pair(it, fhirRecordType)
                }
            }

        } else {
            throw Exception("Invalid bundle type")
        }
    }

    /**
     * Turns each contained Resource into a stand-alone copy whose id is prefixed with the parent's
     * id part. For example, parent abc with child med1 yields abc#med1. Entries that are not
     * Resources, and resources whose fhirRecordType() reports an unsupported type, are dropped.
     */
    override fun getContainedResources(resource: IBaseResource): List<Pair<IBaseResource, FHIRRecordType>> {
        val containedResources = resource.containedResources().orEmpty()
        val parentId = resource.idElement.idPart
        val prependParentId: (String) -> String = { childId -> "$parentId#$childId" }

        return containedResources.mapNotNull { child ->
            if (child is Resource) {
                // Working on a copy leaves the contained resource inside the parent unchanged
                // while the new id is set.
                val withParentId = child.copy()
                withParentId.setId(prependParentId(child.idElement.idPart))
                try {
                    withParentId to child.fhirRecordType()
                } catch (e: ResourceException.UnsupportedResourceType) {
                    Timber.e(e, "Resource type is unsupported")
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * Only MedicationStatement and MedicationOrder yield references, and each has at most one
     * medicationReference, paired with Medications so that the Medication can be fetched. Every
     * other resource, or one using an inline medication, yields an empty list.
     */
    override fun getReferencedResources(resource: IBaseResource): List<Pair<Reference, FHIRRecordType>> {
        return when (resource) {
            is MedicationStatement -> if (resource.hasMedicationReference()) {
                listOf(Pair(resource.medicationReference, FHIRRecordType.Medications))
            } else {
                emptyList()
            }
            is MedicationOrder -> if (resource.hasMedicationReference()) {
                listOf(Pair(resource.medicationReference, FHIRRecordType.Medications))
            } else {
                emptyList()
            }
            else -> emptyList()
        }
    }

    /**
     * Holds the record-type mappings shared by applySearchParams, generateMainQuery and the typed
     * generateRead.
     */
    companion object {

        /**
         * Covers only the listed clinical types. Patient, Medications and every other type throw,
         * which is why applySearchParams sends Patient to patientIdCriterion instead.
         */
        @Throws(FHIRRecordTypeException.ResourceClassException::class)
        fun patientCriterion(recordType: FHIRRecordType, patientId: String): ICriterion<*>? {
            return when (recordType) {
                FHIRRecordType.Allergies,
                FHIRRecordType.ClinicalVitals,
                FHIRRecordType.Conditions,
                FHIRRecordType.DiagnosticReports,
                FHIRRecordType.Immunizations,
                FHIRRecordType.LaboratoryResults,
                FHIRRecordType.MedicationOrders,
                FHIRRecordType.MedicationStatements,
                FHIRRecordType.Procedures -> ReferenceClientParam("patient").hasId(patientId)
                else -> throw FHIRRecordTypeException.ResourceClassException("Unknown patient filter for $recordType")
            }
        }

        fun patientIdCriterion(patientId: String): ICriterion<*> {
            return TokenClientParam("_id").exactly().code(patientId)
        }

        /**
         * ClinicalVitals and LaboratoryResults both search Observation, so the category code is
         * what separates them. Every other type gets null and has no category filter.
         */
        fun categoryCriterion(recordType: FHIRRecordType): ICriterion<TokenClientParam>? {
            return when (recordType) {
                FHIRRecordType.ClinicalVitals -> TokenClientParam("category").exactly().code("vital-signs")
                FHIRRecordType.LaboratoryResults -> TokenClientParam("category").exactly().code("laboratory")
                else -> null
            }
        }

        /**
         * ClinicalVitals and LaboratoryResults share the Observation class. Any record type not
         * listed throws ResourceClassException.
         */
        fun getResourceClass(recordType: FHIRRecordType): Class<out IBaseResource> {
            return when (recordType) {
                FHIRRecordType.Patient -> Patient::class.java
                FHIRRecordType.Allergies -> AllergyIntolerance::class.java
                FHIRRecordType.ClinicalVitals,
                FHIRRecordType.LaboratoryResults -> Observation::class.java
                FHIRRecordType.Conditions -> Condition::class.java
                FHIRRecordType.DiagnosticReports -> DiagnosticReport::class.java
                FHIRRecordType.Immunizations -> Immunization::class.java
                FHIRRecordType.MedicationOrders -> MedicationOrder::class.java
                FHIRRecordType.MedicationStatements -> MedicationStatement::class.java
                FHIRRecordType.Medications -> Medication::class.java
                FHIRRecordType.Procedures -> Procedure::class.java
                else -> throw FHIRRecordTypeException.ResourceClassException("Record Type $recordType not supported")
            }
        }
    }
}
