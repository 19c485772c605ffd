/*
 * Exposes a filtered stream of credential browsing state to the UI and forwards deletion actions
 * back to the use case. initialize builds one channel pair from the use case, maps each response
 * through the current search query and wraps the result in LiveData. getState and dispatchAction
 * dereference that source with !!, so initialize must run first. Changing searchQuery sends Idle,
 * and any later response is filtered with the new query. release cancels and closes both channels,
 * and onCleared calls it.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.bralaren.android.phr.browse.GetVerifiableCredentialsForBrowsingUseCase
import org.bralaren.android.phr.browse.VerifiableCredentialDeletionState
import org.bralaren.android.phr.browse.VerifiableCredentialSummary
import org.bralaren.android.phr.browse.VerifiableCredentialsForBrowsingModel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.model.ChannelPairWithLiveData

class BrowseVerifiableCredentialsViewModel(
    private val getVerifiableCredentialsForBrowsingUseCase: GetVerifiableCredentialsForBrowsingUseCase
) : ViewModel() {
    private var recordSource: ChannelPairWithLiveData<VerifiableCredentialDeletionState, VerifiableCredentialsForBrowsingModel>? =
        null

    var savedListState: Parcelable? = null

    /**
     * Throws if initialize has not run or release has cleared the source.
     */
    fun getState() = recordSource!!.liveData

    var searchQuery: String? = null
        set(value) {
            // Assigning the same value again sends no request.
            if (value == field) return

            // An empty string is stored as null, so both "" and null turn filtering off.
            field = if (value.isNullOrEmpty()) {
                null
            } else {
                value
            }
            // The dispatch runs in a coroutine, so a missing source fails there rather than in the
            // setter.
            getCurrentState()
        }

    // Identifiers already requested; the request's callback removes them again.
    private val selectedIdentifiers = HashSet<Identifier<EncryptedVerifiableCredential>>()

    private fun createRecordSource(context: Context): ChannelPairWithLiveData<VerifiableCredentialDeletionState, VerifiableCredentialsForBrowsingModel> {
        // Passing viewModelScope ties the use case's work to this ViewModel's lifetime.
        val channelPair = getVerifiableCredentialsForBrowsingUseCase.invoke(context, viewModelScope)

        val filteredStateFlow: Flow<VerifiableCredentialsForBrowsingModel> =
            channelPair.responseChannel.receiveAsFlow().map { state ->
                searchQuery?.let {
                    filterState(state, it)
                } ?: state
            }

        return ChannelPairWithLiveData(channelPair, filteredStateFlow.asLiveData())
    }

    // Keeps providers whose name matches; otherwise only their matching summaries.
    private fun filterState(
        state: VerifiableCredentialsForBrowsingModel, query: String
    ): VerifiableCredentialsForBrowsingModel {
        val newVerifiableCredentialSummaries = state.verifiableCredentialSummaries.mapNotNull {
            // Matching is exact equality ignoring case, not substring: "clinic" matches "Clinic"
            // but not "Clinical". A matching provider keeps all of its summaries.
            if (it.provider?.name?.equals(query, ignoreCase = true) == true) {
                it
            } else {
                val newRecordData =
                    it.verifiableCredentialSummaries.mapNotNull dataMap@{ verifiableCredentialSummary ->
                        if (verifiableCredentialSummary.matchesQuery(query)) {
                            return@dataMap verifiableCredentialSummary
                        }

                        return@dataMap null
                    }

                // Provider groups with no matching summaries are dropped.
                if (newRecordData.isNotEmpty()) {
                    it.copy(it.provider, newRecordData)
                } else {
                    null
                }
            }
        }



        return state.copy(state.user, newVerifiableCredentialSummaries)
    }

    private fun VerifiableCredentialSummary.matchesQuery(query: String): Boolean {
        // Summaries without info never match.
        val info = info ?: return false
        return info.title.equals(
            query,
            ignoreCase = true
        ) || info.description.equals(query, ignoreCase = true) || info.types.any {
            it.name.equals(
                query,
                ignoreCase = true
            )
        }
    }

    fun release() {
        recordSource?.let {
            // Cancelling and closing both channels, then nulling the source, lets a later
            // initialize build a new one.
            it.channelPair.responseChannel.cancel()
            it.channelPair.requestChannel.close()
        }
        recordSource = null
    }

    suspend fun dispatchAction(action: VerifiableCredentialDeletionState) {
        recordSource!!.channelPair.requestChannel.send(action)
    }

    fun fetchRecordSummariesForRecordsIds(identifiers: Set<Identifier<EncryptedVerifiableCredential>>) {
        viewModelScope.launch {
            // Does nothing until a state with a user has been delivered.
            recordSource?.liveData?.value?.user?.let { user ->
                val filteredIds = identifiers - selectedIdentifiers
                if (filteredIds.isEmpty()) return@launch

                selectedIdentifiers.addAll(identifiers)

                val dataIdsToFetch = filteredIds
                dispatchAction(
                    VerifiableCredentialDeletionState.DeleteVerifiableCredentials(
                        user.identifier,
                        dataIdsToFetch
                    ) { id -> selectedIdentifiers.remove(id) })
            }
        }
    }

    fun getCurrentState() {
        viewModelScope.launch {
            dispatchAction(VerifiableCredentialDeletionState.Idle)
        }
    }

    fun initialize(context: Context) {
        // Repeated calls reuse the existing source.
        if (recordSource == null) {
            recordSource = createRecordSource(context)
        }
    }

    override fun onCleared() {
        super.onCleared()
        release()
    }
}
