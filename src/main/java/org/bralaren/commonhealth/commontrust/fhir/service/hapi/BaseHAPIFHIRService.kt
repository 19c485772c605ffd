/*
 * Reads patient data from a FHIR server through the HAPI generic client, with subclasses supplying
 * the version-specific pieces: next-link extraction, the patient search criterion, the untyped
 * query entry point and the health-card operation parameters. The public entry points fetch the
 * patient, page through search bundles, or invoke the health-card issue operation. Each request
 * builds a new client and a bearer header from a freshly obtained access token, executes, and maps
 * HAPI exceptions to FHIRServiceException types. A TokenNeedsRefresh marks the AuthStateHolder for
 * refresh and retries the same step, up to a counter capped by MATX_PAGE_FETCH_RETRIES, and page
 * fetches add a second, outer retry layer for other failures. The lateinit fields must be assigned
 * before any request is made.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import android.net.Uri
import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.parser.DataFormatException
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.gclient.IClientExecutable
import ca.uhn.fhir.rest.gclient.ICriterion
import ca.uhn.fhir.rest.gclient.IOperationUntypedWithInput
import ca.uhn.fhir.rest.gclient.IQuery
import ca.uhn.fhir.rest.gclient.IUntypedQuery
import ca.uhn.fhir.rest.gclient.TokenClientParam
import ca.uhn.fhir.rest.param.DateRangeParam
import ca.uhn.fhir.rest.server.exceptions.AuthenticationException
import ca.uhn.fhir.rest.server.exceptions.InvalidRequestException
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException
import ca.uhn.fhir.util.BundleUtil
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.http.HTTPService
import org.bralaren.commonhealth.commontrust.auth.AuthStateHolder
import org.bralaren.commonhealth.commontrust.connection.OKHTTPLoggingInterceptor
import org.bralaren.commonhealth.commontrust.fhir.context.FHIRContextFactory
import org.bralaren.commonhealth.commontrust.fhir.service.FHIRPageResponse
import org.bralaren.commonhealth.commontrust.fhir.service.FHIRService
import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException
import org.bralaren.commonhealth.commontrust.fhir.service.filter.FHIRResourceFilter
import org.bralaren.commonhealth.commontrust.fhir.util.invokeSafely
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway
import org.bralaren.commonhealth.commontrust.models.FHIRResource
import org.bralaren.commonhealth.commontrust.models.FilterParameters
import org.bralaren.commonhealth.commontrust.models.QueryParameters
import org.bralaren.commonhealth.commontrust.models.SMARTConfiguration
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber

/**
 * Implements FHIRService for one FHIR version at a time: subclasses implement the five abstract
 * hooks below, which the shared request, paging and retry logic calls.
 */
abstract class BaseHAPIFHIRService : FHIRService {

    /**
     * Yields the FhirContext per gateway for building clients and unpacking bundles; being
     * lateinit, any request made before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fhirContextFactory: FHIRContextFactory
    /**
     * Used only by fetchSMARTConfiguration, which reads the configuration document over plain HTTP
     * rather than through the FHIR client.
     */
    private lateinit var httpService: HTTPService
    /**
     * Dispatcher that bundle fetches switch to and that is handed to the token holder when an
     * access token is obtained.
     */
    protected lateinit var ioDispatcher: CoroutineDispatcher

    /**
     * When true, createClient registers the OkHttp logging interceptor on every new client.
     */
    private val loggingEnabled = false

    constructor(fhirContextFactory: FHIRContextFactory, httpService: HTTPService, ioDispatcher: CoroutineDispatcher) {
        this.fhirContextFactory = fhirContextFactory
        this.httpService = httpService
        this.ioDispatcher = ioDispatcher
    }

    /**
     * Returns the bundle's next-page link, or null on the last page; a null here is what ends the
     * paging loop in fetchResources.
     */
    abstract fun extractNextBundleUrl(bundle: IBaseBundle): String?
    abstract fun buildPatientCriterion(resourceType: String, patientId: String): ICriterion<*>
    /**
     * Supplies the version-specific search entry point that generateMainQuery and generateURLQuery
     * both start from.
     */
    abstract fun untypedQuery(client: IGenericClient): IUntypedQuery<*>
    /**
     * Builds the input Parameters for the health-card issue operation from the requested
     * credential types.
     */
    abstract fun buildIssueParameters(credentialType: List<String>): IBaseParameters
    /**
     * Pulls the JWS strings out of the operation response; each string becomes one
     * SMARTHealthCardVerifiableCredential.
     */
    abstract fun extractHealthCardJwsList(parameters: IBaseParameters) : List<String>

    override suspend fun fetchPatientResource(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
    ): FHIRResource {
        // Reads Patient/{patientId} taken from the auth state, so the patient returned is the one
        // tied to the token, with token-refresh retries from getResourceInternal.
        val resource = getResource(
            dataSourceGateway = dataSourceGateway,
            authStateHolder = authStateHolder,
            resourceIdentifier = authStateHolder.patientId!!,
            resourceTypeString = "Patient",
        )
        // Throws MalformedResource if the returned resource lacks an id or type or cannot be
        // encoded.
        return convertResourceToFHIRResource(resource)
    }

    override suspend fun fetchResources(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        queryParameters: QueryParameters,
        filterParameters: FilterParameters?,
    ): List<FHIRResource> {
        // A null lastPageResponse makes fetchPage run the search built from queryParameters
        // instead of following a link.
        var pageResponse = fetchPage(
            lastPageResponse = null,
            dataSourceGateway = dataSourceGateway,
            authStateHolder = authStateHolder,
            queryParameters = queryParameters,
        )
        // Every page stays in memory until the loop ends; nothing is converted or filtered before
        // the last page has arrived.
        val pageResponses = mutableListOf(pageResponse)
        // Follow the next-page links until the last page
        while (pageResponse.nextPageUrl != null) {
            // Passing the previous response makes fetchPage follow its nextPageUrl; a page that
            // still fails after retries throws and discards all pages already fetched.
            pageResponse = fetchPage(
                lastPageResponse = pageResponse,
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                queryParameters = queryParameters,
            )
            pageResponses.add(pageResponse)
        }
        // Pages are flattened in order, so server order is kept across pages; for example pages of
        // 3, 2 and 0 entries yield 5 resources before filtering.
        return pageResponses.flatMap { page ->
            val resources = page.resourcesWithTypes.map { convertResourceToFHIRResource(it.first) }
            if (filterParameters != null) {
                // Filtering runs client-side after the server query, with a new FHIRResourceFilter
                // per page; a null filterParameters keeps every resource.
                resources.filter(FHIRResourceFilter(filterParameters).filter)
            } else {
                resources
            }
        }
    }

    override suspend fun fetchHealthCards(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        credentialType: List<String>,
    ): List<SMARTHealthCardVerifiableCredential> {
        // Starts at retryCount 0, so the operation is attempted at most twice when the token needs
        // refreshing.
        val parameters = fetchHealthCardsInternal(
            dataSourceGateway = dataSourceGateway,
            authStateHolder = authStateHolder,
            credentialType = credentialType,
            retryCount = 0,
        )
        // An empty list from the extractor gives an empty result rather than an error.
        return extractHealthCardJwsList(parameters).map { SMARTHealthCardVerifiableCredential(it) }
    }

    /**
     * Fetches the bundle at [bundleUrl]
     */
    private suspend fun fetchBundleByUrl(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        bundleUrl: String,
    ): IBaseBundle = withContext(ioDispatcher) {
        try {
            // The URL is the server's own next link and is requested as given, adding only the
            // bearer header.
            return@withContext generateURLQuery(dataSourceGateway, authStateHolder, bundleUrl)
                .execute() as IBaseBundle
        } catch (error: Throwable) {
            Timber.e(error, "Exception while fetching $bundleUrl")
            // Authentication failures and a missing access token both become TokenNeedsRefresh,
            // which getNextPageInternal catches to mark the holder and retry.
            if (error is AuthenticationException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            if (error is AuthStateHolder.MissingAccessTokenException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            // Invalid-request and not-found both become RequestFailed carrying the HTTP status,
            // which fetchPage checks to decide whether a retry is worthwhile.
            if (error is InvalidRequestException) {
                throw FHIRServiceException.RequestFailed(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            if (error is ResourceNotFoundException) {
                throw FHIRServiceException.RequestFailed(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            // Anything unmapped, including FreshTokenMissing from getFreshAccessToken, propagates
            // unchanged.
            throw error
        }
    }

    /**
     * Fetches the first bundle matching [queryParameters]
     */
    private suspend fun fetchMainBundle(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        queryParameters: QueryParameters,
    ): IBaseBundle = withContext(ioDispatcher) {
        try {
            // The token is fetched inside the try, so a MissingAccessTokenException raised while
            // building the query is mapped like a request failure.
            val query = generateMainQuery(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                resourceTypeString = queryParameters.resourceTypeString
            )
            // Constraints are added to the same builder in place and must be in place before
            // execute.
            addQueryConstraints(
                query = query,
                authStateHolder = authStateHolder,
                queryParameters = queryParameters,
            )
             return@withContext query.execute() as IBaseBundle
        } catch (error: Throwable) {
            Timber.e(error, "Exception while fetching ${queryParameters.resourceTypeString}")
            if (error is AuthenticationException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            if (error is AuthStateHolder.MissingAccessTokenException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            // Same mapping as in fetchBundleByUrl, so the first page and later pages fail in the
            // same way.
            if (error is InvalidRequestException) {
                throw FHIRServiceException.RequestFailed(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            if (error is ResourceNotFoundException) {
                throw FHIRServiceException.RequestFailed(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            throw error
        }
    }

    /**
     * Wraps the inner token-refresh retry with an outer retry for other failures; with
     * MATX_PAGE_FETCH_RETRIES at 2, attempts run at retryCount 0, 1 and 2, so a failing page is
     * tried three times, and each attempt may itself make two token attempts.
     */
    private suspend fun fetchPage(
        lastPageResponse: FHIRPageResponse?,
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        queryParameters: QueryParameters,
        retryCount: Int = 0,
    ): FHIRPageResponse {
        try {
            // A missing next link means this is the first page, so the search is run; otherwise
            // the link is followed.
            val nextBundleUrl = lastPageResponse?.nextPageUrl
            return if (nextBundleUrl == null) {
                getInitialPage(
                    dataSourceGateway = dataSourceGateway,
                    authStateHolder = authStateHolder,
                    queryParameters = queryParameters,
                )
            } else {
                getNextPage(
                    dataSourceGateway = dataSourceGateway,
                    authStateHolder = authStateHolder,
                    nextBundleUrl = nextBundleUrl,
                )
            }
        } catch (error: FHIRServiceException.FreshTokenMissing) {
            // Rethrown at once, because repeating the request cannot produce a token.
            throw error
        } catch (error: FHIRServiceException.RequestFailed) {
            // Bad request and not found are not retried
            val statusCode = error.statusCode
            // Other status codes fall through to the limit check and are retried.
            if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw error
            }
            // At the limit the error propagates; retryCount 2 throws here instead of making a
            // fourth attempt.
            if (retryCount >= MATX_PAGE_FETCH_RETRIES) {
                throw error
            }
            return fetchPage(
                lastPageResponse = lastPageResponse,
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                queryParameters = queryParameters,
                retryCount = retryCount + 1,
            )
        } catch (error: Throwable) {
            // Every other failure, including UnknownError from exhausted token retries, is retried
            // in the same way up to the limit.
            if (retryCount >= MATX_PAGE_FETCH_RETRIES) {
                throw error
            }
            // The same lastPageResponse is passed so the retry targets the same page instead of
            // advancing.
            return fetchPage(
                lastPageResponse = lastPageResponse,
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                queryParameters = queryParameters,
                retryCount = retryCount + 1,
            )
        }
    }

    private suspend fun fetchHealthCardsInternal(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        credentialType: List<String>,
        retryCount: Int,
    ): IBaseParameters {
        // The limit is checked before each attempt: retryCount 0 and 1 call issueVCs, 2 throws
        // UnknownError, so a token refresh is retried at most once and other errors not at all.
        if (retryCount >= MATX_PAGE_FETCH_RETRIES) {
            throw FHIRServiceException.UnknownError("Unable to Health Cards")
        }
        try {
            return issueVCs(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                credentialType = credentialType,
            )
        } catch (error: FHIRServiceException.TokenNeedsRefresh) {
            // Marks the holder so the retried call's getFreshAccessToken can obtain a new token
            // instead of reusing the rejected one.
            authStateHolder.setNeedsTokenRefresh()
            return fetchHealthCardsInternal(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                credentialType = credentialType,
                retryCount = retryCount + 1,
            )
        }
    }

    /**
     * Has no retry of its own: a caller using it directly receives TokenNeedsRefresh and must
     * handle the refresh itself.
     */
    suspend fun issueVCs(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        credentialType: List<String>,
    ): IBaseParameters {
        try {
            return generateIssueVCs(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                credentialType = credentialType
            ).execute()
        } catch (error: Throwable) {
            if (error is AuthenticationException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            if (error is AuthStateHolder.MissingAccessTokenException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            if (error is InvalidRequestException) {
                throw FHIRServiceException.RequestFailed(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            if (error is ResourceNotFoundException) {
                // Unlike the bundle fetches, not-found becomes NotFound; fetchHealthCardsInternal
                // catches only TokenNeedsRefresh, so this reaches the caller of fetchHealthCards
                // directly.
                throw FHIRServiceException.NotFound(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            throw error
        }
    }

    /**
     * Performs one read with the same exception mapping as issueVCs; getResourceInternal supplies
     * the token-refresh retry.
     */
    private suspend fun fetchResource(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        resourceIdentifier: String,
        resourceTypeString: String,
    ): IBaseResource {
        try {
            return generateRead(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                resourceIdentifier = resourceIdentifier,
                resourceTypeString = resourceTypeString
            ).execute() as IBaseResource
        } catch (error: Throwable) {
            if (error is AuthenticationException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            if (error is AuthStateHolder.MissingAccessTokenException) {
                throw FHIRServiceException.TokenNeedsRefresh(error.localizedMessage)
            }
            if (error is InvalidRequestException) {
                throw FHIRServiceException.RequestFailed(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            if (error is ResourceNotFoundException) {
                // Not-found becomes NotFound, letting callers of fetchPatientResource tell a
                // missing patient apart from other request failures.
                throw FHIRServiceException.NotFound(
                    error.statusCode,
                    error.localizedMessage,
                )
            }
            throw error
        }
    }

    internal suspend fun fetchSMARTConfiguration(
        dataSourceGateway: DataSourceGateway,
        retryCount: Int = 0
    ): SMARTConfiguration {
        // The well-known path is appended to baseUri as text, so a baseUri of X gives
        // X/.well-known/smart-configuration.
        val configUrl = "${dataSourceGateway.baseUri}/.well-known/smart-configuration"
        try {
            // No access token is sent; the parse lambda runs on the response body, so a parse
            // failure is retried like a network failure.
            return httpService.getString(configUrl) { ParseSMARTConfigurationFunction(it) }
        } catch (error: Throwable) {
            // Attempts run at retryCount 0, 1 and 2; the third failure is wrapped with the URL and
            // the last cause.
            return if (retryCount < 2) {
                fetchSMARTConfiguration(dataSourceGateway, retryCount + 1)
            } else {
                throw FHIRServiceException.CannotFetchSMARTConfiguration(
                    "Cannot fetch SMART Configuration at $configUrl",
                    error,
                )
            }
        }
    }

    /**
     * Returns the health-card operation ready to execute; issueVCs runs it and maps its failures.
     */
    private suspend fun generateIssueVCs(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        credentialType: List<String>,
    ): IOperationUntypedWithInput<IBaseParameters> {
        // The token is obtained before the client is built; a FreshTokenMissing thrown here passes
        // through issueVCs unmapped.
        val accessToken = getFreshAccessToken(
            authStateHolder = authStateHolder,
            dataSourceGateway = dataSourceGateway,
            ioDispatcher = ioDispatcher,
        )
        val client = createClient(dataSourceGateway = dataSourceGateway)
        val parameters = buildIssueParameters(credentialType)
        // Invokes the operation on the patient instance from the auth state; the dollar sign is
        // escaped so Kotlin does not read it as a string template.
        return client
            .operation()
            .onInstance("Patient/${authStateHolder.patientId}")
            .named("\$health-cards-issue")
            .withParameters(parameters)
            .withAdditionalHeader(GATEWAY_HTTP_HEADER__AUTHZ, "Bearer $accessToken")
    }

    /**
     * Returns an unexecuted search for the resource type; addQueryConstraints adds patient, code,
     * category and date constraints before execution.
     */
    private suspend fun generateMainQuery(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        resourceTypeString: String,
    ): IQuery<*> {
        val accessToken = getFreshAccessToken(
            authStateHolder = authStateHolder,
            dataSourceGateway = dataSourceGateway,
            ioDispatcher = ioDispatcher,
        )
        // A new client is created for every request rather than shared.
        return untypedQuery(createClient(dataSourceGateway = dataSourceGateway))
            .forResource(resourceTypeString)
            .withAdditionalHeader(GATEWAY_HTTP_HEADER__AUTHZ, "Bearer $accessToken")
    }

    /**
     * Returns an unexecuted read of one resource by type and id, carrying the bearer header.
     */
    private suspend fun generateRead(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        resourceIdentifier: String,
        resourceTypeString: String,
    ): IClientExecutable<*, *> {
        val accessToken = getFreshAccessToken(
            authStateHolder = authStateHolder,
            dataSourceGateway = dataSourceGateway,
            ioDispatcher = ioDispatcher,
        )
        return createClient(dataSourceGateway = dataSourceGateway)
            .read()
            .resource(resourceTypeString)
            .withId(resourceIdentifier)
            .withAdditionalHeader(GATEWAY_HTTP_HEADER__AUTHZ, "Bearer $accessToken")
    }

    /**
     * Returns an unexecuted query for a full bundle URL, used to follow next-page links.
     */
    private suspend fun generateURLQuery(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        bundleUrl: String,
    ): IQuery<*> {
        val accessToken = getFreshAccessToken(
            authStateHolder = authStateHolder,
            dataSourceGateway = dataSourceGateway,
            ioDispatcher = ioDispatcher,
        )
        return untypedQuery(createClient(dataSourceGateway = dataSourceGateway))
            .byUrl(bundleUrl)
            .withAdditionalHeader(GATEWAY_HTTP_HEADER__AUTHZ, "Bearer $accessToken")
    }

    /**
     * Starts the token-refresh retry for the first page at zero.
     */
    private suspend fun getInitialPage(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        queryParameters: QueryParameters,
    ): FHIRPageResponse = getInitialPageInternal(
        dataSourceGateway = dataSourceGateway,
        authStateHolder = authStateHolder,
        queryParameters = queryParameters,
        retryCount = 0,
    )

    private suspend fun getInitialPageInternal(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        queryParameters: QueryParameters,
        retryCount: Int,
    ): FHIRPageResponse {
        // Same two-attempt limit: the third call throws UnknownError, which fetchPage then treats
        // as a generic failure and retries.
        if (retryCount >= MATX_PAGE_FETCH_RETRIES) {
            throw FHIRServiceException.UnknownError("Unable to fetch main bundle")
        }
        try {
            val bundle = fetchMainBundle(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                queryParameters = queryParameters,
            )
            // Converts the bundle into its next link and its wrapped resources.
            return bundle.toPageResponse(dataSourceGateway)
        } catch (error: FHIRServiceException.TokenNeedsRefresh) {
            authStateHolder.setNeedsTokenRefresh()
            return getInitialPageInternal(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                queryParameters = queryParameters,
                retryCount = retryCount + 1,
            )
        }
    }

    /**
     * Starts the token-refresh retry for a linked page at zero.
     */
    private suspend fun getNextPage(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        nextBundleUrl: String,
    ): FHIRPageResponse = getNextPageInternal(
        dataSourceGateway = dataSourceGateway,
        authStateHolder = authStateHolder,
        nextBundleUrl = nextBundleUrl,
        retryCount = 0,
    )

    private suspend fun getNextPageInternal(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        nextBundleUrl: String,
        retryCount: Int,
    ): FHIRPageResponse {
        // Same two-attempt limit as the initial page, checked before each attempt.
        if (retryCount >= MATX_PAGE_FETCH_RETRIES) {
            throw FHIRServiceException.UnknownError("Unable to fetch next bundle")
        }
        try {
            val bundle = fetchBundleByUrl(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                bundleUrl = nextBundleUrl,
            )
            return bundle.toPageResponse(dataSourceGateway)
        } catch (error: FHIRServiceException.TokenNeedsRefresh) {
            // Marks the holder so the retried fetch obtains a new token for the same link.
            authStateHolder.setNeedsTokenRefresh()
            return getNextPageInternal(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                nextBundleUrl = nextBundleUrl,
                retryCount = retryCount + 1,
            )
        }
    }

    /**
     * Starts the token-refresh retry for a single read at zero.
     */
    private suspend fun getResource(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        resourceIdentifier: String,
        resourceTypeString: String
    ): IBaseResource = getResourceInternal(
        dataSourceGateway = dataSourceGateway,
        authStateHolder = authStateHolder,
        resourceIdentifier = resourceIdentifier,
        resourceTypeString = resourceTypeString,
        retryCount = 0,
    )

    private suspend fun getResourceInternal(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        resourceIdentifier: String,
        resourceTypeString: String,
        retryCount: Int
    ): IBaseResource {
        // Two attempts at most: the third call throws UnknownError before reading.
        if (retryCount >= MATX_PAGE_FETCH_RETRIES) {
            throw FHIRServiceException.UnknownError("Unable to fetch main bundle")
        }
        try {
            return fetchResource(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                resourceIdentifier = resourceIdentifier,
                resourceTypeString = resourceTypeString
            )
        } catch (error: FHIRServiceException.TokenNeedsRefresh) {
            // Marks the holder so the retried read obtains a new token.
            authStateHolder.setNeedsTokenRefresh()
            return getResourceInternal(
                dataSourceGateway = dataSourceGateway,
                authStateHolder = authStateHolder,
                resourceIdentifier = resourceIdentifier,
                resourceTypeString = resourceTypeString,
                retryCount = retryCount + 1,
            )
        }
    }

    /**
     * The next link is extracted before the entries are unpacked, and the gateway's context names
     * each resource type.
     */
    private fun IBaseBundle.toPageResponse(dataSourceGateway: DataSourceGateway): FHIRPageResponse {
        val nextBundleUrl = extractNextBundleUrl(this)
        val fhirContext = fhirContextFactory.getOrCreateContext(dataSourceGateway)
        return FHIRPageResponse(
            nextPageUrl = nextBundleUrl,
            resourcesWithTypes = wrapBundleResources(fhirContext, this),
        )
    }

    /**
     * Adds the constraints from queryParameters onto the search builder; each constraint is added
     * only when its parameter is set, so with none set the search is for the bare resource type.
     */
    private fun addQueryConstraints(
        query: IQuery<*>,
        authStateHolder: AuthStateHolder,
        queryParameters: QueryParameters,
    ) {
        // Only add a patient criterion if the query's `includePatientId` is true
        if (queryParameters.includePatientId) {
            // A Patient search is narrowed by its own _id; every other type gets the subclass's
            // patient criterion.
            if (queryParameters.resourceTypeString == "Patient") {
                query.where(TokenClientParam("_id").exactly().code(authStateHolder.patientId))
            }
            else {
                query.where(
                    buildPatientCriterion(
                        queryParameters.resourceTypeString,
                        authStateHolder.patientId!!
                    )
                )
            }
        }
        // Several codes in one token parameter are matched as alternatives, so codes A and B match
        // resources carrying either one.
        queryParameters.codeParams?.let {
            query.where(
                TokenClientParam(it.searchParameter).exactly().codes(it.codes),
            )
        }
        queryParameters.categoryParam?.let {
            query.where(
                TokenClientParam(it.searchParameter).exactly().code(it.category),
            )
        }
        queryParameters.lastUpdated?.let {
            // Sets only a lower bound, so it selects resources updated at or after the given time,
            // with no upper limit.
            query.lastUpdated(DateRangeParam(it, null))
        }
    }

    /**
     * Pairs each resource in the bundle with its type name; an empty bundle gives an empty list.
     */
    fun wrapBundleResources(fhirContext: FhirContext, bundle: IBaseBundle): List<Pair<IBaseResource, String>> {
        return BundleUtil.toListOfResources(fhirContext, bundle).map {
            Pair(it, fhirContext.getResourceType(it))
        }
    }

    private fun convertResourceToFHIRResource(resource: IBaseResource): FHIRResource {
        // Uses HAPI's cached context for the resource's own FHIR version rather than the gateway
        // context, so encoding matches the resource's structure version.
        val fhirContext = FhirContext.forCached(resource.structureFhirVersionEnum)
        // If invokeSafely yields null for the id or the type, the resource is rejected as
        // MalformedResource before any encoding.
        val resourceId = invokeSafely { resource.idElement.idPart }
            ?: throw FHIRServiceException.MalformedResource("Resource ID missing")
        val resourceTypeString = invokeSafely { fhirContext.getResourceType(resource) }
            ?: throw FHIRServiceException.MalformedResource("Resource type missing")
        // Only DataFormatException from encoding is mapped; other exceptions propagate as they
        // are.
        try {
            return FHIRResource(
                resourceId = resourceId,
                resourceType = resourceTypeString,
                fhirVersion = fhirContext.version.version.fhirVersionString,
                json = fhirContext.newJsonParser().encodeResourceToString(resource)
            )
        } catch (error: DataFormatException) {
            throw FHIRServiceException.MalformedResource("Resource is malformed")
        }
    }

    /**
     * Builds a new client from the gateway's context; a non-null baseURIOverride replaces the
     * gateway's base URI.
     */
    protected fun createClient(
        dataSourceGateway: DataSourceGateway,
        baseURIOverride: String? = null,
    ): IGenericClient {
        val fhirContext = fhirContextFactory.getOrCreateContext(dataSourceGateway)
        val client = fhirContext.newRestfulGenericClient(baseURIOverride ?: dataSourceGateway.baseUri)
        if (loggingEnabled) {
            client.interceptorService.registerInterceptor(OKHTTPLoggingInterceptor(true))
        }
        return client
    }

    protected fun normalizeUri(uriString: String): Uri {
        return Uri.parse(uriString).let {
            val newUri = it.buildUpon()
            newUri.scheme(it.scheme?.lowercase())
            newUri.build()
        }
    }

    companion object {
        private const val GATEWAY_HTTP_HEADER__AUTHZ = "Authorization"
        /**
         * Shared by every retry loop here with different effect: the inner token loops allow two
         * attempts, fetchPage allows three.
         */
        private const val MATX_PAGE_FETCH_RETRIES = 2

        /**
         * Called by every request builder, so each request obtains its token just before the
         * request is built; failures that do not match the checks below propagate unchanged.
         */
        suspend fun getFreshAccessToken(
            authStateHolder: AuthStateHolder,
            dataSourceGateway: DataSourceGateway,
            ioDispatcher: CoroutineDispatcher,
        ): String {
            val accessToken = try {
                authStateHolder.freshAccessTokenForRequest(
                    dataSourceGateway = dataSourceGateway, ioDispatcher = ioDispatcher
                )
            } catch (error: Throwable) {
                // Other errors of this class, and all other Throwables, are rethrown as they are;
                // FreshTokenMissing carries error.m when it is non-null and the fixed message
                // otherwise.
                if (error is net.openid.appauth.AuthorizationException) {
                    // Error types 2 and 1 are reported as a missing fresh token
                    if (error.type == 2 || error.type == 1) {
                        val msg = "Fetching access token failed"
                        Timber.w(error, msg)
                        throw FHIRServiceException.FreshTokenMissing(error.errorDescription ?: msg)
                    }
                    Timber.w(error, "Fetching access token failed")
                }
                throw error
            }

            return accessToken
        }
    }
}
