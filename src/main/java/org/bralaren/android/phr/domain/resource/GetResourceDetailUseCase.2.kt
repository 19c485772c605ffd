package org.bralaren.android.phr.domain.resource

import android.content.Context

import kotlin.contracts.ExperimentalContracts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.ui.resource.ResourceDetailType

@ExperimentalContracts
@ExperimentalCoroutinesApi
class GetResourceDetailUseCase {

    /**
     * Collects the record proxy for as long as the calling coroutine runs. Each distinct proxy
     * becomes a set of state updates sent on the channel.
     */
    private suspend fun resourceFlowSetupLambda(
        scope: CoroutineScope,
        channel: SendChannel<StateStore.Update>,
        context: Context,
        userIdentifier: Identifier,
        recordIdentifier: Identifier,
    ) {

        // Loading upstream runs on Default, while collection stays in the caller's context.
        // Consecutive equal proxies are dropped, so an unchanged record does not rebuild the
        // detail.
        fhirRecordsDataSourceRepository.getRecordProxy(userIdentifier, recordIdentifier)
            .flowOn(Dispatchers.Default)
            .distinctUntilChanged { old, new -> old == new }
            .collect(
                ResourceFlowCollector(
                    scope = scope,
                    channel = channel,
                    context = context,
                    userIdentifier = userIdentifier,
                    recordIdentifier = recordIdentifier
                )
            )

    }

    private inner class ResourceFlowCollector(
        private val scope: CoroutineScope,
        private val channel: SendChannel<StateStore.Update>,
        private val context: Context,
        private val userIdentifier: Identifier,
        private val recordIdentifier: Identifier
    ) : FlowCollector<DataProxyForFHIRRecord?> {
        @ExperimentalCoroutinesApi
        override suspend fun emit(value: DataProxyForFHIRRecord?) {
            if (value == null) {
                // No record: clear provider, detail info and record type
                channel.send(
                    StateStore.Update.UpdateProvider(provider = null)
                )
                channel.send(StateStore.Update.UpdateResourceDetailInfo(null))
                channel.send(StateStore.Update.UpdateFHIRRecordType(null))
                return
            }

            // Provider info loads on IO in parallel and is not awaited. Its update may reach the
            // channel before or after the detail updates. Nothing is sent when getProviderInfo
            // returns null.
            scope.launch(Dispatchers.IO) {
                RecordProviderCollector(value, this).run {
                    getProviderInfo(context)?.also {
                        channel.send(StateStore.Update.UpdateProviderInfo(it))
                    }
                }
            }
            try {
                // A null detail ends this emission without sending anything, so earlier state
                // stays in place.
                val resourceDetail = loadResourceDetail(
                    context,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    recordIdentifier,
                    userIdentifier,
                    ResourceDetailType.READABLE
                ) ?: return
                channel.send(
                    StateStore.Update.UpdateResourceDetailInfo(
                        resourceDetail.first
                    )
                )
                // The record type is sent only after the detail info. If loading throws, the type
                // stays unchanged.
                channel.send(
                    StateStore.Update.UpdateFHIRRecordType(
                        StateStore.RecordTypeSelection.ByFhirType(value.fhirRecordType)
                    )
                )
            } catch (t: Throwable) {
                channel.send(StateStore.Update.UpdateRenderingException(t))
            }
        }
    }


}
