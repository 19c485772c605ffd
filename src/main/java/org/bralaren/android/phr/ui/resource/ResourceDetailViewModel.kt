/*
 * Keeps at most one request/response session for a record's detail. load builds it from the use
 * case, submitRequest and refresh push states into its request channel, and getDetailLiveData
 * exposes its response channel as LiveData. load must run before the other public methods, and
 * onCleared ends the session.
 */
package org.bralaren.android.phr.ui.resource

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.receiveAsFlow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase
import org.bralaren.android.phr.domain.resource.ResourceDetailModel
import org.bralaren.android.phr.domain.resource.ResourceDetailState
import org.bralaren.android.phr.model.ChannelPairWithLiveData

class ResourceDetailViewModel(
    private val getResourceDetailUseCase: GetResourceDetailUseCase
) : ViewModel() {
    /**
     * Null until load runs and again after releaseSession; while it is null, the !! in
     * submitRequest and getDetailLiveData throws NullPointerException.
     */
    private var session: ChannelPairWithLiveData<ResourceDetailState, ResourceDetailModel>? = null

    private fun releaseSession() {
        if (session != null) {
            // The response channel is cancelled and the request channel closed before the
            // reference is dropped.
            session?.channelPair?.responseChannel?.cancel()
            session?.channelPair?.requestChannel?.close()
        }
        session = null
    }

    private fun createSession(
        context: Context,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        resourceDetailType: ResourceDetailType
    ): ChannelPairWithLiveData<ResourceDetailState, ResourceDetailModel> {
        return getResourceDetailUseCase(
            context = context,
            scope = viewModelScope,
            recordIdentifier = recordIdentifier,
            userIdentifier = userIdentifier,
            detailType = resourceDetailType
        ).let {
            // receiveAsFlow consumes each response once, and asLiveData collects it only while the
            // LiveData has active observers.
            ChannelPairWithLiveData(
                it,
                it.responseChannel.receiveAsFlow()
                    .asLiveData()
            )
        }
    }

    /**
     * Suspends while the request channel cannot take the state yet.
     */
    suspend fun submitRequest(state: ResourceDetailState) {
        session!!.channelPair.requestChannel.send(state)
    }

    fun getDetailLiveData(): LiveData<ResourceDetailModel> {
        return session!!.liveData
    }

    fun refresh() {
        // Launched in viewModelScope because send suspends; the request is cancelled with the
        // scope if the view model is cleared first.
        viewModelScope.launch {
            submitRequest(ResourceDetailState.Default)
        }
    }

    fun load(
        context: Context,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        resourceDetailType: ResourceDetailType
    ) {
        // Later calls keep the first session, so a different record id, user id or detail type
        // passed afterwards is ignored.
        if (session == null) {
            session = createSession(context, recordIdentifier, userIdentifier, resourceDetailType)
        }
    }

    override fun onCleared() {
        super.onCleared()
        releaseSession()
    }

}
