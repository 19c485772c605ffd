/*
 * Keeps one request/response channel pair from the summary store open at a time and exposes its
 * responses as LiveData. ensureHandle must run before getSummary, refreshState or emitRequest,
 * which dereference the handle with !! and throw otherwise. releaseHandle, also run from
 * onCleared, cancels the response side, closes the request side and clears the field, so a later
 * ensureHandle opens a fresh pair.
 */
package org.bralaren.android.phr.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.bralaren.android.phr.model.ChannelPairWithLiveData
import org.bralaren.android.phr.browse.DataTypesModel
import org.bralaren.android.phr.browse.DataTypesState
import org.bralaren.android.phr.browse.DataTypesSummaryStore

class BrowseDataTypesViewModel(
    private val getDataTypesSummaryUseCase: DataTypesSummaryStore
): ViewModel() {

    private var summaryHandle: ChannelPairWithLiveData<DataTypesState, DataTypesModel>? = null

    private fun createHandle() =
        getDataTypesSummaryUseCase.invoke(viewModelScope).let {
            ChannelPairWithLiveData(
                it,
                it.responseChannel.receiveAsFlow().asLiveData()
            )
        }

    fun releaseHandle() {
        summaryHandle?.let {
            it.channelPair.responseChannel.cancel()
            it.channelPair.requestChannel.close()
        }
        summaryHandle = null
    }

    internal suspend fun emitRequest(state: DataTypesState) =
        summaryHandle!!.channelPair.requestChannel.send(state)

    fun refreshState() {
        viewModelScope.launch {
            emitRequest(DataTypesState.Idle)
        }
    }

    fun getSummary() = summaryHandle!!.liveData

    fun ensureHandle() {
        if (summaryHandle == null) {
            summaryHandle = createHandle()
        }
    }

    override fun onCleared() {
        super.onCleared()
        releaseHandle()
    }
}
