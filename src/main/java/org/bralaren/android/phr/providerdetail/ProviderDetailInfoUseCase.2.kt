package org.bralaren.android.phr.providerdetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase.Action.Update.DataProviderEvent
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase.Action.Update.DataProviderIdEvent
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase.Action.Update.DataSyncEventWrapper
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase.Action.Update.DidModelEvent
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase.Action.Update.UserDataRequest
import org.bralaren.android.phr.providerdetail.ProviderDetailInfoUseCase.Action.Update.UserLoadRequest

class ProviderDetailInfoUseCase {
    inner class DataProviderFlowCollector(
        private val identifier: Identifier,
        private val channel: SendChannel<Any>
    ) {
        suspend fun run() {
            dataProviderRepository.observeDataProvider(identifier).distinctUntilChanged().collect {
                channel.send(DataProviderEvent(it))
                // Each provider emission sends the provider first and its id second, so receivers
                // always see the pair in that order.
                channel.send(DataProviderIdEvent(dataProviderRepository.getDataProviderId(it)))
            }
        }
    }

    inner class ActorSetupCollector(
        private val channel: SendChannel<Any>,
        private val identifier: Identifier
    ) {
        suspend fun run(coroutineScope: CoroutineScope) {
            // The lambda compares users by identifier only.
            userRepository.observeCurrentUser().distinctUntilChanged { old, new ->
                old?.identifier == new?.identifier
            }.collect { user ->
                user?.also {
                    // This send completes before any child coroutine below is launched, so the
                    // load request precedes their events on the channel.
                    channel.send(UserLoadRequest(it))

                    coroutineScope.launch {
                        ProviderAuthLoadCoroutine(it, coroutineScope)
                    }

                    coroutineScope.launch {
                        DataSyncEventCoroutine(it, coroutineScope)
                    }

                    coroutineScope.launch {
                        // Events are scoped to both the current user and this provider's
                        // identifier.
                        logRepository
                            .observeDataSyncEvents(it.identifier, identifier)
                            .distinctUntilChanged()
                            .collect {
                                channel
                                    .send(
                                        DataSyncEventWrapper(it)
                                    )
                            }
                    }

                    coroutineScope.launch {
                        didRepository.observeDid(user.identifier)
                            .collect { did ->
                                channel.send(DidModelEvent(did))
                                // A null did is still forwarded as a DidModelEvent, but starts no
                                // token collection.
                                did?.also {
                                    // Runs in the scope of the enclosing collection
                                    launch {
                                        dataProviderRepository.observeAccessToken(
                                            identifier,
                                            user.identifier
                                        ).collect { token ->
                                            if (token ==
                                                it.id
                                            ) {
                                                // Only a token equal to this did's id triggers the
                                                // data request; any other token value, including
                                                // null, is ignored.
                                                channel.send(UserDataRequest(did))
                                            }
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        }
    }
}
