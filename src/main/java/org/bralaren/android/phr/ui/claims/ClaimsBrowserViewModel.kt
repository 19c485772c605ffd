/*
 * Adapts the claims use case's request/response channels for the UI. loadClaims asks the use case
 * for a channel pair once, running in viewModelScope, and wraps the response channel as LiveData.
 * Sorting changes travel back as intents on the request channel. claimsLiveData and
 * sendSortingDirection both require loadClaims to have run. onCleared cancels and closes the
 * channels.
 */
package org.bralaren.android.phr.ui.claims

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.bralaren.android.phr.claims.ClaimsForBrowsingModel
import org.bralaren.android.phr.claims.GetClaimsForBrowsingUseCase
import org.bralaren.android.phr.claims.GetClaimsForBrowsingUseCase.ClaimsIntent
import org.bralaren.android.phr.claims.SortingDirection
import org.bralaren.android.phr.model.ChannelPair

internal class ClaimsBrowserViewModel(
    private val getClaimsForBrowsingUseCase: GetClaimsForBrowsingUseCase,
) : ViewModel() {

    /**
     * Null before loadClaims and again after clearChannelData.
     */
    private var channelData: ClaimsChannelData? = null

    val claimsLiveData: LiveData<ClaimsForBrowsingModel> get() = channelData!!.liveData

    private fun clearChannelData() {
        channelData?.run {
            channelPair.responseChannel.cancel()
            channelPair.requestChannel.close()
            assert(!liveData.hasObservers())
        }
        channelData = null
    }

    private fun createChannelData(context: Context, sortingDirection: SortingDirection) : ClaimsChannelData {
        val channelPair = getClaimsForBrowsingUseCase(viewModelScope, context, sortingDirection)
        // With receiveAsFlow, each response is delivered to a single collector, so this LiveData
        // is the sole consumer of the channel.
        val liveData = channelPair.responseChannel.receiveAsFlow().asLiveData()
        return ClaimsChannelData(channelPair, liveData)
    }

    private data class ClaimsChannelData(val channelPair: ChannelPair<ClaimsIntent, ClaimsForBrowsingModel>, val liveData: LiveData<ClaimsForBrowsingModel>)

    suspend fun sendSortingDirection(intent: ClaimsIntent) {
        channelData!!.channelPair.requestChannel.send(intent)
    }

    fun loadClaims(context: Context, sortingDirection: SortingDirection) {
        // Later calls are ignored, so a different context or sortingDirection has no effect once
        // the channels exist.
        if(channelData == null) {
            channelData = createChannelData(context, sortingDirection)
        }
    }

    fun updateClaimsOrdering(direction: SortingDirection) {
        // Launched because send suspends. It still fails if loadClaims has not run, since
        // channelData is dereferenced with !!.
        viewModelScope.launch {
            sendSortingDirection(ClaimsIntent.ChangeSortingDirection(direction))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases both channels when the view model is discarded.
        clearChannelData()
    }
}
