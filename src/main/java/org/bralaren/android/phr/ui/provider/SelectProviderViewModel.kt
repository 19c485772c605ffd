/*
 * Feeds the provider selection screen. init builds a request/response channel pair from the use
 * case in viewModelScope, and exposes the responses as LiveData, optionally narrowed to one
 * provider identifier. Search text goes out as SearchAction.Query on the request channel, and
 * SelectProviderInfoModel values come back. init must run before liveData or getPlaceholderImage
 * are read, since both depend on state it sets. onCleared cancels the response side and closes the
 * request side.
 */
package org.bralaren.android.phr.ui.provider

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.selectprovider.GetSelectProviderInfoUseCase
import org.bralaren.android.phr.selectprovider.SearchAction
import org.bralaren.android.phr.selectprovider.SelectProviderInfoModel
import org.bralaren.android.phr.provider.auth.AuthException
import org.bralaren.android.phr.util.LetterAvatars

class SelectProviderViewModel(private val getSelectProviderInfoUseCase: GetSelectProviderInfoUseCase) : ViewModel() {
    /**
     * Null until init runs and again after releaseChannel. init keeps an existing instance, so a
     * repeated call reuses the same channels and LiveData.
     */
    private var channelData: SelectProviderChannelData? = null
    private lateinit var placeholderImageMap: Map<Char, Drawable>

    /**
     * Throws NullPointerException if read before init or after onCleared.
     */
    val liveData: LiveData<SelectProviderInfoModel>
        get() = channelData!!.liveData

    private fun releaseChannel() {
        channelData?.let {
            it.channelPair.responseChannel.cancel()
            it.channelPair.requestChannel.close()
        }
        channelData = null
    }

    private fun createChannelData(selectProviderContext: ProviderAuthState, timeout: Long, identifier: Identifier<DataProvider>?): SelectProviderChannelData {
        val channelPair = getSelectProviderInfoUseCase(selectProviderContext, viewModelScope, timeout)
        return SelectProviderChannelData(
            channelPair,
            FilteredChannelFlow(channelPair.responseChannel.receiveAsFlow(), identifier).asLiveData()
        )
    }

    /**
     * Looks up the avatar by the initial that LetterAvatars derives from the provider name. An
     * initial with no entry in the map raises ServerException.
     */
    fun getPlaceholderImage(provider: DataProvider): Drawable =
        placeholderImageMap.get(LetterAvatars.Companion.getInitial(provider.name))
            ?: throw AuthException.ServerException("Image missing for ${provider.name}")

    fun init(selectProviderContext: ProviderAuthState, context: Context, timeout: Long, identifier: Identifier<DataProvider>?) {
        // Reloaded on every init call, even when the existing channels are kept.
        placeholderImageMap = LetterAvatars.Companion.getAvatarMap(context, 100)

        if (channelData == null) {
            channelData = createChannelData(selectProviderContext, timeout, identifier)
        }
    }

    /**
     * A null term is sent as an empty query, and nothing is sent before init. The send runs in a
     * coroutine because it can suspend.
     */
    fun updateWithSearchTerm(searchTerm: String?) {
        viewModelScope.launch {
            channelData?.channelPair?.requestChannel?.send(SearchAction.Query(searchTerm ?: ""))
        }
    }

    override fun onCleared() {
        super.onCleared()
        releaseChannel()
    }

    // Restricts the emitted providers to the given identifier, when one is set.
    private class FilteredChannelFlow(
        private val flow: Flow<SelectProviderInfoModel>,
        private val identifier: Identifier<DataProvider>?
    ) : Flow<SelectProviderInfoModel> {

        override suspend fun collect(collector: FlowCollector<SelectProviderInfoModel>) {
            this.flow.collect(FilteredChannelCollector(collector, this))
        }

        private class FilteredChannelCollector(
            private val collector: FlowCollector<SelectProviderInfoModel>,
            private val owner: FilteredChannelFlow
        ) : FlowCollector<SelectProviderInfoModel> {
            /**
             * With an identifier set, each model is re-emitted with its providers narrowed to
             * those whose identifier equals it, and other fields copied unchanged. For example,
             * three providers with one match become a one-element list, and no match gives an
             * empty list. Without an identifier, the value passes through as it is.
             */
            override suspend fun emit(value: SelectProviderInfoModel) {
                collector.emit(
                    owner.identifier?.let { id ->
                        value.copy(value.currentUser, value.isLoading, value.searchTerm, value.providers.filter { it.provider.identifier == id }, value.timeoutReached)
                    } ?: value
                )
            }
        }
    }

    private data class SelectProviderChannelData(
        val channelPair: ChannelPair<SearchAction, SelectProviderInfoModel>,
        val liveData: LiveData<SelectProviderInfoModel>
    )
}
