/*
 * Builds HAPI FHIR STU3 client requests for a SMART-on-FHIR data provider: it reads OAuth
 * endpoints and scopes from the server's capability statement, then prepares search, read and
 * operation requests that callers execute themselves. Each request builder gets a fresh access
 * token through FhirTokenUtil, creates a new generic client from the factory, registers the
 * configured interceptors, and attaches the token as a Bearer Authorization header. Search queries
 * are narrowed to the patient held in the AuthStateHolder, optionally by lastUpdated, and paged by
 * pageSize. Returned STU3 bundles are unpacked into resources paired with record types, and
 * contained resources are split out under composite ids. Open methods let subclasses change URL
 * resolution, record-type support, interceptor registration and query parameters.
 */
package org.bralaren.android.phr.data.fhir.fetch.query.stu3

import timber.log.Timber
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

import net.openid.appauth.AuthorizationService

import org.hl7.fhir.dstu3.model.Bundle
import org.hl7.fhir.dstu3.model.CapabilityStatement
import org.hl7.fhir.dstu3.model.Extension
import org.hl7.fhir.dstu3.model.OperationOutcome
import org.hl7.fhir.dstu3.model.Resource
import org.hl7.fhir.dstu3.model.UriType
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.FHIRRecordTypeException
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProvider
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProviderException
import org.bralaren.android.phr.data.fhir.fetch.query.util.FhirTokenUtil
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.containedResources
import org.bralaren.android.phr.data.fhir.util.containedResources
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.android.phr.data.fhir.util.invokeSafely
import org.bralaren.android.phr.data.fhir.util.containedResources
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest

/**
 * pageSize becomes the _count of every search built by applyQueryParams, and ioDispatcher runs the
 * capability lookups and is handed to each token refresh. When conformanceDeviationManager is
 * null, OAuth endpoints always come from the capability statement.
 */
open class HAPISTU3QueryProvider(
    private val fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
    private val pageSize: Int = 50,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HAPIFHIRQueryProvider {

    /**
     * Runs the metadata request synchronously on the calling thread and resumes exactly once,
     * either with the statement or with any Throwable wrapped as a CapabilityStatement provider
     * exception. Both callers invoke it inside withContext(ioDispatcher).
     */
    internal suspend fun fetchCapabilityStatement(
        provider: DataProvider
    ): CapabilityStatement = suspendCoroutine { continuation ->

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        // Interceptors are registered before execute, so the metadata call passes through them
        // like the other requests.
        registerInterceptors(client)

        try {
            val capabilityStatement = client.capabilities().ofType(CapabilityStatement::class.java).execute()
            continuation.resume(capabilityStatement)
        } catch (e: Throwable) {
            continuation.resumeWithException(
                HAPIFHIRQueryProviderException.CapabilityStatement(
                    e.localizedMessage,
                    e
                )
            )
        }
    }

    // Returns the first rest component in server mode that advertises SMART OAuth endpoints
    private fun getSMARTServer(
        capabilityStatement: CapabilityStatement
    ): CapabilityStatement.CapabilityStatementRestComponent {
        // A missing rest list is a hard failure rather than being treated as empty.
        val rest = invokeSafely { capabilityStatement.rest }
            ?: throw HAPIFHIRQueryProviderException.CapabilityStatement(
                "Capability statement did not include Rest",
                null
            )

        // Components in client mode, with no mode, or whose security lacks a complete authorize
        // and token pair are skipped; if none remain, the call fails with the
        // did-not-include-server error.
        return rest.firstOrNull {
            when (invokeSafely { it.mode }) {
                CapabilityStatement.RestfulCapabilityMode.SERVER -> {
                    val oauthUris = invokeSafely { it.security }?.let { security -> parseOAuthUris(security) }
                    oauthUris != null
                }
                else -> false
            }
        } ?: throw HAPIFHIRQueryProviderException.CapabilityStatement(
            "Capability statement did not include server",
            null
        )
    }

    // Pairs of (authorize, token) endpoints from the SMART oauth-uris security extension
    private fun parseOAuthUris(
        security: CapabilityStatement.CapabilityStatementRestSecurityComponent
    ): Pair<String, String>? {
        // Extensions with other URLs are ignored. When several oauth-uris extensions exist, the
        // first one that yields both endpoints wins, because mapNotNull drops the incomplete ones
        // before firstOrNull.
        return security.extension.mapNotNull { extension ->
            if (extension.url == "http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris") {
                parseOAuthURIExtension(extension)
            } else {
                null
            }
        }.firstOrNull()
    }

    /**
     * A value that is not a UriType counts as absent, and both authorize and token must be found
     * or the result is null.
     */
    private fun parseOAuthURIExtension(oauthURIExtension: Extension): Pair<String, String>? {
        val authorizeUri = (oauthURIExtension.extension.firstOrNull { it.url == "authorize" }?.value as? UriType)?.value
        val tokenUri = (oauthURIExtension.extension.firstOrNull { it.url == "token" }?.value as? UriType)?.value
        return if (authorizeUri != null && tokenUri != null) Pair(authorizeUri, tokenUri) else null
    }

    private fun normalizeUriScheme(uri: String): Uri {
        return Uri.parse(uri).let { originalUri ->
            val builder = originalUri.buildUpon()
            builder.scheme(originalUri.scheme?.toLowerCase(Locale.US))
            builder.build()
        }
    }

    /**
     * The default is the identity; createPatientQuery passes its reference through here before
     * using it as the search URL.
     */
    open fun resolveBundleUrl(bundleUrl: String): String {
        return bundleUrl
    }

    /**
     * createSearchQuery throws for any type rejected here. The default accepts all, but
     * getResourceClass and createPatientFilter still limit which types build.
     */
    open fun isRecordTypeSupported(recordType: FHIRRecordType): Boolean {
        return true
    }

    /**
     * Each request builder creates its own client, so this runs once per client before it is used.
     */
    open fun registerInterceptors(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    override suspend fun getOAuthUris(provider: DataProvider): SMARTDataProviderOAuthURIs {
        return withContext(ioDispatcher) {
            // A known-good endpoint pair from the deviation manager skips the network entirely;
            // return@withContext leaves only the block, and its value becomes the method's result.
            conformanceDeviationManager?.getOAuthUris(provider)?.let { knownGoodURIs ->
                return@withContext knownGoodURIs
            }

            try {
                val capabilityStatement = fetchCapabilityStatement(provider)
                val smartServer = getSMARTServer(capabilityStatement)
                val security = invokeSafely { smartServer.security }
                    ?: throw HAPIFHIRQueryProviderException.CapabilityStatement(
                        "Capability statement did not include security",
                        null
                    )

                // Security is parsed again here because getSMARTServer only checks that it parses
                // and does not return the pair.
                val oauthUris = parseOAuthUris(security)
                    ?: throw HAPIFHIRQueryProviderException.CapabilityStatement(
                        "Capability statement did not properly formatted security including OAuthURI endpoints",
                        null
                    )

                val (authUri, tokenUri) = oauthUris

                val parsedAuthUri = try {
                    normalizeUriScheme(authUri)
                } catch (t: Throwable) {
                    Timber.e(t)
                    throw HAPIFHIRQueryProviderException.CapabilityStatement(
                        "Capability statement contains malformed authorization URI: $authUri",
                        t
                    )
                }

                val parsedTokenUri = try {
                    normalizeUriScheme(tokenUri)
                } catch (t: Throwable) {
                    Timber.e(t)
                    throw HAPIFHIRQueryProviderException.CapabilityStatement(
                        "Capability statement contains malformed token URI: $tokenUri",
                        t
                    )
                }

                // A fresh random UUID is the first argument on each call, so two lookups for the
                // same provider differ in that field.
                SMARTDataProviderOAuthURIs(
                    UUID.randomUUID().toString(),
                    provider.identifier,
                    parsedAuthUri,
                    parsedTokenUri
                )
            } catch (e: Throwable) {
                // Every failure, including the wrapped capability errors above, is logged here and
                // rethrown unchanged.
                Timber.e(e)
                throw e
            }
        }
    }

    /**
     * Returns the resource type names listed by the SMART server component, such as Patient and
     * Coverage, without consulting the deviation manager. Entries for which invokeSafely yields
     * null are dropped.
     */
    override suspend fun getScopes(provider: DataProvider): List<String> {
        return withContext(ioDispatcher) {
            val capabilityStatement = fetchCapabilityStatement(provider)
            val smartServer = getSMARTServer(capabilityStatement)
            val resourceList = invokeSafely { smartServer.resource }
                ?: throw HAPIFHIRQueryProviderException.CapabilityStatement(
                    "Capability statement did not include resources",
                    null
                )

            resourceList.mapNotNull { resource ->
                invokeSafely { resource.type }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun createSearchQuery(
        provider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        recordType: FHIRRecordType,
        lastUpdated: Date?
    ): IQuery<IBaseBundle> {
        // Checked before any token or client work, so unsupported types fail early.
        if (isRecordTypeSupported(recordType).not())
            throw Exception("Record Type ${recordType.name} Not supported")

        // The token is obtained before the client is built, and any failure there propagates out
        // of this suspend call.
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authService,
            provider,
            ioDispatcher
        )

        val client = fhirRestfulClientFactory.createGenericClient(provider)

        registerInterceptors(client)

        // returnBundle fixes the result type to the STU3 Bundle, so the final cast to
        // IQuery<IBaseBundle> is needed to match the interface.
        val query = client.search<IBaseBundle>()
            .forResource(getResourceClass(recordType))
            .withAdditionalHeader(
                "Authorization",
                "Bearer ${accessToken}"
            )
            .returnBundle(Bundle::class.java)

        // The fluent builder is changed in place, so applyQueryParams returns nothing and the same
        // query object is returned afterwards.
        applyQueryParams(query, lastUpdated, recordType, authStateHolder)

        return query as IQuery<IBaseBundle>
    }

    open suspend fun applyQueryParams(
        query: IQuery<Bundle>,
        lastUpdated: Date?,
        recordType: FHIRRecordType,
        currentAuthStateHolder: AuthStateHolder
    ) {
        // patientId comes from the auth state. Patient searches match it by _id, and other types
        // match it through a reference search parameter.
        val patientId = currentAuthStateHolder.patientId

        if (recordType == FHIRRecordType.Patient) {
            query.where(
                createIdFilter(patientId)
            )
        } else {
            // Only ExplanationOfBenefit (patient) and Coverage (policy-holder) get a filter; any
            // other type throws inside createPatientFilter.
            createPatientFilter(
                recordType,
                patientId
            )?.also { filter ->
                query.where(
                    filter
                )
            }
        }

        // A null upper bound gives an open range, so only resources updated on or after the given
        // date are returned.
        lastUpdated?.let {
            query.lastUpdated(
                DateRangeParam(it, null)
            )
        }

        // The companion default returns null for every type, so nothing is added here.
        createExtraCriterion(recordType)?.also {
            query.where(it)
        }

        // Caps each page at pageSize, 50 by default; further pages are reached through
        // getNextLink.
        query.count(pageSize)
    }

    override suspend fun createCredentialOperation(
        provider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        requestedCredential: HealthCardsRequest,
        presentation: HealthCardsHolder,
        encryptForKeyId: String?
    ): IOperationUntypedWithInput<out IBaseParameters> {
        // As with the other builders, a fresh token and a new client are obtained on every call.
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authService,
            provider,
            ioDispatcher
        )

        val patientId = authStateHolder.patientId
        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // credentialType and presentationContext are always sent as URI values; encryptForKeyId is
        // added only when it is non-null.
        val params = org.hl7.fhir.dstu2.model.Parameters().also { parameter ->
            parameter.addParameter(
                org.hl7.fhir.dstu2.model.Parameters.ParametersParameterComponent().also { p ->
                    p.setName("credentialType")
                    p.setValue(
                        org.hl7.fhir.dstu2.model.UriType(
                            requestedCredential.credentialType
                        )
                    )
                }
            )
            parameter.addParameter(
                org.hl7.fhir.dstu2.model.Parameters.ParametersParameterComponent().also { p ->
                    p.setName("presentationContext")
                    p.setValue(
                        org.hl7.fhir.dstu2.model.UriType(
                            presentation.presentationContext
                        )
                    )
                }
            )
            encryptForKeyId?.let {
                parameter.addParameter(
                    org.hl7.fhir.dstu2.model.Parameters.ParametersParameterComponent().also { p ->
                        p.setName("encryptForKeyId")
                        // The key id gets a leading '#', so key-1 is sent as #key-1.
                        p.setValue(org.hl7.fhir.dstu2.model.StringType("#$encryptForKeyId"))
                    }
                )
            }
        }

        // The operation is bound to the Patient/patientId instance and returned without being
        // executed, with the Bearer header already attached.
        return client.operation().onInstance(
            org.hl7.fhir.dstu2.model.IdType(
                "Patient",
                patientId
            )
        ).named("\$HealthWallet.issueVC")
            .withParameters(params)
            .withAdditionalHeader(
                "Authorization",
                "Bearer ${accessToken}"
            )
    }

    override suspend fun createMetadataOperation(
        provider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IOperationUntypedWithInput<out IBaseParameters> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authService,
            provider,
            ioDispatcher
        )

        val patientId = authStateHolder.patientId
        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // Same instance binding as the credential operation, but it sends an empty Parameters body
        // and uses HTTP GET.
        return client.operation().onInstance(
            org.hl7.fhir.dstu2.model.IdType(
                "Patient",
                patientId
            )
        ).named("\$HealthWallet.connect")
            .withNoParameters(org.hl7.fhir.dstu2.model.Parameters::class.java)
            .useHttpGet()
            .withAdditionalHeader(
                "Authorization",
                "Bearer ${accessToken}"
            )
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun createPatientQuery(
        provider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        patientReference: String
    ): IQuery<IBaseBundle> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authService,
            provider,
            ioDispatcher
        )

        // Subclasses can rewrite the reference here; by default it is used verbatim as the full
        // search URL.
        val resolvedUrl = resolveBundleUrl(
            patientReference
        )

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // The resolved reference is used as the full search URL, with the bearer token attached per
        // request.
        return client.search<IBaseBundle>().byUrl(resolvedUrl)
            .withAdditionalHeader(
                "Authorization",
                "Bearer $accessToken"
            ).returnBundle(Bundle::class.java) as IQuery<IBaseBundle>
    }

    override suspend fun createReadRequest(
        provider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        resourceEndpoint: String,
        recordType: String): IReadExecutable<out IBaseResource> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authService,
            provider,
            ioDispatcher
        )

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // The resource type is given as a string, so no class mapping is needed; resourceEndpoint
        // is used as the resource id.
        return client.read().resource(recordType).withId(resourceEndpoint)
            .withAdditionalHeader(
                "Authorization",
                "Bearer $accessToken"
            )
    }

    override suspend fun createTypedReadRequest(
        provider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        resourceEndpoint: String,
        recordType: FHIRRecordType): IReadExecutable<out IBaseResource> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authService,
            provider,
            ioDispatcher
        )

        val client = fhirRestfulClientFactory.createGenericClient(provider)
        registerInterceptors(client)

        // Unlike createReadRequest, the type must map through getResourceClass, so only Patient,
        // Coverage and ExplanationOfBenefit work and any other type throws ResourceClassException.
        return client.read().resource(getResourceClass(recordType)).withId(resourceEndpoint)
            .withAdditionalHeader(
                "Authorization",
                "Bearer $accessToken"
            )
    }

    /**
     * Returns the URL of the link with relation next, or null on the last page. A bundle that is
     * not an STU3 Bundle throws.
     */
    override fun getNextLink(bundle: IBaseBundle): String? {
        return when (bundle) {
            is Bundle -> {
                bundle.getLink(
                    "next"
                )?.url
            }
            else -> throw Exception("Invalid bundle type")
        }
    }

    override fun supportsDataProvider(dataProviderType: DataProviderType): Boolean {
        // Of the provider types, only BlueButtonSTU3 is handled by this class.
        return dataProviderType == DataProviderType.BlueButtonSTU3
    }

    /**
     * Only the contained children are returned; the parent resource itself is not part of the
     * result.
     */
    override fun pairResourcesWithTypes(resource: IBaseResource): List<Pair<IBaseResource, FHIRRecordType>> {
        val childResources = resource.containedResources ?: emptyList()
        val parentIdPart = resource.idElement.idPart
        val updatedChildResourceId = { childResourceId: String -> "$parentIdPart#$childResourceId" }

        return childResources.mapNotNull { childResource ->
            if (childResource is Resource) {
                // The child is copied so that renaming its id leaves the parent's contained list
                // unchanged. The type is still inferred from the original child.
                val newResource = childResource.copy()
                // Ids become parent#child, so parent eob-1 with contained c1 gives eob-1#c1, which
                // keeps children of different parents apart.
                newResource.setId(updatedChildResourceId(childResource.idElement.idPart))
                try {
                    Pair(
                        newResource,
                        childResource.inferRecordType()
                    )
                } catch (e: ResourceException.UnsupportedResourceType) {
                    // Children of unsupported types are logged and dropped instead of failing the
                    // whole list, and children that are not STU3 Resources are skipped without
                    // logging.
                    Timber.e(e, "Resource type is unsupported")
                    null
                }
            } else {
                null
            }
        }
    }

    override fun extractTypedResources(
        fhirContext: FhirContext,
        bundle: IBaseBundle,
        fhirRecordType: FHIRRecordType
    ): List<Pair<IBaseResource, FHIRRecordType>> {
        when (bundle) {
            is Bundle -> {
                // Converts every entry to its resource, then removes OperationOutcome entries so
                // only data resources are paired.
                return BundleUtil.toListOfResources(
                    fhirContext,
                    bundle
                ).also { list ->
                    val expectedSize = bundle.entry?.count()

                    // The number of resources must equal the number of entries; Kotlin runs this
                    // check only when JVM assertions are enabled.
                    assert(expectedSize == list.count()) {
                        "Only ${list.count()} resources were generated. Expected $expectedSize"
                    }
                }.filterNot { filterResource ->
                    filterResource is OperationOutcome
                }.map { r ->
                    Pair(
                        r,
                        kotlin.runCatching {
                            // If the type cannot be inferred, the requested fhirRecordType is used
                            // instead, so an unrecognised resource in an ExplanationOfBenefit
                            // search is labelled ExplanationOfBenefit.
                            r.inferRecordType()
                        }.getOrElse {
                            fhirRecordType
                        }
                    )
                }
            }
            else -> {
                throw Exception(
                    "Invalid bundle type"
                )
            }
        }
    }

    override fun extractReferences(resource: IBaseResource): List<Pair<IBaseReference, FHIRRecordType>> {
        // This STU3 provider collects no references, so the result is always empty.
        return emptyList()
    }

    companion object {
        /**
         * This never actually returns null: the two known types produce a reference criterion on
         * patientId, and every other type throws.
         */
        fun createPatientFilter(
            recordType: FHIRRecordType,
            patientId: String
        ): ICriterion<*>? =
            when (recordType) {
                FHIRRecordType.ExplanationOfBenefit -> ReferenceClientParam("patient")
                FHIRRecordType.Coverage -> ReferenceClientParam("policy-holder")
                else -> throw Exception("Unknown patient filter")
            }.hasId(patientId)

        fun createIdFilter(patientId: String): ICriterion<*> {
            // Exact token match on the resource id, so patientId 123 gives _id=123.
            return TokenClientParam("_id").exactly().code(patientId)
        }

        fun createExtraCriterion(recordType: FHIRRecordType): ICriterion<*>? = null

        /**
         * Maps the three supported record types to STU3 model classes; any other type throws
         * ResourceClassException.
         */
        fun getResourceClass(
            recordType: FHIRRecordType
        ): Class<out IBaseResource> =
            when (recordType) {
               FHIRRecordType.Patient -> org.hl7.fhir.dstu3.model.Patient::class.java
               FHIRRecordType.Coverage -> org.hl7.fhir.dstu3.model.Coverage::class.java
               FHIRRecordType.ExplanationOfBenefit -> org.hl7.fhir.dstu3.model.ExplanationOfBenefit::class.java
                else -> throw FHIRRecordTypeException.ResourceClassException("Record Type $recordType not supported")
            }
    }

}
