/*
 * Drives one data sync for a user and provider. It creates or resumes a DataSyncStatus, loads the
 * stored SMART authorization, then fetches every supported FHIR record type in parallel, page by
 * page, caching each page's resources. Progress is persisted after each step through the injected
 * use cases: a DataSyncStatus moving through INITIALIZED, FETCHING and FETCH_COMPLETED, plus one
 * DataSyncFetchStatus per record type holding its next page URL, so an interrupted run continues
 * where it stopped. getOrCreateDataSyncStatus yields the status that beginFetch takes. Missing
 * authorization or a lost token completes the sync and logs the provider as needing
 * authentication.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import java.net.HttpURLConnection
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import net.openid.appauth.AuthorizationService
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.base.WorkerModel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchException
import org.bralaren.android.phr.data.fhir.fetch.FHIRPageResponse
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.datasync.DataSyncCompleter
import org.bralaren.android.phr.datasync.GetDataSyncFetchStatuses
import org.bralaren.android.phr.datasync.GetLatestUserProviderSyncStatus
import org.bralaren.android.phr.datasync.GetUserProviderSyncStatus
import org.bralaren.android.phr.datasync.ResourceCacher
import org.bralaren.android.phr.datasync.SaveDataSyncFetchStatuses
import org.bralaren.android.phr.datasync.SaveDataSyncStatus
import org.bralaren.android.phr.datasync.UpdateDataSyncFetchStatus
import org.bralaren.android.phr.datasync.UpdateDataSyncStatus
import org.bralaren.android.phr.selectprovider.AuthStateSaver
import org.bralaren.android.phr.selectprovider.AuthStateHolderFactory
import org.bralaren.android.phr.selectprovider.DataProviderFetcher
import org.bralaren.android.phr.selectprovider.GetProviderAuthLogsUseCase
import org.bralaren.android.phr.selectprovider.ProviderAuthLogger
import org.bralaren.android.phr.selectprovider.RecordTypesFetcher
import org.bralaren.android.phr.selectprovider.SmartAuthStateLoader
import org.bralaren.android.phr.sync.FhirFetchRequester
import org.bralaren.android.phr.util.AuthorizationServiceFactory
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import net.openid.appauth.AuthState
import timber.log.Timber

/**
 * Holds no mutable state of its own; every read and write goes through the injected use cases.
 * Many of them take a Continuation and are bridged into suspend calls with
 * suspendCoroutineUninterceptedOrReturn, which either returns the use case's value directly or
 * suspends until the continuation is resumed.
 */
class FetchWorkerModel(
    private val fetchPageUseCase: FhirFetchRequester,
    private val cacheFetchedResourcesUseCase: ResourceCacher,
    private val getDataProviderUseCase: DataProviderFetcher,
    private val getProviderAuthLogsUseCase: GetProviderAuthLogsUseCase,
    private val getSMARTAuthorizationStateUseCase: SmartAuthStateLoader,
    private val updateSMARTAuthorizationStateAuthStateUseCase: AuthStateSaver,
    private val authorizationServiceFactory: AuthorizationServiceFactory,
    private val insertDataSyncStatusUseCase: SaveDataSyncStatus,
    private val getInProgressDataSyncStatusUseCase: GetUserProviderSyncStatus,
    private val getMostRecentSuccessfulDataSyncStatusUseCase: GetLatestUserProviderSyncStatus,
    private val updateDataSyncStatusUseCase: UpdateDataSyncStatus,
    private val insertDataSyncFetchStatusesUseCase: SaveDataSyncFetchStatuses,
    private val updateDataSyncFetchStatusUseCase: UpdateDataSyncFetchStatus,
    private val getDataSyncFetchStatusesUseCase: GetDataSyncFetchStatuses,
    private val createProviderAuthLogUseCase: ProviderAuthLogger,
    private val completeDataSyncStatusUseCase: DataSyncCompleter,
    private val getSupportedFHIRRecordTypesUseCase: RecordTypesFetcher,
    private val createAuthStateHolderUseCase: AuthStateHolderFactory,
) : WorkerModel() {

    /**
     * Picks the lastSyncTime for a new sync from the last successful sync and the provider auth
     * log. Example: a last successful status modified at 12:00:00 with an auth log that is not
     * active, or was created before 12:00:00, gives 11:30:00, which is 1,800,000 ms earlier. An
     * active log created at 12:05 gives null, as does having no previous sync; null is later
     * passed to fetchRecordsFromDate as the retryCutoff.
     */
    private fun calculateRetryCutoff(dataSyncStatus: DataSyncStatus?, providerAuthLog: ProviderAuthLog?): Date? {
        if (dataSyncStatus == null) {
            // If there's no dataSyncStatus, then there's no retryCutoff
            return null
        }

        // if there's no authentication for this provider, then fetch is doomed
        if (providerAuthLog == null) {
            // Thrown out of getOrCreateDataSyncStatus, so no new DataSyncStatus is created when a
            // previous sync exists but no auth log does.
            throw DataProviderException.NotAuthenticated("No record of provider authentication")
        }

        // Both conditions must hold. A needsAuth log, as written by updateProviderAuthStatus
        // below, or an active log older than the last status change falls through to the 30-minute
        // cutoff.
        val authenticatedAfterLastDataSyncUpdate = (
            (providerAuthLog.authStatus == DataProviderAuthStatus.active) &&
            (dataSyncStatus.modifiedTime < providerAuthLog.createDate)
        )

        return if (authenticatedAfterLastDataSyncUpdate) {
            // An active authentication newer than the last data sync status change: no retry cutoff
            null
        } else {
            // Refetch everything from 30 minutes before the last data sync status change
            Date(dataSyncStatus.modifiedTime.time - 1000 * 60 * 30)
        }
    }

    /**
     * Guard used at each phase of beginFetch; it throws MessageFetchException naming the actual
     * state, which aborts the whole run.
     */
    private fun validateStatus(dataSyncStatus: DataSyncStatus, acceptableStatuses: Set<DataSyncStatus.Status>) {
        // If the dataSyncStatus is in a different status than expected, then the system has some
        // kind of fault
        if (dataSyncStatus.state !in acceptableStatuses) {
            throw FetchException.MessageFetchException(
                "DataSyncStatus is in an unexpected state: " +
                "${dataSyncStatus.state.name}"
            )
        }
    }

    /**
     * Fetches all supported record types of the given dataSyncStatus and returns its updated
     * status.
     */
    suspend fun beginFetch(
        applicationContext: Context,
        dataSyncStatus: DataSyncStatus,
    ): DataSyncStatus {
        // A var because the INITIALIZED to FETCHING transition returns a new copy, and the later
        // checks and fetch coroutines must see that copy.
        var currentDataSyncStatus = dataSyncStatus

        // Only a fresh (INITIALIZED) or resumed (FETCHING) sync may start; any other state throws
        // before anything is read or written.
        validateStatus(
            currentDataSyncStatus,
            setOf(DataSyncStatus.Status.INITIALIZED, DataSyncStatus.Status.FETCHING),
        )

        // Without a data provider nothing can be fetched
        val dataProvider = getDataProvider(currentDataSyncStatus.providerId)
            ?: return completeDataSyncStatus(currentDataSyncStatus)

        // Created before the try, so the finally below disposes it on every later return path,
        // including the early returns for missing authorization and any exception from the
        // fetches.
        val authService = authorizationServiceFactory.createServiceForContext(applicationContext, dataProvider)
        try {

        // If the authState hasn't been initialized, then we need to authenticate
        var authState: SMARTDataProviderAuthState = getAuthState(
            dataSyncStatus.userId,
            dataSyncStatus.providerId
        ) ?: run {
            // No stored authorization: the sync is closed out and a needsAuth log entry is
            // written, so the next getOrCreateDataSyncStatus sees a log that is not active.
            val updatedStatus = completeDataSyncStatus(currentDataSyncStatus)
            updateProviderAuthStatus(
                dataProviderId = dataSyncStatus.providerId,
                userId = dataSyncStatus.userId,
                status = DataProviderAuthStatus.needsAuth,
            )
            return updatedStatus
        }

        // A mutable box shared with the token-update callback, so each update copies the latest
        // saved auth state rather than the one loaded here; all concurrent record-type fetches use
        // the same holder.
        val authStateRef = Ref.ObjectRef<SMARTDataProviderAuthState>().apply { element = authState }
        val authStateHolder = try {
            val onUpdated: suspend (AuthState) -> Unit = { updatedAuthState ->
                onAuthStateUpdated(updatedAuthState, authStateRef)
            }
            // On the JVM a suspend (AuthState) -> Unit lambda is a function of the AuthState plus
            // a Continuation returning Any?, which is the shape wrapSmartAuthState takes.
            @Suppress("UNCHECKED_CAST")
            createAuthStateHolderUseCase.wrapSmartAuthState(authState, onUpdated as Function2<AuthState, Continuation<Unit>, Any?>)
        } catch (e: Throwable) {
            val updatedStatus = completeDataSyncStatus(currentDataSyncStatus)
            updateProviderAuthStatus(
                dataProviderId = dataSyncStatus.providerId,
                userId = dataSyncStatus.userId,
                status = DataProviderAuthStatus.needsAuth,
            )
            return updatedStatus
        }

        // The provider's supported types define exactly which fetch statuses must exist for this
        // sync.
        val fhirRecordTypes: List<FHIRRecordType> = suspendCoroutineUninterceptedOrReturn { getSupportedFHIRRecordTypesUseCase.fetchRecordTypes(dataProvider, it) }

        val dataSyncFetchStatuses = getOrCreateDataSyncFetchStatuses(
            currentDataSyncStatus,
            fhirRecordTypes,
        )

        // This call will throw a MessageFetchException if it encounters an unexpected
        // DataSyncFetchStatus value
        verifyFetchStatusTypes(
            dataSyncFetchStatuses,
            fhirRecordTypes,
        )

        // If we get here, then things are looking good: mark this request as being fetched
        if (currentDataSyncStatus.state == DataSyncStatus.Status.INITIALIZED) {
            // Persisted before any page is fetched, so a run that dies mid-fetch is picked up
            // later through the FETCHING branch of getOrCreateDataSyncFetchStatuses.
            currentDataSyncStatus = transitionDataSyncStatus(
                currentDataSyncStatus,
                DataSyncStatus.Status.FETCHING,
            )
        }

        validateStatus(currentDataSyncStatus, setOf(DataSyncStatus.Status.FETCHING))

        // Each record type runs in its own async child of coroutineScope. If one child throws, the
        // scope cancels the others and rethrows, so FreshTokenMissing from any type ends the whole
        // batch. The retryCutoff is the lastSyncTime chosen by calculateRetryCutoff.
        val statuses = try {
            coroutineScope {
                dataSyncFetchStatuses.map { fetchStatus ->
                    async {
                        performFetch(
                            dataSyncStatus = currentDataSyncStatus,
                            fetchStatus = fetchStatus,
                            dataProvider = dataProvider,
                            authService = authService,
                            authStateHolder = authStateHolder,
                            retryCutoff = currentDataSyncStatus.lastSyncTime,
                        )
                    }
                }.awaitAll()
            }
        } catch (freshTokenMissing: FHIRFetchException.FreshTokenMissing) {
            // Without a usable token the user has to authenticate again
            val updatedStatus = completeDataSyncStatus(currentDataSyncStatus)
            // A token that could not be refreshed during any fetch leads to the same outcome as
            // missing authorization; other exceptions propagate out of beginFetch after
            // authService is disposed.
            updateProviderAuthStatus(
                dataProviderId = dataSyncStatus.providerId,
                userId = dataSyncStatus.userId,
                status = DataProviderAuthStatus.needsAuth,
            )
            return updatedStatus
        }

        // The fetch is considered completed once every record type finished with an
        // error or completed successfully
        val fetchComplete = statuses.all {
            // Example: three types ending COMPLETED, ERROR and COMPLETED give true, and the sync
            // moves to FETCH_COMPLETED; ERROR counts as finished here.
            it.state == DataSyncFetchStatus.Status.COMPLETED ||
                it.state == DataSyncFetchStatus.Status.ERROR
        }

        if (fetchComplete) {
            return transitionDataSyncStatus(
                currentDataSyncStatus,
                DataSyncStatus.Status.FETCH_COMPLETED,
            )
        }

        // Otherwise the FETCHING status is returned unchanged.
        return currentDataSyncStatus
        } finally {
            authService.dispose()
        }
    }

    /**
     * Compares the record types named by the stored fetch statuses with the supported ones as
     * sets, so order and duplicates are ignored. Example: stored types {A, B} against supported
     * [A] gives "Unexpected"; stored {A} against supported [A, B] gives "Missing".
     */
    private suspend fun verifyFetchStatusTypes(
        dataSyncFetchStatuses: List<DataSyncFetchStatus>,
        fhirRecordTypes: List<FHIRRecordType>,
    ) {
        // If the dataSyncFetchStatus contains types other than the supported ones, then
        // something's amiss
        val types = dataSyncFetchStatuses.map {
            // Enum valueOf throws IllegalArgumentException for a name that is not a constant;
            // nothing here catches it, so it leaves beginFetch.
            FHIRRecordType.valueOf(it.dataTypeString)
        }.toSet()

        if (types.subtract(fhirRecordTypes).isNotEmpty()) {
            throw FetchException.MessageFetchException("Unexpected DataSyncFetchStatus data types")
        }

        if (fhirRecordTypes.subtract(types).isNotEmpty()) {
            throw FetchException.MessageFetchException("Missing DataSyncFetchStatus data types")
        }
    }

    /**
     * Returns the per-type fetch statuses of this sync. In INITIALIZED it reuses rows that already
     * exist, which happens for a run that created them but stopped before the FETCHING transition.
     * Only when none exist does it create one INITIALIZED row per supported type. In FETCHING it
     * only loads, and an empty result then fails verifyFetchStatusTypes with "Missing" unless no
     * types are supported.
     */
    suspend fun getOrCreateDataSyncFetchStatuses(
        dataSyncStatus: DataSyncStatus,
        fhirRecordTypes: List<FHIRRecordType>,
    ): List<DataSyncFetchStatus> {
        validateStatus(dataSyncStatus, setOf(DataSyncStatus.Status.INITIALIZED, DataSyncStatus.Status.FETCHING))

        return when (dataSyncStatus.state) {
            DataSyncStatus.Status.INITIALIZED -> {
                val dataSyncFetchStatuses = getDataSyncFetchStatusesFor(dataSyncStatus)

                if (dataSyncFetchStatuses.isEmpty()) {
                    createDataSyncFetchStatuses(dataSyncStatus, fhirRecordTypes)
                } else {
                    dataSyncFetchStatuses
                }
            }
            DataSyncStatus.Status.FETCHING -> getDataSyncFetchStatusesFor(dataSyncStatus)
            else -> throw FetchException.MessageFetchException(
                "DataSyncStatus is in an unexpected state: " +
                "${dataSyncStatus.state.name}"
            )
        }
    }

    /**
     * Returns the in-progress sync for this user and provider if there is one, so a rerun
     * continues it rather than starting a second. Otherwise it creates and persists a new
     * INITIALIZED status whose lastSyncTime comes from calculateRetryCutoff, which can throw
     * NotAuthenticated.
     */
    suspend fun getOrCreateDataSyncStatus(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
    ): DataSyncStatus {
        val ongoingDataSyncStatus = getInProgressDataSyncStatus(
            userId,
            providerId,
        )

        if (ongoingDataSyncStatus != null) {
            return ongoingDataSyncStatus
        }

        val authLog = getProviderAuthLogsFor(
            userId = userId,
            dataProviderId = providerId,
        )

        val prevDataSyncStatus = getMostRecentSuccessfulDataSyncStatus(
            userId = userId,
            providerId = providerId,
        )

        return createDataSyncStatus(
            userId = userId,
            providerId = providerId,
            time = calculateRetryCutoff(prevDataSyncStatus, authLog),
        )
    }

    // UseCase wrapper methods
    private suspend fun getDataProvider(dataProviderId: Identifier<DataProvider>): DataProvider? {
        // A null provider makes beginFetch complete the sync immediately.
        return suspendCoroutineUninterceptedOrReturn { getDataProviderUseCase.fetchDataProvider(dataProviderId, it) }
    }

    /**
     * Every persisted timestamp in this class comes from here. When synchronized time is
     * unavailable, AbortedException is thrown from whichever write was in progress.
     */
    fun now(): Date {
        return SynchronizedTime.getTimeOrNull() ?: throw FetchException.AbortedException.INSTANCE
    }

    /**
     * Fetches all remaining pages of one record type and returns its final status: COMPLETED, or
     * ERROR when a page fails with a CodeFetchException, while any other failure is logged and
     * rethrown. A COMPLETED status returns without a request. INITIALIZED moves to FETCHING with
     * the page link cleared, so the first request starts from retryCutoff. FETCHING keeps its
     * stored nextPageUrl and continues from it. Any other state, such as ERROR, throws.
     */
    private suspend fun performFetch(
        dataSyncStatus: DataSyncStatus,
        fetchStatus: DataSyncFetchStatus,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder,
        retryCutoff: Date?,
    ): DataSyncFetchStatus {
        var currentFetchStatus = fetchStatus

        if (currentFetchStatus.state == DataSyncFetchStatus.Status.COMPLETED) {
            return currentFetchStatus
        }

        when (currentFetchStatus.state) {
            DataSyncFetchStatus.Status.FETCHING -> Unit
            DataSyncFetchStatus.Status.INITIALIZED -> {
                currentFetchStatus = updateDataSyncFetchStatus(
                    dataSyncFetchStatus = currentFetchStatus,
                    status = DataSyncFetchStatus.Status.FETCHING,
                    nextLink = null,
                )
            }
            else -> throw FetchException.MessageFetchException("Cannot be in COMPLETED state")
        }

        while (true) {
            val fhirPage = try {
                fetchPage(
                    fetchStatus = currentFetchStatus,
                    dataProvider = dataProvider,
                    authService = authService,
                    authState = authStateHolder,
                    retryCutoff = retryCutoff,
                )
            } catch (codeFetchException: FetchException.CodeFetchException) {
                // Handle errors with the *fetch*
                Timber.e(codeFetchException, "An exception occurred when fetching")
                // ERROR keeps the URL of the page that failed instead of clearing it.
                return updateDataSyncFetchStatus(
                    dataSyncFetchStatus = currentFetchStatus,
                    status = DataSyncFetchStatus.Status.ERROR,
                    nextLink = currentFetchStatus.nextPageUrl,
                )
            } catch (unexpected: Throwable) {
                // We can't recover from unexpected exceptions yet, probably something is very broken
                Timber.e(unexpected, "An exception occurred while fetching the page")
                // This covers FreshTokenMissing, which beginFetch turns into needsAuth, and the
                // failures fetchPage throws once its retries run out.
                throw unexpected
            }

            // Resources are cached before the status records the next link, so the stored link
            // only moves past a page after that page was cached.
            cacheFetchedResourcesUseCase.cacheResources(
                fhirPage.resourcesWithRecordTypes,
                currentFetchStatus.identifier,
                dataSyncStatus,
                dataSyncStatus.providerId,
                dataSyncStatus.userId,
                dataSyncStatus.startTime,
                retryCutoff,
            )

            // Example: a page with a nextPageUrl yields FETCHING with that URL, and the loop
            // requests it next; the last page, with a null link, yields COMPLETED with the link
            // cleared.
            currentFetchStatus = updateDataSyncFetchStatus(
                // Set the status to COMPLETED if the next link is null
                dataSyncFetchStatus = currentFetchStatus,
                status = if (fhirPage.nextPageUrl == null) {
                    DataSyncFetchStatus.Status.COMPLETED
                } else {
                    DataSyncFetchStatus.Status.FETCHING
                },
                nextLink = fhirPage.nextPageUrl,
            )

            if (currentFetchStatus.state == DataSyncFetchStatus.Status.COMPLETED) {
                return currentFetchStatus
            }

            // Otherwise, keep iterating!
        }
    }

    /**
     * Fetches one page: the stored nextPageUrl when present, otherwise the first page from
     * retryCutoff. retry counts the attempts already failed; it is 0 on the first call and each
     * retry is a recursive call with retry + 1.
     */
    private suspend fun fetchPage(
        fetchStatus: DataSyncFetchStatus,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authState: AuthStateHolder,
        retryCutoff: Date?,
        retry: Int = 0,
    ): FHIRPageResponse {
        // An unknown type name becomes a MessageFetchFailureException carrying that name.
        val recordType = try {
            FHIRRecordType.valueOf(fetchStatus.dataTypeString)
        } catch (deSerializationError: Throwable) {
            throw FetchException.MessageFetchFailureException(fetchStatus.dataTypeString)
        }

        return try {
            fetchStatus.nextPageUrl?.let { nextLink ->
                suspendCoroutineUninterceptedOrReturn<FHIRPageResponse> {
                    fetchPageUseCase.fetchNextPage(recordType, dataProvider, authService, authState, nextLink, it)
                }
            } ?: suspendCoroutineUninterceptedOrReturn<FHIRPageResponse> {
                fetchPageUseCase.fetchRecordsFromDate(recordType, dataProvider, authService, authState, retryCutoff, it)
            }
        } catch (freshTokenMissing: FHIRFetchException.FreshTokenMissing) {
            // Rethrown unchanged so that beginFetch can react to it, rather than it being retried
            // by the Throwable branch below.
            throw freshTokenMissing
        } catch (fetchException: FHIRFetchException.RequestFailed) {
            // An exception thrown inside a catch block leaves fetchPage and is not caught again by
            // the later catch clauses; a nested retry's final failure propagates the same way.
            when (fetchException.statusCode) {
                // 400 and 404 are not retried. They become a CodeFetchException, which
                // performFetch records as ERROR for this record type alone.
                HttpURLConnection.HTTP_BAD_REQUEST,
                HttpURLConnection.HTTP_NOT_FOUND,
                -> {
                    // These fail the fetch of this record type without retrying
                    throw FetchException.CodeFetchException(fetchException.statusCode)
                }
                else -> {
                    // Try the request again, for a total of 4 attempts
                    if (retry >= 3) {
                        throw FetchException.NoDataException.INSTANCE
                    }
                }
            }
            // Example with a server error on every attempt: the calls with retry 0, 1 and 2 each
            // recurse, and the call with retry 3 throws NoDataException.
            fetchPage(fetchStatus, dataProvider, authService, authState, retryCutoff, retry + 1)
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so that cancelling the parent scope never turns into a
            // retry.
            throw cancellation
        } catch (error: Throwable) {
            // Any other failure gets the same limit of four attempts as a status code other than
            // 400 or 404.
            if (retry >= 3) {
                throw FetchException.NoDataException.INSTANCE
            }
            fetchPage(fetchStatus, dataProvider, authService, authState, retryCutoff, retry + 1)
        }
    }

    /**
     * The use case takes providerId before userId. A null result is treated by beginFetch as
     * needing authentication.
     */
    private suspend fun getAuthState(userId: Identifier<User>, providerId: Identifier<DataProvider>): SMARTDataProviderAuthState? {
        return suspendCoroutineUninterceptedOrReturn { getSMARTAuthorizationStateUseCase.fetchSmartAuthState(providerId, userId, it) }
    }

    /**
     * Loads every fetch status keyed by this sync's identifier.
     */
    private suspend fun getDataSyncFetchStatusesFor(dataSyncStatus: DataSyncStatus): List<DataSyncFetchStatus> {
        return suspendCoroutineUninterceptedOrReturn { getDataSyncFetchStatusesUseCase.invoke(dataSyncStatus.identifier, it) }
    }

    /**
     * Unlike the other wrappers, this use case is called directly as a suspend function.
     */
    private suspend fun getProviderAuthLogsFor(userId: Identifier<User>, dataProviderId: Identifier<DataProvider>): ProviderAuthLog? {
        return getProviderAuthLogsUseCase.getAuthLog(userId, dataProviderId)
    }

    private suspend fun getInProgressDataSyncStatus(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
    ): DataSyncStatus? {
        return suspendCoroutineUninterceptedOrReturn { getInProgressDataSyncStatusUseCase.invoke(userId, providerId, it) }
    }

    private suspend fun getMostRecentSuccessfulDataSyncStatus(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
    ): DataSyncStatus? {
        return suspendCoroutineUninterceptedOrReturn { getMostRecentSuccessfulDataSyncStatusUseCase.invoke(userId, providerId, it) }
    }

    /**
     * Builds a new INITIALIZED status with a random identifier and the default keyset handle,
     * persists it, then returns it; startTime and modifiedTime come from two separate now() calls.
     */
    private suspend fun createDataSyncStatus(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        time: Date?,
    ): DataSyncStatus {
        return DataSyncStatus(
            identifier = Identifier.createRandom(),
            providerId = providerId,
            userId = userId,
            startTime = now(),
            modifiedTime = now(),
            lastSyncTime = time,
            state = DataSyncStatus.Status.INITIALIZED,
            keysetHandle = DataSyncStatus.defaultKeysetHandle(),
        ).also {
            suspendCoroutineUninterceptedOrReturn<Unit> { cont -> insertDataSyncStatusUseCase.invoke(it, cont) }
        }
    }

    /**
     * Persists a copy with the new state and a fresh modifiedTime. The argument itself is left as
     * it was, so callers must keep the returned value.
     */
    suspend fun transitionDataSyncStatus(
        dataSyncStatus: DataSyncStatus,
        statusTransition: DataSyncStatus.Status,
    ): DataSyncStatus {
        val updatedDataSyncStatus = dataSyncStatus.copy(
            modifiedTime = now(),
            state = statusTransition,
        )
        suspendCoroutineUninterceptedOrReturn<Unit> { updateDataSyncStatusUseCase.invoke(updatedDataSyncStatus, it) }
        return updatedDataSyncStatus
    }

    /**
     * Delegates to DataSyncCompleter with true and the current synchronized time; the returned
     * status replaces the caller's copy.
     */
    suspend fun completeDataSyncStatus(dataSyncStatus: DataSyncStatus): DataSyncStatus {
        return completeDataSyncStatusUseCase.complete(dataSyncStatus, true, now())
    }

    /**
     * Writes a provider auth log entry with the given status through logAuthSuccess, needsAuth
     * included; calculateRetryCutoff later reads an entry through getProviderAuthLogsFor.
     */
    private suspend fun updateProviderAuthStatus(
        dataProviderId: Identifier<DataProvider>,
        userId: Identifier<User>,
        status: DataProviderAuthStatus,
    ) {
        suspendCoroutineUninterceptedOrReturn<Unit> { createProviderAuthLogUseCase.logAuthSuccess(userId, dataProviderId, status, it) }
    }

    /**
     * Persists the whole SMART auth state, including its latest AuthState.
     */
    private suspend fun updateSMARTAuthorizationState(authState: SMARTDataProviderAuthState) {
        suspendCoroutineUninterceptedOrReturn<Unit> { updateSMARTAuthorizationStateAuthStateUseCase.saveAuthState(authState, it) }
    }

    /**
     * nextLink replaces the stored URL, so passing null clears it; the update is persisted before
     * the copy is returned.
     */
    private suspend fun updateDataSyncFetchStatus(
        dataSyncFetchStatus: DataSyncFetchStatus,
        status: DataSyncFetchStatus.Status,
        nextLink: String?,
    ): DataSyncFetchStatus {
        val updatedDataSyncFetchStatus = dataSyncFetchStatus.copy(
            nextPageUrl = nextLink,
            modifiedTime = now(),
            state = status,
        )
        suspendCoroutineUninterceptedOrReturn<Unit> { updateDataSyncFetchStatusUseCase.invoke(updatedDataSyncFetchStatus, it) }
        return updatedDataSyncFetchStatus
    }

    /**
     * One INITIALIZED row per type with no page URL, all saved in a single insert call; an empty
     * type list saves and returns an empty list.
     */
    private suspend fun createDataSyncFetchStatuses(
        dataSyncStatus: DataSyncStatus,
        fhirRecordTypes: List<FHIRRecordType>,
    ): List<DataSyncFetchStatus> {
        val dataSyncFetchStatuses = fhirRecordTypes.map {
            DataSyncFetchStatus(
                Identifier.createRandom(),
                dataSyncStatus.identifier,
                dataTypeString = it.name,
                nextPageUrl = null,
                startTime = now(),
                modifiedTime = now(),
                state = DataSyncFetchStatus.Status.INITIALIZED,
            )
        }

        suspendCoroutineUninterceptedOrReturn<Unit> { insertDataSyncFetchStatusesUseCase.invoke(dataSyncFetchStatuses, it) }

        return dataSyncFetchStatuses
    }

    companion object {
        /**
         * A lambda, so it yields the class's simple name only when invoked.
         */
        private val TAG = { FetchWorkerModel::class.java.simpleName }
    }

    /**
     * Invoked through the callback given to wrapSmartAuthState. It replaces only the authState
     * field of the boxed value and saves the result, so the next update builds on it.
     */
    private suspend fun onAuthStateUpdated(
        pendingAuthState: AuthState,
        authState: Ref.ObjectRef<SMARTDataProviderAuthState>
    ) {
        authState.element = authState.element.copy(authState = pendingAuthState)
        updateSMARTAuthorizationState(authState.element)
    }

    /**
     * Runs performFetch for each status as an async child of the given scope and waits for all of
     * them. Each child reads the DataSyncStatus from statusRef when it starts and passes that
     * status's startTime as retryCutoff, whereas beginFetch passes lastSyncTime.
     */
    private suspend fun updatedStatuses(
        scope: CoroutineScope,
        fetchStatuses: List<DataSyncFetchStatus>,
        statusRef: Ref.ObjectRef<DataSyncStatus>,
        dataProvider: DataProvider,
        authService: AuthorizationService,
        authStateHolder: AuthStateHolder
    ) = fetchStatuses.map { fetchStatus ->
        scope.async {
            val status = statusRef.element
            performFetch(
                status,
                fetchStatus,
                dataProvider,
                authService,
                authStateHolder,
                status.startTime
            )
        }
    }.awaitAll()
}
