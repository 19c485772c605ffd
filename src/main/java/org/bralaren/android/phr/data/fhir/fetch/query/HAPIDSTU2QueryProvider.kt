/*
 * Builds HAPI FHIR requests for DSTU2 servers and reads their responses for the personal health
 * record fetch layer. Request builders first get a fresh access token from FhirTokenUtil, then
 * create a client from the factory, pass it to the subclass's configureClient hook, attach a
 * bearer Authorization header, and apply any Accept header override from the
 * ConformanceDeviationManager. The requests are returned unexecuted. SMART OAuth endpoints and
 * scopes come from the server's Conformance statement, unless the deviation manager overrides
 * them. On the response side, resources from bundles and contained resources are paired with
 * FHIRRecordType values, and next links and medication references are exposed so the caller can
 * page through results and follow references.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

import android.net.Uri

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.model.api.Include
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.gclient.ICriterion
import ca.uhn.fhir.rest.gclient.IOperationUntypedWithInput
import ca.uhn.fhir.rest.gclient.IQuery
import ca.uhn.fhir.rest.gclient.IReadExecutable
import ca.uhn.fhir.rest.gclient.TokenClientParam
import ca.uhn.fhir.util.BundleUtil

import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.openid.appauth.AuthorizationService

import org.hl7.fhir.dstu2.model.AllergyIntolerance
import org.hl7.fhir.dstu2.model.BaseResource
import org.hl7.fhir.dstu2.model.Bundle
import org.hl7.fhir.dstu2.model.Condition
import org.hl7.fhir.dstu2.model.Conformance
import org.hl7.fhir.dstu2.model.DiagnosticReport
import org.hl7.fhir.dstu2.model.Extension
import org.hl7.fhir.dstu2.model.IdType
import org.hl7.fhir.dstu2.model.Immunization
import org.hl7.fhir.dstu2.model.Medication
import org.hl7.fhir.dstu2.model.MedicationOrder
import org.hl7.fhir.dstu2.model.MedicationStatement
import org.hl7.fhir.dstu2.model.Observation
import org.hl7.fhir.dstu2.model.OperationOutcome
import org.hl7.fhir.dstu2.model.Parameters
import org.hl7.fhir.dstu2.model.Patient
import org.hl7.fhir.dstu2.model.Procedure
import org.hl7.fhir.dstu2.model.Resource
import org.hl7.fhir.dstu2.model.StringType
import org.hl7.fhir.dstu2.model.UriType
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.FHIRRecordTypeException
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.query.util.FhirTokenUtil
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.containedResources
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.android.phr.data.fhir.util.invokeSafely
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest

import timber.log.Timber

/**
 * Subclasses supply configureClient and can override the search, URL and support hooks. pageSize
 * is the _count sent with every search built by createSearchQuery, which is 50 unless a subclass
 * passes another value.
 */
abstract class HAPIDSTU2QueryProvider(
    private val fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
    private val pageSize: Int = 50,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HAPIFHIRQueryProvider {

    companion object {
        /**
         * A DSTU2 context using the HL7 org model structures is created once, when the companion
         * object is first initialized. The returned instance is not kept.
         */
        init {
            FhirContext.forDstu2Hl7Org()
        }
        /**
         * Both ClinicalVitals and LaboratoryResults search the Observation resource, so an exact
         * token match on category is what separates them, for example category=laboratory. Every
         * other record type has no category and returns null.
         */
        fun getCategoryCriterion(recordType: FHIRRecordType): ICriterion<*>? {
            val category = when (recordType) {
                FHIRRecordType.ClinicalVitals -> "vital-signs"
                FHIRRecordType.LaboratoryResults -> "laboratory"
                else -> null
            }
            if (category == null)
                return null
            return TokenClientParam("category").exactly().code(category)
        }

        /**
         * Maps a record type to the DSTU2 model class used for typed searches and reads. Any type
         * not listed throws ResourceClassException, so createSearchQuery and
         * createTypedReadRequest fail for that type before any request is built.
         */
        fun getResourceClass(recordType: FHIRRecordType): Class<out IBaseResource> {
            return when(recordType) {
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
                else -> {
                    throw FHIRRecordTypeException.ResourceClassException("Record Type $recordType not supported")
                }
            }
        }
    }

    /**
     * Only extensions whose URL is the SMART oauth-uris extension are parsed. An oauth-uris
     * extension that lacks an authorize or token child becomes null and is skipped, and the first
     * complete (authorize, token) pair wins.
     */
    private fun findOAuthUris(
        conformanceRestSecurityComponent: Conformance.ConformanceRestSecurityComponent
    ): Pair<String, String>? {
        return conformanceRestSecurityComponent.extension.mapNotNull { ext ->
            when (ext.url) {
                "http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris" -> {
                    parseOAuthUriExtension(ext)
                }

                else -> null
            }
        }.firstOrNull()
    }

    /**
     * Reads the nested "authorize" and "token" child extensions. A value of any type other than
     * UriType fails the safe cast and counts as absent, so both URIs must be present as URIs or
     * the result is null.
     */
    private fun parseOAuthUriExtension(
        oauthURIExtension: Extension
    ): Pair<String, String>? {
        val authorizeUri = (oauthURIExtension.extension.firstOrNull { ext -> ext.url == "authorize" }
            ?.value as? UriType)?.value
        val tokenUri = (oauthURIExtension.extension.firstOrNull { ext -> ext.url == "token" }
            ?.value as? UriType)?.value
        return if (authorizeUri != null && tokenUri != null)
            authorizeUri to tokenUri
        else
            null
    }

    /**
     * The deviation override replaces the provider's baseURI. Only the credential and metadata
     * operation clients pass this as baseURIOverride; searches and reads use the factory's default
     * for the provider.
     */
    fun getServerUrl(
        dataProvider: DataProvider
    ): String {
        return conformanceDeviationManager?.getServerBaseOverride(
            dataProvider
        ) ?: dataProvider.baseURI
    }

    /**
     * Picks the first rest component that is in SERVER mode and whose security yields OAuth URIs
     * through findOAuthUris. A mode that comes back null is treated as
     * RestfulConformanceMode.NULL, so that component is never selected.
     */
    private fun getSMARTServer(
        conformance: Conformance
    ): Conformance.ConformanceRestComponent {
        val servers = invokeSafely { conformance.rest }
            ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include Rest", null)
        return servers.firstOrNull { component ->
            ((invokeSafely { component.mode }
                ?: Conformance.RestfulConformanceMode.NULL) == Conformance.RestfulConformanceMode.SERVER) &&
                    (invokeSafely { component.security }?.let { security ->
                        findOAuthUris(security) != null
                    } ?: false)
        } ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include server", null)
    }

    private fun normalizeUri(uri: String): Uri {
        val parsed = Uri.parse(uri)
        val newUri = parsed.buildUpon()
            .scheme(
                parsed.scheme?.lowercase(Locale.US)
            ).build()
        return newUri

    }

    /**
     * The capabilities request carries no Authorization header, so it works before the user has
     * signed in. Any failure, including building the request, is wrapped in a ConformanceStatement
     * exception that keeps the original as its cause.
     */
    internal suspend fun fetchConformance(
        dataProvider: DataProvider
    ): Conformance {
        val client = fhirRestfulClientFactory.createGenericClient(dataProvider)
        configureClient(client)
        try {
            val conformanceRequest = client.capabilities().ofType(Conformance::class.java)
            val acceptHeader = conformanceDeviationManager?.getAcceptHeader(dataProvider)
            if (acceptHeader != null)
                conformanceRequest.accept(acceptHeader)
            return conformanceRequest.execute()
        } catch (exception: Throwable) {
            throw HAPIFHIRQueryProviderException.ConformanceStatement(exception.localizedMessage, exception)
        }
    }

    override suspend fun getOAuthUris(dataProvider: DataProvider): SMARTDataProviderOAuthURIs {
        return withContext(ioDispatcher) {

            // A configured override returns at once, without any network call.
            val fpOverride = conformanceDeviationManager?.getOAuthUris(dataProvider)
            if (fpOverride != null) {
                return@withContext fpOverride
            }

            try {
                val conformance = fetchConformance(
                    dataProvider
                )
                val restComponent = getSMARTServer(conformance)
                // getSMARTServer has already required parseable security on this component. The
                // same checks are repeated here so the endpoints can be destructured.
                val security = invokeSafely { restComponent.security }
                    ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include security", null)
                val (authorizationEndpoint, tokenEndpoint) = findOAuthUris(security)
                    ?: throw HAPIFHIRQueryProviderException.ConformanceStatement(
                        "Conformance statement did not properly formatted security including OAuthURI endpoints", null
                    )
                val authorizationUri = try {
                    normalizeUri(authorizationEndpoint)
                } catch (exc: Throwable) {
                    Timber.e(exc)
                    throw HAPIFHIRQueryProviderException.ConformanceStatement(
                        "Conformance statement contains malformed authorization URI: $authorizationEndpoint", exc
                    )
                }
                val tokenUri = try {
                    normalizeUri(tokenEndpoint)
                } catch (exc: Throwable) {
                    Timber.e(exc)
                    throw HAPIFHIRQueryProviderException.ConformanceStatement(
                        "Conformance statement contains malformed token URI: $tokenEndpoint", exc
                    )
                }
                // A new random UUID is generated on every call, so two calls for the same provider
                // give objects with different identifiers.
                SMARTDataProviderOAuthURIs(
                    UUID.randomUUID().toString(),
                    dataProvider.identifier,
                    authorizationUri,
                    tokenUri
                )
            } catch (error: Throwable) {
                // Errors are logged and rethrown unchanged, so callers see the same exception
                // types the steps above throw.
                Timber.e(error)
                throw error
            }
        }
    }

    /**
     * Returns the resource type names listed by the SMART server component, with null types
     * skipped. There is no override path here, and failures from fetchConformance or
     * getSMARTServer propagate directly to the caller.
     */
    override suspend fun getScopes(dataProvider: DataProvider): List<String> {
        return withContext(ioDispatcher) {

            val conformance = fetchConformance(
                dataProvider
            )
            val restComponent = getSMARTServer(conformance)
            val resourceComponent = invokeSafely { restComponent.resource }
                ?: throw HAPIFHIRQueryProviderException.ConformanceStatement("Conformance statement did not include server", null)
            resourceComponent.mapNotNull { component -> invokeSafely { component.type } }


        }
    }

    /**
     * Hook that lets subclasses rewrite a bundle URL before createPatientQuery follows it. The
     * default returns the URL unchanged.
     */
    open fun prepareBundleUrl(
        bundleUrl: String
    ): String {
        return bundleUrl
    }

    /**
     * For medication orders and statements, _include asks the server to return the referenced
     * Medication in the same bundle. Every search gets _count set to pageSize.
     */
    open suspend fun applySearchParameters(
        query: IQuery<Bundle>,
        lastUpdated: Date?,
        recordType: FHIRRecordType,
        authStateHolder: AuthStateHolder
    ) {
        when (recordType) {
            FHIRRecordType.MedicationOrders -> {
                query.include(Include("MedicationOrder:medication"))
            }
            FHIRRecordType.MedicationStatements -> {
                query.include(Include("MedicationStatement:medication"))
            }
            else -> {}
        }
        query.count(
            pageSize
        )
    }

    /**
     * Default accepts every type. Only createSearchQuery checks it, so read requests are not
     * filtered by this hook.
     */
    open fun isRecordTypeSupported(recordType: FHIRRecordType): Boolean {
        return true
    }

    /**
     * Steps run in a fixed order: support check, token refresh, client creation and configuration,
     * then search construction. An unsupported type therefore fails before any token work is done.
     */
    override suspend fun createSearchQuery(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        recordType: FHIRRecordType,
        lastUpdated: Date?
    ): IQuery<IBaseBundle> {

        if (!isRecordTypeSupported(recordType)){
            throw Exception("Record Type ${recordType.name} Not supported")
        }

        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authState,
            dataProvider,
            ioDispatcher
        )

        val client = fhirRestfulClientFactory.createGenericClient(dataProvider)
        configureClient(client)

        // For ClinicalVitals and LaboratoryResults this searches Observation;
        // applySearchParameters as written adds no category criterion.
        val searchRequest = client.search<IBaseBundle>()
            .forResource(getResourceClass(recordType))
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
            .returnBundle(Bundle::class.java)
        val acceptHeader = conformanceDeviationManager?.getAcceptHeader(dataProvider)
        if (acceptHeader != null)
            searchRequest.accept(acceptHeader)
        // Runs after the Accept header is set, so an overriding subclass receives a query that is
        // already authorized and typed.
        applySearchParameters(
            searchRequest, lastUpdated, recordType, authStateHolder
        )
        // The search was typed to the DSTU2 Bundle through returnBundle; this cast widens it to
        // the interface return type without a runtime check.
        return searchRequest as IQuery<IBaseBundle>
    }

    /**
     * Builds, but does not execute, the $HealthWallet.issueVC operation on Patient/<patientId>.
     * The patient id is taken from authStateHolder after the token refresh.
     */
    override suspend fun createCredentialOperation(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        credentialRequest: HealthCardsRequest,
        credentialRequestHolder: HealthCardsHolder,
        encryptForKeyId: String?
    ): IOperationUntypedWithInput<out IBaseParameters> {

        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authState,
            dataProvider,
            ioDispatcher
        )
        val patientId = authStateHolder.patientId

        val client = fhirRestfulClientFactory.createGenericClient(
            dataProvider,
            baseURIOverride = getServerUrl(dataProvider)
        )
        configureClient(client)


        // credentialType and presentationContext are always sent, as UriType values taken from the
        // request and the holder.
        val metadataRequestParameters = Parameters()
        metadataRequestParameters.addParameter(
            Parameters.ParametersParameterComponent().apply {
                setName("credentialType")
                setValue(UriType(credentialRequest.credentialType))
            }
        )
        metadataRequestParameters.addParameter(
            Parameters.ParametersParameterComponent().apply {
                setName("presentationContext")
                setValue(UriType(credentialRequestHolder.presentationContext))
            }
        )

        // The key id gets a "#" prefix, so "key1" is sent as "#key1". When encryptForKeyId is null
        // the parameter is left out entirely.
        if (encryptForKeyId != null) {
            metadataRequestParameters.addParameter(
                Parameters.ParametersParameterComponent().apply {
                    setName("encryptForKeyId")
                    setValue(StringType("#$encryptForKeyId"))
                }
            )
        }

        return client.operation()
            .onInstance(IdType("Patient", patientId))
            .named("\$HealthWallet.issueVC")
            .withParameters(metadataRequestParameters)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")

    }

    /**
     * Builds, but does not execute, $HealthWallet.connect on the same patient instance against the
     * getServerUrl base. It uses an HTTP GET with no parameters, and Parameters is given as the
     * expected response type.
     */
    override suspend fun createMetadataOperation(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IOperationUntypedWithInput<out IBaseParameters> {

        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authState,
            dataProvider,
            ioDispatcher
        )
        val patientId = authStateHolder.patientId

        val client = fhirRestfulClientFactory.createGenericClient(
            dataProvider,
            baseURIOverride = getServerUrl(dataProvider)
        )
        configureClient(client)

        val credentialMetadataRequest = client.operation()
            .onInstance(IdType("Patient", patientId))
            .named("\$HealthWallet.connect")
            .withNoParameters(Parameters::class.java)
            .useHttpGet()
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
        return credentialMetadataRequest

    }

    /**
     * A null result means the bundle has no "next" link, which ends paging. Any bundle that is not
     * a DSTU2 Bundle throws.
     */
    override fun getNextLink(bundle: IBaseBundle): String? {
        if (bundle !is Bundle) {
            throw Exception("Invalid bundle type")
        }
        return bundle.getLink("next")?.url
    }

    /**
     * Returns only the parent's contained resources, never the parent itself, and returns an empty
     * list when it has none. Each one is copied and given the id "<parentId>#<childId>", so parent
     * 123 with child med1 gives "123#med1".
     */
    override fun pairResourcesWithTypes(resource: IBaseResource): List<Pair<IBaseResource, FHIRRecordType>> {
        val containedResources = resource.containedResources ?: emptyList()
        val parameterId = resource.idElement.idPart
        // Contained resources are re-identified as "<parentId>#<childId>"
        val updatedChildResourceId: (String) -> String = { childResourceId ->
            "$parameterId#$childResourceId"
        }
        // Contained entries that are not DSTU2 Resource instances are dropped.
        val resolvedResources = containedResources.mapNotNull { contained ->
            when (contained) {
                is Resource -> {
                    // The copy is renamed, so the contained resource inside the parent keeps its
                    // original id.
                    contained.copy().apply {
                        id = updatedChildResourceId(contained.idElement.idPart)
                    }
                }

                else -> null
            }?.let { newResource ->
                try {
                    // The record type is inferred from the original contained resource. An
                    // unsupported type is logged and that entry is dropped; any other exception
                    // propagates.
                    val provenanceRecordType =
                        (contained as BaseResource).inferRecordType()
                    newResource to provenanceRecordType
                } catch (exc: ResourceException.UnsupportedResourceType) {
                    Timber.e(exc, "Resource type is unsupported")
                    return@mapNotNull null
                }
            }
        }
        return resolvedResources
    }

    /**
     * Untyped read: resourceType is a FHIR type name such as "Observation", sent as given.
     */
    override suspend fun createReadRequest(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        id: String,
        resourceType: String): IReadExecutable<out IBaseResource> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authState,
            dataProvider,
            ioDispatcher
        )
        val client = fhirRestfulClientFactory.createGenericClient(dataProvider)
        configureClient(client)
        val readRequest = client.read()
            .resource(resourceType)
            .withId(id)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
        val acceptHeader = conformanceDeviationManager?.getAcceptHeader(dataProvider)
        if (acceptHeader != null)
            readRequest.accept(acceptHeader)
        return readRequest
    }

    /**
     * Follows a complete URL, such as one returned by getNextLink, through prepareBundleUrl. The
     * HAPI client is still created for the provider so that configureClient and the headers apply.
     */
    override suspend fun createPatientQuery(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        bundleUrl: String
    ): IQuery<IBaseBundle> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authState,
            dataProvider,
            ioDispatcher
        )

        // Subclasses can change the URL here before it is requested.
        val bundleRequest = prepareBundleUrl(bundleUrl)

        val client = fhirRestfulClientFactory.createGenericClient(dataProvider)
        configureClient(client)
        val searchRequest = client.search<IBaseBundle>()
            .byUrl(bundleRequest)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
            .returnBundle(Bundle::class.java)
        val acceptHeader = conformanceDeviationManager?.getAcceptHeader(dataProvider)
        if (acceptHeader != null)
            searchRequest.accept(acceptHeader)
        return searchRequest as IQuery<IBaseBundle>
    }

    /**
     * Typed read: the record type is resolved to a model class through getResourceClass, so both
     * observation record types read Observation.
     */
    override suspend fun createTypedReadRequest(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        id: String,
        resourceType: FHIRRecordType): IReadExecutable<out IBaseResource> {
        val accessToken = FhirTokenUtil.getFreshAccessToken(
            authStateHolder,
            authState,
            dataProvider,
            ioDispatcher
        )
        val client = fhirRestfulClientFactory.createGenericClient(dataProvider)
        configureClient(client)
        val resourceClass = getResourceClass(resourceType)
        val readRequest = client.read()
            .resource(resourceClass)
            .withId(id)
            .withAdditionalHeader("Authorization", "Bearer $accessToken")
        val acceptHeader = conformanceDeviationManager?.getAcceptHeader(dataProvider)
        if (acceptHeader != null)
            readRequest.accept(acceptHeader)
        return readRequest
    }

    /**
     * Flattens a DSTU2 bundle into resource and record-type pairs. Any other bundle type throws.
     */
    override fun extractTypedResources(
        fhirContext: FhirContext,
        bundle: IBaseBundle,
        fhirRecordType: FHIRRecordType
    ): List<Pair<IBaseResource, FHIRRecordType>> {
        if (bundle !is Bundle) {
            throw Exception("Invalid bundle type")
        }
        val resources = BundleUtil.toListOfResources(fhirContext, bundle)
        val bundleCount = bundle.entry?.size
        // This check only runs when JVM assertions are enabled. It compares the entry count with
        // the number of resources extracted.
        assert(bundleCount == resources.size) {
            "Only ${resources.size} resources were generated. Expected $bundleCount"
        }
        // OperationOutcome entries are server status messages, not records, so they are dropped.
        val validResources = resources.filter { resource ->
            resource !is OperationOutcome
        }
        val resourceWithType = validResources.map { resource ->
            val recordType = resource.runCatching {
                inferRecordType()
            }.getOrNull() ?: fhirRecordType
            resource to recordType
        }
        return resourceWithType
    }

    /**
     * Only MedicationStatement and MedicationOrder yield references, and only when the medication
     * is given as a reference rather than a code. Each reference is tagged Medications, and every
     * other resource yields an empty list.
     */
    override fun extractReferences(resource: IBaseResource): List<Pair<IBaseReference, FHIRRecordType>> {
        return when (resource) {
            is MedicationStatement -> {
                if (resource.hasMedicationReference())
                    listOf(
                        resource.medicationReference to FHIRRecordType.Medications
                    ) else
                    emptyList()
            }

            is MedicationOrder -> {
                if (resource.hasMedicationReference())
                    listOf(
                        resource.medicationReference to FHIRRecordType.Medications
                    ) else
                    emptyList()
            }

            else -> emptyList()
        }
    }

    /**
     * Called on every client right after the factory creates it and before the request is built,
     * so settings made here apply to all calls in this class.
     */
    abstract fun configureClient(client: IGenericClient)
}
