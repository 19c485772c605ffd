/*
 * Fetches FHIR data for one data provider through the query provider that queryProviderFactory
 * picks for it, running network work on ioDispatcher and turning HAPI FHIR client exceptions into
 * FHIRFetchException types. Page requests go from fetchPage or fetchPageSince to
 * getNextPageInternal or getInitialPageInternal, then to fetchBundleByUrl or fetchMainBundle, and
 * end in processBundle. processBundle takes the resources of the requested type, resolves their
 * references concurrently, and adds related resources. A TokenNeedsRefresh failure makes the
 * caller mark the shared authState with setNeedsTokenRefresh and try again, with at most two
 * attempts per request.
 */
package org.bralaren.android.phr.data.fhir.fetch

import timber.log.Timber
import ca.uhn.fhir.rest.server.exceptions.AuthenticationException
import ca.uhn.fhir.rest.server.exceptions.InvalidRequestException
import ca.uhn.fhir.rest.server.exceptions.ResourceNotFoundException

import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

import net.openid.appauth.AuthorizationService

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProviderFactory
import org.bralaren.android.phr.data.fhir.fetch.query.util.FhirTokenUtil
import org.bralaren.android.phr.data.fhir.util.isEnteredInError
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest

/**
 * ioDispatcher defaults to Dispatchers.IO and is used by the withContext blocks, the async
 * reference lookups and the token lookup in fetchIdentifiers, so injecting another dispatcher
 * moves all of that work.
 */
internal class DefaultFHIRFetchDataSource(
    private val fhirContextFactory: FHIRContextFactory,
    private val queryProviderFactory: HAPIFHIRQueryProviderFactory,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : FHIRFetchDataSource {

    /**
     * Builds a credential operation from the health-card request, holder and optional serverBase,
     * and runs it on ioDispatcher. There is no retry here, so a TokenNeedsRefresh reaches the
     * caller directly.
     */
    override suspend fun fetchSearchParameters(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        healthCardsRequest: HealthCardsRequest,
        healthCardsHolder: HealthCardsHolder,
        serverBase: String?
    ): IBaseParameters = withContext(ioDispatcher) {
        try {
            queryProviderFactory
                .findQueryProvider(dataProvider)
                .createCredentialOperation(
                    dataProvider,
                    authService,
                    authState,
                    healthCardsRequest,
                    healthCardsHolder,
                    serverBase
                ).execute()
        } catch (t: Throwable) {
            // Maps AuthenticationException and MissingAccessTokenException to TokenNeedsRefresh,
            // and InvalidRequestException and ResourceNotFoundException to RequestFailed with the
            // HTTP status code. Any other Throwable is rethrown unchanged. The same mapping is
            // repeated in every fetch method below, and the retry loops depend on
            // TokenNeedsRefresh being the only retried type, so keep the copies in step.
            throw when (t) {
                is AuthenticationException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is AuthStateHolder.MissingAccessTokenException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is InvalidRequestException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                is ResourceNotFoundException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                else -> t
            }
        }
    }

    /**
     * Same flow as fetchSearchParameters but with the provider's metadata operation, which needs
     * no health-card arguments. It also has no retry.
     */
    override suspend fun fetchParameters(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
    ): IBaseParameters = withContext(ioDispatcher) {
        try {
            queryProviderFactory
                .findQueryProvider(dataProvider)
                .createMetadataOperation(
                    dataProvider,
                    authService,
                    authState,
                ).execute()
        } catch (t: Throwable) {
            throw when (t) {
                is AuthenticationException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is AuthStateHolder.MissingAccessTokenException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is InvalidRequestException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                is ResourceNotFoundException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                else -> t
            }
        }
    }

    /**
     * Reads the Patient resource for authState.patientId through getResourceByType. A token
     * failure is retried once, and if the second attempt also needs a refresh the result is null
     * rather than an exception.
     */
    override suspend fun fetchPatientResource(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder
    ): IBaseResource? = getResourceByType(dataProvider, authService, authState, authState.patientId, FHIRRecordType.Patient)

    /**
     * Starts at retry count 0 with a bundle URL, such as the nextPageUrl returned in an earlier
     * FHIRPageResponse.
     */
    override suspend fun fetchPage(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        bundleUrl: String
    ): FHIRPageResponse = getNextPageInternal(
        fhirRecordType,
        dataProvider,
        authService,
        authState,
        bundleUrl,
        0
    )

    override suspend fun fetchIdentifiers(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder
    ): Pair<String, String> {
        // The token comes back on ioDispatcher using the same authState and authService as the
        // fetch calls.
        val authToken = FhirTokenUtil.getFreshAccessToken(
            authState,
            authService,
            dataProvider,
            ioDispatcher

        )

        // Returned as a header name and value pair, for example Authorization and "Bearer abc" for
        // the token abc.
        return Pair("Authorization", "Bearer $authToken")
    }

    /**
     * Starts the first page for a record type with retry count 0. The since date goes unchanged
     * into the provider's search query.
     */
    override suspend fun fetchPageSince(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        since: Date
    ): FHIRPageResponse = getInitialPageInternal(
        fhirRecordType,
        dataProvider,
        authService,
        authState,
        since,
        0
    )

    // Fetches a bundle from the given bundle URL
    internal suspend fun fetchBundleByUrl(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        bundleUrl: String
    ): IBaseBundle = withContext(ioDispatcher) {
        // The URL goes to the provider's createPatientQuery, so any filtering of a next-page link
        // comes from that URL.
        try {
            queryProviderFactory
                .findQueryProvider(dataProvider)
                .createPatientQuery(
                    dataProvider,
                    authService,
                    authState,
                    bundleUrl,
                ).execute()
        } catch (t: Throwable) {
            throw when (t) {
                is AuthenticationException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is AuthStateHolder.MissingAccessTokenException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is InvalidRequestException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                is ResourceNotFoundException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                else -> t
            }
        }
    }

    // Fetches the main patient bundle of a given type
    internal suspend fun fetchMainBundle(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        fhirRecordType: FHIRRecordType,
        since: Date
    ): IBaseBundle {
        // Unlike the other fetches, this one logs the raw exception before mapping it, so the log
        // also shows authentication failures that are later retried.
        return withContext(ioDispatcher) {
            try {
                // Fetches a patient bundle for a given patient and resource type. This should only return a Bundle.
                queryProviderFactory
                    .findQueryProvider(dataProvider)
                    .createSearchQuery(
                        dataProvider,
                        authService,
                        authState,
                        fhirRecordType,
                        since,
                    ).execute()
            } catch (t: Throwable) {
                // Logged with the record type so a failed search can be traced to its type.
                Timber.e(t, "Exception while fetching $fhirRecordType")
                throw when (t) {
                    is AuthenticationException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                    is AuthStateHolder.MissingAccessTokenException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                    is InvalidRequestException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                    is ResourceNotFoundException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                    else -> t
                }
            }
        }
    }

    // Fetches a resource via its ID and returns the results
    internal suspend fun fetchResourceById(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        type: String,
        id: String
    ): IBaseResource {
        // There is no withContext here, so the read runs on the caller's dispatcher.
        // getReferencedResources already starts it inside async on ioDispatcher.
        try {
            return queryProviderFactory
                .findQueryProvider(dataProvider)
                .createReadRequest(
                    dataProvider,
                    authService,
                    authState,
                    type,
                    id,
                ).execute()
        } catch (t: Throwable) {
            throw when (t) {
                is AuthenticationException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is AuthStateHolder.MissingAccessTokenException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is InvalidRequestException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                is ResourceNotFoundException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                else -> t
            }
        }
    }

    // Fetches a patient-owned resource based on type
    internal suspend fun fetchResourceByType(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        patientId: String,
        type: FHIRRecordType
    ): IBaseResource {
        // A typed read keyed by patient id and record type rather than by resource id. Like
        // fetchResourceById, it does not switch dispatcher.
        try {
            return queryProviderFactory
                .findQueryProvider(dataProvider)
                .createTypedReadRequest(
                    dataProvider,
                    authService,
                    authState,
                    patientId,
                    type,
                ).execute()
        } catch (t: Throwable) {
            throw when (t) {
                is AuthenticationException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is AuthStateHolder.MissingAccessTokenException -> FHIRFetchException.TokenNeedsRefresh(t.localizedMessage)
                is InvalidRequestException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                is ResourceNotFoundException -> FHIRFetchException.RequestFailed(t.statusCode, t.localizedMessage)
                else -> t
            }
        }
    }

    // Queries out all related resources for each held resource, skipping those entered in error.
    // This is defined by each QueryProvider
    private fun queryRelatedResources(
        dataProvider: DataProvider,
        list: List<Pair<IBaseResource, FHIRRecordType>>
    ): List<Pair<IBaseResource, FHIRRecordType>> {
        // Looked up once and reused for every resource in the list.
        val queryProvider = queryProviderFactory
            .findQueryProvider(dataProvider)

        // The record type paired with each input is ignored. Only the resource itself is expanded,
        // and the provider supplies the types of the results.
        return list.flatMap { (resource, _) ->
            if (resource.isEnteredInError()) {
                // A resource entered in error adds nothing. For example, three inputs with one
                // such resource are expanded from only the other two.
                listOf()
            } else {
                // This runs synchronously, because queryRelatedResources is not a suspend
                // function.
                queryProvider.pairResourcesWithTypes(resource)
            }
        }
    }

    // This fetches the initial page of a given type and follows all internal references to gather a linked network of resources
    // Also handles checking and refreshing of the access token
    internal suspend fun getInitialPageInternal(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        since: Date,
        retryCount: Int
    ): FHIRPageResponse {
        // With a start value of 0, the first token failure retries with 1 and a second one reaches
        // 2 and throws UnknownError. So the main bundle is fetched at most twice.
        if (retryCount >= 2) {
            throw FHIRFetchException.UnknownError("Unable to fetch main bundle")
        }

        try {
            // Runs the search on ioDispatcher. The resulting bundle goes straight into
            // processBundle, which may start more network lookups.
            val bundle = fetchMainBundle(dataProvider, authService, authState, fhirRecordType, since)

            // We will only attempt to refresh if the token needs a refresh. Otherwise, we're fine.
            return processBundle(bundle, fhirRecordType, dataProvider, authService, authState)

        } catch (t: Throwable) {
            // Any failure other than TokenNeedsRefresh, including RequestFailed, is rethrown at
            // once with no retry. The try also covers processBundle, so a TokenNeedsRefresh that
            // escapes it causes the whole bundle to be fetched again.
            if (t !is FHIRFetchException.TokenNeedsRefresh) {
                throw t
            } else {
                // The flag is set on the shared authState before the repeat, so the next attempt
                // runs with it marked.
                authState.setNeedsTokenRefresh()
                // The repeat is recursive with the same since date. It is bounded by the
                // retryCount guard above.
                return getInitialPageInternal(
                    fhirRecordType,
                    dataProvider,
                    authService,
                    authState,
                    since,
                    retryCount + 1
                )
            }
        }
    }

    // This fetches the next page of a patient-related bundle, which is defined by the provided bundle URL
    // Also handles checking and refreshing the access token
    internal suspend fun getNextPageInternal(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        bundleUrl: String,
        retryCount: Int
    ): FHIRPageResponse {
        // Same two-attempt limit as getInitialPageInternal, with a separate message so the log
        // shows which stage failed.
        if (retryCount >= 2) {
            throw FHIRFetchException.UnknownError("Unable to fetch next bundle")
        }

        try {
            // Uses the bundle URL exactly as given for each attempt.
            val bundle = fetchBundleByUrl(dataProvider, authService, authState, bundleUrl)

            return processBundle(bundle, fhirRecordType, dataProvider, authService, authState)
        } catch (t: Throwable) {
            // Only a token failure is retried, and the same URL is fetched again after authState
            // is marked.
            if (t !is FHIRFetchException.TokenNeedsRefresh) {
                throw t
            } else {
                authState.setNeedsTokenRefresh()
                return getNextPageInternal(
                    fhirRecordType,
                    dataProvider,
                    authService,
                    authState,
                    bundleUrl,
                    retryCount + 1
                )
            }
        }
    }

    // Here we grab the references specified within the provided resource list
    internal suspend fun getReferencedResources(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        references: List<Pair<IBaseResource, FHIRRecordType>>
    ): List<Pair<IBaseResource, FHIRRecordType>> {
        // Looked up once for the whole list and shared by the concurrent lookups below.
        val queryProvider = queryProviderFactory
            .findQueryProvider(dataProvider)

        // Collects the ids of the resources already held, takes every reference out of each
        // resource, and keeps only references whose target is not in that set when the ids compare
        // equal. For example, if Observation/1 refers to Patient/9 and Observation/2, and both
        // observations are held, only Patient/9 is fetched. Duplicates across resources are not
        // merged, so two references to Practitioner/5 give two fetches.
        val references =
            references.map { it.first.idElement }.toSet().let { referencedResourcesIds ->
                references.flatMap { (reference, _) ->
                    queryProvider.extractReferences(reference)
                }.filter { (referenceId, _) ->
                    !referencedResourcesIds.contains(referenceId.referenceElement)
                }
            }
        // supervisorScope lets one failed lookup fail alone, without cancelling its siblings or
        // the enclosing call.
        return supervisorScope { references.map {
            // Each reference is fetched in its own coroutine on ioDispatcher, so all lookups for a
            // page run concurrently against the same authState.
            async(ioDispatcher) {
                // Resolves the reference to its resource, keeping the record type
                val (reference, recordType) = it
                // The resource can be null when getResourceById used up both token attempts.
                Pair(
                    getResourceById(
                        dataProvider,
                        authService,
                        authState,
                        reference.referenceElement.resourceType,
                        reference.referenceElement.idPart
                    ),
                    recordType
                )
            }
        }.map {
            // Results are awaited in the order of the references, so the output keeps that order.
            try {
                it.await()
            } catch (e: Exception) {
                // Any Exception from a lookup, such as RequestFailed for a missing target, becomes
                // an empty pair. The reference is then dropped quietly instead of failing the
                // page.
                Pair<IBaseResource?, FHIRRecordType?>(null, null)
            }
        }
            .mapNotNull { (resource, recordType) ->
                if (resource != null) {
                    // A non-null resource only comes from a pair built in the async block above,
                    // which always carries its record type.
                    Pair(resource, recordType!!)
                } else {
                    null
                }
            }
        }
    }

    // This is the external resource by ID function, which handles retries for refreshing an access token
    suspend fun getResourceById(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        type: String,
        id: String
    ): IBaseResource? {
        // Makes two attempts. Only TokenNeedsRefresh leads to a second attempt, and every other
        // failure is rethrown.
        for (i in 0..1) {
            try {
                return fetchResourceById(dataProvider, authService, authState, type, id)
            } catch (t: Throwable) {
                if (t !is FHIRFetchException.TokenNeedsRefresh) {
                    throw t
                } else {
                    // The flag is marked and the loop goes on to the next attempt.
                    authState.setNeedsTokenRefresh()
                }
            }
        }
        // Reached only when both attempts needed a token refresh. Callers get null here, while the
        // page methods throw UnknownError in the same case.
        return null
    }

    // This is the external resource by type function, which handles retries for refreshing an access token
    suspend fun getResourceByType(
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        patientId: String,
        type: FHIRRecordType
    ): IBaseResource? {
        // Makes two attempts in the same way as getResourceById, but reads by patient id and
        // record type.
        for (i in 0..1) {
            try {
                return fetchResourceByType(dataProvider, authService, authState, patientId, type)
            } catch (t: Throwable) {
                if (t !is FHIRFetchException.TokenNeedsRefresh) {
                    throw t
                } else {
                    authState.setNeedsTokenRefresh()
                }
            }
        }
        // Null after two token failures, which fetchPatientResource passes on to its caller.
        return null
    }

    // Here we process a given FHIR bundle and mine out data (like the next page URL) as well as any internal references
    internal suspend fun processBundle(
        bundle: IBaseBundle,
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder
    ): FHIRPageResponse {
        // The context is used only to extract the typed resources from the bundle.
        val context = fhirContextFactory.getContext(dataProvider)
        val queryProvider = queryProviderFactory
            .findQueryProvider(dataProvider)

        // The next link is read before any network lookup starts, so it does not depend on
        // reference resolution succeeding.
        val nextPageUrl = queryProvider.getNextLink(bundle)

        // Starting with the initial types, we get the relevant resource components
        // from the bundle we fetched earlier.
        val patientResources = queryProvider
            .extractTypedResources(context, bundle, fhirRecordType)

        // Queries out referenced resources that are meant to extend our primary resources
        val referencedResources =
            getReferencedResources(dataProvider, authService, authState, patientResources)

        // Once we've gathered our resources, we run any related resources method
        val relatedResources = queryRelatedResources(dataProvider, patientResources)

        // The list holds the primary resources first, then the referenced ones, then the related
        // ones. No deduplication happens across the three lists.
        return FHIRPageResponse(
            patientResources + referencedResources + relatedResources,
            nextPageUrl
        )
    }

    private companion object
}
