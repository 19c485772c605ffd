/*
 * Backs a provider detail screen: it exposes the provider's detail info as LiveData and sends the
 * user's connect, sync, disconnect and delete actions to the injected use cases. initialize() must
 * run first, because it builds the request/response channel pair from ProviderDetailInfoUseCase
 * that providerDetailLiveData, emitLatest() and onCleared() all share. deleteProviderData() and
 * disconnectProvider() read the user and provider from the latest LiveData value and do nothing
 * until one has arrived. The DID methods and canSyncProvider call their use cases directly and do
 * not touch the shared state.
 */
package org.bralaren.android.phr.ui.provider

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.DataProviderRefreshContext
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.model.ChannelPairWithLiveData
import org.bralaren.android.phr.model.DataFetchFacade
import org.bralaren.android.phr.providerdetail.ProviderAuthState
import org.bralaren.android.phr.providerdetail.ProviderDetailInfo
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase
import org.bralaren.android.phr.selectprovider.CheckWhenProviderCanBeSynced
import org.bralaren.android.phr.selectprovider.GetProviderWithAuthLogUseCase
import org.bralaren.android.phr.selectprovider.ProviderAuthLogger
import org.bralaren.android.phr.selectprovider.ProviderAuthRevoker
import org.bralaren.android.phr.selectprovider.AuthStateHolderFactory
import org.bralaren.android.phr.selectprovider.AuthStateSaver
import org.bralaren.android.phr.selectprovider.SmartAuthStateLoader
import org.bralaren.android.phr.sync.DataGroupProviderAssigner
import org.bralaren.android.phr.sync.FhirRecordsSourceHolder
import org.bralaren.android.phr.domain.healthcards.ConnectDIDUseCase
import org.bralaren.android.phr.domain.healthcards.FetchVCsUseCase
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPRequest

class ProviderDetailViewModel(
    getPatientResourceUseCase: FhirRecordsSourceHolder,
    private val getProviderDetailInfoUseCase: ProviderDetailInfoUseCase,
    private val createProviderAuthLogUseCase: ProviderAuthLogger,
    private val clearSMARTAuthorizationStateUseCase: ProviderAuthRevoker,
    private val clearRecordsFromDataProviderUseCase: DataGroupProviderAssigner,
    private val getProviderWithAuthLogUseCase: GetProviderWithAuthLogUseCase,
    private val forceFetchUseCase: DataFetchFacade,
    getSMARTAuthorizationStateUseCase: SmartAuthStateLoader,
    updateSMARTAuthorizationStateAuthStateUseCase: AuthStateSaver,
    createAuthStateHolderUseCase: AuthStateHolderFactory,
    private val connectDIDUseCase: ConnectDIDUseCase,
    fetchVCsUseCase: FetchVCsUseCase,
    private val checkWhenProviderCanBeSyncedUseCase: CheckWhenProviderCanBeSynced
) : ViewModel() {

    // Set up once by initialize() and released in onCleared().
    private var providerDetailState: ChannelPairWithLiveData<ProviderAuthState, ProviderDetailInfo>? = null
    /**
     * Precondition: initialize() has run and onCleared() has not, since the !! throws while
     * providerDetailState is null.
     */
    val providerDetailLiveData get() = providerDetailState!!.liveData

    /**
     * receiveAsFlow leaves the response channel open when the LiveData stops collecting, so it
     * collects again when observed again.
     */
    private fun loadProvider(providerIdentifier: Identifier<DataProvider>) =
        getProviderDetailInfoUseCase
            .observeProviderDetail(providerIdentifier, viewModelScope)
            .let { pair ->
                ChannelPairWithLiveData(
                    pair,
                    pair.responseChannel.receiveAsFlow().asLiveData()
                )
            }

    /**
     * Starts the DID connection that connectDID() finishes with completeDIDConnection for the same
     * user and provider.
     */
    suspend fun createSiopRequest(userIdentifier: Identifier<User>, provider: DataProvider) =
        connectDIDUseCase.beginDIDConnection(userIdentifier, provider)

    /**
     * The refresh context is always ACTIVE here, so callers cannot ask about any other context.
     */
    suspend fun canSyncProvider(providerIdentifier: Identifier<DataProvider>, userIdentifier: Identifier<User>) =
        checkWhenProviderCanBeSyncedUseCase.canBeRefreshed(providerIdentifier, userIdentifier, DataProviderRefreshContext.ACTIVE)

    suspend fun connectDID(
        userIdentifier: Identifier<User>,
        provider: DataProvider,
        didDocument: DidDocument,
        request: SIOPRequest
    ) {
        // The DID document and SIOP request come from the caller, so the caller decides what is
        // passed back after createSiopRequest().
        connectDIDUseCase.completeDIDConnection(userIdentifier, provider, didDocument, request)
    }


    suspend fun deleteProviderData() {
        // The value is only what the LiveData last received. If nothing has been emitted yet, or
        // no observer has started the flow, it is null and the method quietly does nothing.
        val info = providerDetailLiveData.value
        if (info == null)
            return
        val userIdentifier = info.user.identifier
        val providerIdentifier = info.provider.identifier

        // Each call receives the continuation and returns its result or the suspend marker. That
        // makes the three steps strictly sequential: records are reassigned first, then the
        // deleted status is logged, and only then is SMART authorization revoked.
        suspendCoroutineUninterceptedOrReturn<Unit> {
            clearRecordsFromDataProviderUseCase
                .assignDataProvider(
                    providerIdentifier,
                    userIdentifier,
                    it
                )
        }
        // The status is recorded through logAuthSuccess with DataProviderAuthStatus.deleted, which
        // marks it apart from the disconnect path.
        suspendCoroutineUninterceptedOrReturn<Unit> { createProviderAuthLogUseCase.logAuthSuccess(userIdentifier, providerIdentifier, DataProviderAuthStatus.deleted, it) }
        suspendCoroutineUninterceptedOrReturn<Unit> { clearSMARTAuthorizationStateUseCase.revokeAuth(providerIdentifier, userIdentifier, it) }
    }

    suspend fun disconnectProvider() {
        val info = providerDetailLiveData.value
        if (info == null)
            return
        val userIdentifier = info.user.identifier
        val providerIdentifier = info.provider.identifier

        // Same log-then-revoke sequence as deleteProviderData(), but with
        // intentionallyDisconnected and no assignDataProvider step before it.
        suspendCoroutineUninterceptedOrReturn<Unit> { createProviderAuthLogUseCase.logAuthSuccess(userIdentifier, providerIdentifier, DataProviderAuthStatus.intentionallyDisconnected, it) }
        suspendCoroutineUninterceptedOrReturn<Unit> { clearSMARTAuthorizationStateUseCase.revokeAuth(providerIdentifier, userIdentifier, it) }
    }

    // Asks the detail use case to publish its current state again.
    fun emitLatest() {
        viewModelScope.launch {
            // The safe calls make this a no-op before initialize() or after onCleared(). send may
            // suspend, which is why it runs in viewModelScope rather than on the caller's thread.
            providerDetailState?.channelPair?.requestChannel?.send(ProviderAuthState.Default)
        }
    }

    fun forceFetch(userId: Identifier<User>, providerId: Identifier<DataProvider>) {
        forceFetchUseCase.stopFetch(providerId, userId)
    }

    fun forceFetchForProvider(userIdentifier: Identifier<User>, provider: DataProvider) {
        // The use case takes the provider id first and the user id second, the reverse of this
        // method's parameters.
        forceFetchUseCase.startFetch(provider.identifier, userIdentifier)
    }

    suspend fun getProviderWithAuthLog(userIdentifier: Identifier<User>, providerIdentifier: Identifier<DataProvider>) =
        getProviderWithAuthLogUseCase(userIdentifier, providerIdentifier)

    fun initialize(providerId: Identifier<DataProvider>) {
        // Only the first call builds the state. Later calls keep the original provider even if
        // providerId differs.
        if (providerDetailState == null)
            providerDetailState = loadProvider(providerId)
    }

    override fun onCleared() {
        super.onCleared()
        val state = providerDetailState
        if (state != null) {
            // The response side is cancelled, dropping any undelivered detail info. The request
            // side is only closed, which stops new requests from being sent.
            state.channelPair.responseChannel.cancel()
            state.channelPair.requestChannel.close()
        }
        // After this, providerDetailLiveData throws and emitLatest() does nothing.
        providerDetailState = null
    }
}
