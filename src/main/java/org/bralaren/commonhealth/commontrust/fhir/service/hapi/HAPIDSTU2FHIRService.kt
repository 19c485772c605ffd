/*
 * Talks to a FHIR DSTU2 server through HAPI types, filling in the version-specific hooks of
 * BaseHAPIFHIRService. getOAuthURIs and getSupportedResources both fetch the server's Conformance
 * statement, then use getServer to choose a rest component. getServer accepts only a SERVER-mode
 * component whose security section carries an OAuth URIs extension. findOAuthUris and
 * parseOAuthUris pull the authorize and token URIs out of that extension. The other overrides
 * build and read DSTU2 Parameters and Bundle resources, and reject other model types with
 * UnsupportedResourceType.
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
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.hl7.fhir.dstu2.model.Bundle
import org.hl7.fhir.dstu2.model.Conformance
import org.hl7.fhir.dstu2.model.Extension
import org.hl7.fhir.dstu2.model.Parameters
import org.hl7.fhir.dstu2.model.UriType
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.bralaren.commonhealth.commontrust.fhir.DataSourceGatewayOAuthURIs
import org.bralaren.commonhealth.commontrust.fhir.conformancedeviation.ConformanceDeviationManager
import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException
import org.bralaren.commonhealth.commontrust.fhir.util.invokeSafely
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway
import timber.log.Timber

class HAPIDSTU2FHIRService(
    fhirContextFactory: FHIRContextFactory,
    httpService: HTTPService,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    conformanceDeviationManager: ConformanceDeviationManager? = null,
) : BaseHAPIFHIRService(fhirContextFactory, httpService, ioDispatcher) {

    /**
     * Private and only initialised to null in this class, so getOAuthURIs goes on to the
     * conformance fetch unless it gets set.
     */
    private var conformanceDeviationManager: ConformanceDeviationManager? = conformanceDeviationManager

    /**
     * An extension with the right URL but a missing URI parses to null and is dropped, so a later
     * well-formed one can still be returned.
     */
    private fun findOAuthUris(component: Conformance.ConformanceRestSecurityComponent): Pair<String, String>? {
        val oauthEndpointsList = component.extension.mapNotNull { extension ->
            if (extension.url == "http://fhir-registry.smarthealthit.org/StructureDefinition/oauth-uris") {
                parseOAuthUris(extension)
            } else {
                null
            }
        }
        return oauthEndpointsList.firstOrNull()
    }

    // Returns the (authorize, token) URI pair, or null if either is missing
    private fun parseOAuthUris(oauthURIExtension: Extension): Pair<String, String>? {
        var oauthAuthorizeUri: String? = null
        var oauthTokenUri: String? = null

        // Only the first authorize sub-extension counts: if its value is not a UriType, the URI
        // stays null even when a later one is valid, and the whole pair becomes null.
        oauthURIExtension.extension.firstOrNull { it.url == "authorize" }?.also {
            oauthAuthorizeUri = (it.value as? UriType)?.value
        }

        oauthURIExtension.extension.firstOrNull { it.url == "token" }?.also {
            oauthTokenUri = (it.value as? UriType)?.value
        }

        return if (oauthAuthorizeUri == null || oauthTokenUri == null) {
            null
        } else {
            Pair(oauthAuthorizeUri!!, oauthTokenUri!!)
        }
    }

    /**
     * The blocking HAPI call runs inside suspendCoroutine on the IO dispatcher, so the calling
     * thread does not do the network work. Any failure is rewrapped as a Conformance exception, with an empty message
     * when the cause has none.
     */
    private suspend fun fetchConformance(dataSourceGateway: DataSourceGateway) = withContext(ioDispatcher) { suspendCoroutine<Conformance> {
        val client = createClient(dataSourceGateway)
        try {
            val conformance = client.capabilities().ofType(Conformance::class.java).execute()
            it.resume(conformance)
        } catch (throwable: Throwable) {
            it.resumeWithException(
                FHIRServiceException.Conformance(
                    throwable.localizedMessage ?: "",
                    throwable
                )
            )
        }
    } }


    private fun getServer(conformance: Conformance): Conformance.ConformanceRestComponent {
        val conformanceRestComponents = invokeSafely { conformance.rest }
            ?: throw FHIRServiceException.Conformance("Conformance did not include Rest", null)
        // Entries with no mode, another mode or no usable OAuth security are skipped; if none
        // qualify, the call throws.
        return conformanceRestComponents.firstOrNull {
            val mode = invokeSafely { it.mode } ?: return@firstOrNull false
            if (mode != Conformance.RestfulConformanceMode.SERVER) {
                return@firstOrNull false
            }
            val oauthUris = invokeSafely { it.security }?.let { security -> findOAuthUris(security) }
            oauthUris != null
        } ?: throw FHIRServiceException.Conformance("Conformance did not include server", null)
    }


    /**
     * Adds one credentialType parameter per URI and repeats the name, so ["a","b"] gives two
     * entries in that order, and an empty list gives an empty Parameters.
     */
    override fun buildIssueParameters(credentialType: List<String>): IBaseParameters =
        Parameters().apply {
            credentialType.forEach { credentialTypeUri ->
                addParameter(
                    Parameters.ParametersParameterComponent().apply {
                        setName("credentialType")
                        setValue(UriType(credentialTypeUri))
                    }
                )
            }
        }

    override fun untypedQuery(client: IGenericClient): IUntypedQuery<IBaseBundle> =
        client.search<Bundle>() as IUntypedQuery<IBaseBundle>

    override fun extractNextBundleUrl(bundle: IBaseBundle): String? =
        if (bundle is Bundle) {
            // A null result means the bundle has no next link, which marks the last page.
            bundle.getLink("next")?.url
        } else {
            throw FHIRServiceException.UnsupportedResourceType("Invalid bundle type")
        }

    override fun extractHealthCardJwsList(parameters: IBaseParameters): List<String> =
        if (parameters is Parameters) {
            invokeSafely { parameters.parameter }?.mapNotNull {
                // For example, a parameter list holding one verifiableCredential with a string
                // value, one with a complex value and one with another name yields a single
                // string.
                if (invokeSafely { it.name } != "verifiableCredential") return@mapNotNull null

                invokeSafely {
                    when {
                        // Missing and non-primitive values map to null and are dropped by
                        // mapNotNull.
                        !it.hasValue() -> null
                        !it.value.isPrimitive -> null
                        else -> {
                            invokeSafely { it.value?.primitiveValue() }
                        }
                    }
                }
            } ?: emptyList()
        } else {
            throw FHIRServiceException.UnsupportedResourceType("Invalid Parameters type")
        }

    override fun buildPatientCriterion(
        resourceType: String,
        patientId: String
    ): ICriterion<*> = when (resourceType) {
        "Observation" ->
            ReferenceClientParam("patient").hasId(patientId)
        else -> throw FHIRServiceException.UnsupportedResourceType(
            "Unknown patient filter for resource type: $resourceType"
        )
    }

    suspend fun getOAuthURIs(dataSourceGateway: DataSourceGateway): DataSourceGatewayOAuthURIs {
        // Resolve oauth uris from known deviations
        conformanceDeviationManager?.resolveOAuthURIs(dataSourceGateway)?.also {
            return it
        }

        try {
            val rawConformance = fetchConformance(dataSourceGateway)

            val serverComponent = getServer(rawConformance)

            val security = invokeSafely { serverComponent.security } ?: throw FHIRServiceException.Conformance(
                "Conformance statement did not include security",
                null
            )

            val oauthUris = findOAuthUris(security) ?: throw FHIRServiceException.Conformance(
                "Conformance did not properly formatted security " +
                        "including OAuthURI endpoints",
                null
            )

            // Each URI is normalised separately, so the thrown message names which of the two was
            // malformed and includes its raw text.
            val authorizeUri = try {
                normalizeUri(oauthUris.first)
            } catch (throwable: Throwable) {
                Timber.e(throwable)
                throw FHIRServiceException.Conformance(
                    "Conformance contains malformed authorization URI: ${oauthUris.first}",
                    throwable
                )
            }
            val tokenUri = try {
                normalizeUri(oauthUris.second)
            } catch (throwable: Throwable) {
                Timber.e(throwable)
                throw FHIRServiceException.Conformance(
                    "Conformance contains malformed token URI: ${oauthUris.second}",
                    throwable
                )
            }

            return DataSourceGatewayOAuthURIs(
                dataSourceGateway.identifier,
                authorizeUri,
                tokenUri
            )
        } catch (throwable: Throwable) {
            Timber.e(throwable)
            throw throwable
        }
    }

    suspend fun getSupportedResources(
        dataSourceGateway: DataSourceGateway
    ): List<String> {
        val conformance = fetchConformance(dataSourceGateway)
        // Because getServer is used here, a server whose conformance lacks OAuth URIs throws even
        // though only the resource list is read.
        val rest = getServer(conformance)
        val resourceList = invokeSafely { rest.resource }
            ?: throw FHIRServiceException.Conformance("Conformance did not include resources", null)
        // Resources whose type comes back null from invokeSafely are left out instead of failing
        // the whole list.
        return resourceList.mapNotNull {
            invokeSafely { it.type }
        }
    }
}
