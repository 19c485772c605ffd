/*
 * Runs one updates batch per ViewModel: loadBatch gets a request/response channel pair from
 * GetSingleUpdatesBatchUseCase, bound to viewModelScope, and exposes the response side as LiveData
 * through getState. Commands travel over the request channel, either summary loads for record ids
 * or an idle load. pendingRecordIds stops the same ids from being sent again while a load is still
 * open. loadBatch must come first, because getState and every send read batchHolder with !!, and
 * onCleared tears the batch down.
 */
package org.bralaren.android.phr.ui.updates

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.model.ChannelPairWithLiveData
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase
import org.bralaren.android.phr.updates.ResourceLoadCommand
import org.bralaren.android.phr.updates.SyncSummary
import org.bralaren.android.phr.updates.SyncSummaryRequest

class SingleUpdatesBatchViewModel(
    private val getSingleUpdatesBatchUseCase: GetSingleUpdatesBatchUseCase
) : ViewModel() {

    /**
     * Null until loadBatch runs, and null again after releaseBatch.
     */
    private var batchHolder: ChannelPairWithLiveData<ResourceLoadCommand,SyncSummary>? = null
    private var batchType: SyncSummaryRequest? = null

    private fun releaseBatch() {
        if (batchHolder != null) {
            val batchHolderNotNull = batchHolder!!
           // The response side is cancelled so nothing more is delivered, then the request side is
           // closed so any later send throws.
           batchHolderNotNull.channelPair.responseChannel.cancel()
           batchHolderNotNull.channelPair.requestChannel.close()
            assert(!(batchHolderNotNull.liveData.hasObservers()))
        }
        batchHolder = null
    }

    private fun createBatch(
        batchType: SyncSummaryRequest,
        context: Context
    ): ChannelPairWithLiveData<ResourceLoadCommand, SyncSummary> {
        val channelPair = getSingleUpdatesBatchUseCase.createUpdatesBatch(
            appContext = context,
            scope = viewModelScope,
            syncSummaryRequest = batchType
        )
        return ChannelPairWithLiveData(
            channelPair,
            channelPair.responseChannel.receiveAsFlow().asLiveData()
        )
    }

    private suspend fun sendEvent(command: ResourceLoadCommand) {
        // Suspends until the channel accepts the command, and throws if no batch has been loaded.
        batchHolder!!.channelPair.requestChannel.send(command)
    }

    private val pendingRecordIds = HashSet<Identifier<EncryptedFHIRRRecord>>()

    fun fetchRecordSummaryInfo(userId: Identifier<User>, recordIds: Set<Identifier<EncryptedFHIRRRecord>>) {
        // With {a} pending and {a, b} requested, only {b} is sent and pending becomes {a, b}.
        val selectedIds = recordIds - pendingRecordIds
        val request = ResourceLoadCommand.LoadResourceSummaries(
            userId,
            selectedIds,
            { pendingRecordIds.remove(it) }
        )
        pendingRecordIds.addAll(selectedIds)
        // If every id is already pending, no command is sent.
        if (selectedIds.isNotEmpty()) {
            viewModelScope.launch { sendEvent(request) }
        }
    }

    fun getCurrentState() {
        viewModelScope.launch { sendEvent(ResourceLoadCommand.IdleLoad.INSTANCE) }
    }

    fun getState(): LiveData<SyncSummary> = batchHolder!!.liveData

    fun loadBatch(
        batchType: SyncSummaryRequest,
        context: Context
    ) {
        // A repeat call with an equal request type keeps the existing batch and the LiveData that
        // observers already hold.
        if (batchHolder == null || this.batchType != batchType ) {
            this.batchType = batchType
            batchHolder = createBatch(batchType, context)
        }
    }

    override fun onCleared() {
        super.onCleared()
        releaseBatch()
    }
}
