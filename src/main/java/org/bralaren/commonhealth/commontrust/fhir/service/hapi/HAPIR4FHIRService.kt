/*
 * Resolves a FHIR R4 server's OAuth authorize and token endpoints and its advertised resource
 * types from its CapabilityStatement, and supplies the R4-specific request building and response
 * parsing that BaseHAPIFHIRService calls. getOAuthURIs first asks the optional
 * ConformanceDeviationManager. Otherwise the statement is fetched, the first server-mode rest
 * component with usable OAuth URIs is chosen, and its security extension is parsed into an
 * (authorize, token) pair. Each URI in that pair is then passed through normalizeUri. Failures
 * along that path surface as FHIRServiceException.CapabilityStatement or are rethrown after
 * logging.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.common.http.HTTPService
import org.bralaren.commonhealth.commontrust.fhir.context.FHIRContextFactory
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.gclient.ICriterion
import ca.uhn.fhir.rest.gclient.IUntypedQuery
import ca.uhn.fhir.rest.gclient.ReferenceClientParam
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.CapabilityStatement
import org.hl7.fhir.r4.model.Extension
import org.hl7.fhir.r4.model.Parameters
import org.hl7.fhir.r4.model.UriType
import org.bralaren.commonhealth.commontrust.fhir.DataSourceGatewayOAuthURIs
import org.bralaren.commonhealth.commontrust.fhir.conformancedeviation.ConformanceDeviationManager
import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException
import org.bralaren.commonhealth.commontrust.fhir.util.invokeSafely
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class HAPIR4FHIRService(
    fhirContextFactory: FHIRContextFactory,
    httpService: HTTPService,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    conformanceDeviationManager: ConformanceDeviationManager? = null,
) : BaseHAPIFHIRService(fhirContextFactory, httpService, ioDispatcher) {
    /**
     * When this is non-null and returns URIs for a gateway, getOAuthURIs uses them and never
     * fetches the capability statement.
     */
    private var conformanceDeviationManager: ConformanceDeviationManager? = conformanceDeviationManager

    /**
     * Scans the security extensions for the SMART oauth-uris URL and returns the first one whose
     * authorize and token sub-extensions both parse, or null if none does. For example, with two
     * matching extensions where only the second has both URIs, the second is returned.
     */
    private fun findOAuthUris(
        capabilityStatementRestSecurityComponent: CapabilityStatement.CapabilityStatementRestSecurityComponent
    ): Pair<String, String>? {
        val oauthUris = mutableListOf<Pair<String, String>>()
        for (extension in capabilityStatementRestSecurityComponent.extension) {
            if (extension.url == "http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris") {
                parseOAuthUris(extension)?.let {
                    oauthUris.add(it)
                }
            }
        }
        return oauthUris.firstOrNull()
    }

    // Returns the (authorize, token) URI pair, or null if either is missing
    private fun parseOAuthUris(oauthURIExtension: Extension): Pair<String, String>? {
        // Both values must be UriType, so a sub-extension holding any other type, such as a
        // string, counts as missing through the safe cast.
        val authorizeURI =
            (oauthURIExtension.extension.find { it.url == "authorize" }?.value as? UriType)?.value
        val tokenURI =
            (oauthURIExtension.extension.find { it.url == "token" }?.value as? UriType)?.value
        if (authorizeURI == null || tokenURI == null) return null
        return Pair(authorizeURI, tokenURI)
    }

    private suspend fun fetchCapabilityStatement(
        dataSourceGateway: DataSourceGateway,
    ): CapabilityStatement {
        // The HAPI call runs synchronously inside this block, so the continuation is resumed
        // exactly once, with either the statement or the wrapped error.
        return withContext(ioDispatcher) { suspendCoroutine { continuation ->
            val client = createClient(dataSourceGateway = dataSourceGateway)
            try {
                continuation.resume(
                    client.capabilities().ofType(CapabilityStatement::class.java)
                        .execute()
                )
            } catch (error: Throwable) {
                // Only errors from the capabilities request are wrapped here, not ones from
                // createClient. The message is empty when the error has none.
                continuation.resumeWithException(
                    FHIRServiceException.CapabilityStatement(
                        error.localizedMessage ?: "",
                        error
                    )
                )
            }
        } }
    }

    // Picks the first server-mode rest component that advertises OAuth endpoints
    private fun getServerComponent(
        capabilityStatement: CapabilityStatement,
    ): CapabilityStatement.CapabilityStatementRestComponent {
        // A rest list for which invokeSafely yields null fails immediately, while an empty list
        // falls through to the "did not include server" error below.
        for (restComponent in invokeSafely { capabilityStatement.rest }
            ?: throw FHIRServiceException.CapabilityStatement(
                "Capability statement did not include Rest",
                null
            )) {
            // A component qualifies only if its mode is SERVER and findOAuthUris returns a pair,
            // so a server component without parseable OAuth extensions is skipped in favour of a
            // later one.
            if (invokeSafely { restComponent.mode } == CapabilityStatement.RestfulCapabilityMode.SERVER &&
                invokeSafely { restComponent.security }?.let { findOAuthUris(it) } != null
            ) {
                return restComponent
            }
        }
        throw FHIRServiceException.CapabilityStatement("Capability statement did not include server",
            null)
    }

    /**
     * Adds one credentialType parameter per entry, keeping input order and duplicates; an empty
     * list gives a Parameters with no parameters.
     */
    override fun buildIssueParameters(credentialType: List<String>): IBaseParameters {
        val parameters = Parameters()
        for (type in credentialType) {
            parameters.addParameter(
                Parameters.ParametersParameterComponent().apply {
                    name = "credentialType"
                    value = UriType(type)
                }
            )
        }
        return parameters
    }

    override fun untypedQuery(client: IGenericClient): IUntypedQuery<IBaseBundle> {
        return client.search()
    }

    override fun extractNextBundleUrl(bundle: IBaseBundle): String? {
        // Only an R4 Bundle is accepted, and the result is null when the bundle has no "next"
        // link.
        return ((bundle as? Bundle) ?: throw FHIRServiceException.UnsupportedResourceType("Invalid bundle type"))
            .getLink("next")?.url
    }

    override fun extractHealthCardJwsList(parameters: IBaseParameters): List<String> {
        if (parameters !is Parameters) {
            throw FHIRServiceException.UnsupportedResourceType("Invalid Parameters type")
        }
        // Keeps only verifiableCredential parameters with a primitive value and takes their
        // primitiveValue string. Other names, non-primitive values and null results are dropped,
        // and a parameter list that comes back null gives an empty list.
        return invokeSafely { parameters.parameter }?.mapNotNull { component ->
            if (invokeSafely { component.name } == "verifiableCredential") {
                invokeSafely {
                    if (component.hasValue() && component.value.isPrimitive) {
                        invokeSafely { component.value?.primitiveValue() }
                    } else null
                }
            } else null
        } ?: listOf()
    }

    override fun buildPatientCriterion(
        resourceType: String,
        patientId: String
    ): ICriterion<ReferenceClientParam> {
        // Only Observation has a patient filter, a patient reference search by id; every other
        // resource type throws.
        return when (resourceType) {
            "Observation" -> ReferenceClientParam("patient").hasId(patientId)
            else -> throw FHIRServiceException.UnsupportedResourceType("Unknown patient filter for resource type: $resourceType")
        }
    }

    suspend fun getOAuthURIs(
        dataSourceGateway: DataSourceGateway,
    ): DataSourceGatewayOAuthURIs {
        try {
            // The deviation manager's answer takes precedence, and the statement is fetched only
            // when the manager is absent or returns null.
            return conformanceDeviationManager?.resolveOAuthURIs(dataSourceGateway = dataSourceGateway) ?:
            getServerComponent(fetchCapabilityStatement(dataSourceGateway = dataSourceGateway))
                .let { serverComponent ->
                    invokeSafely { serverComponent.security }
                        ?: throw FHIRServiceException.CapabilityStatement(
                            "Capability statement did not include security",
                            null
                        )
                }
                .let { findOAuthUris(capabilityStatementRestSecurityComponent = it) }
                ?.let {
                    // The identifier comes from the gateway. Each URI is normalized separately, so
                    // the error message names which of the two was malformed.
                    DataSourceGatewayOAuthURIs(
                        providerIdentifier = dataSourceGateway.identifier,
                        authorizeUri = try {
                            normalizeUri(it.first)
                        } catch (error: Throwable) {
                            Timber.e(error)
                            throw FHIRServiceException.CapabilityStatement(
                                "Capability statement contains malformed authorization URI: ${it.first}",
                                error
                            )
                        },
                        tokenUri = try {
                            normalizeUri(it.second)
                        } catch (error: Throwable) {
                            Timber.e(error)
                            throw FHIRServiceException.CapabilityStatement(
                                "Capability statement contains malformed token URI: ${it.second}",
                                error
                            )
                        }
                    )
                } ?: throw FHIRServiceException.CapabilityStatement(
                "Capability statement did not properly formatted security including OAuthURI endpoints",
                null
            )
        } catch(error: Throwable) {
            // Every error from the block, including the ones already logged during normalization,
            // is logged here again and rethrown unchanged.
            Timber.e(error)
            throw error
        }
    }

    /**
     * Always fetches a fresh capability statement without consulting the deviation manager. It
     * also requires the same OAuth-bearing server component as getOAuthURIs, so a server lacking
     * OAuth URIs fails here too.
     */
    suspend fun getSupportedResources(
        dataSourceGateway: DataSourceGateway
    ): List<String> {
        val serverComponent = getServerComponent(fetchCapabilityStatement(dataSourceGateway = dataSourceGateway))
        // Entries whose type yields null are dropped, and only a missing resource list throws, so
        // an empty list is returned as is.
        return invokeSafely { serverComponent.resource }?.mapNotNull { component ->
            invokeSafely { component.type }
        } ?: throw FHIRServiceException.CapabilityStatement("Capability statement did not include resources", null)
    }
}
