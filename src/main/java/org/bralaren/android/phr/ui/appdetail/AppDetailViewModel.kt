/*
 * Turns an app id into LiveData of app detail info, fed by the response channel of the channel
 * pair that the detail use case returns. The pair and its LiveData are built once per ViewModel.
 * They must exist before getDetailData is called, and they are released when the ViewModel is
 * cleared.
 */
package org.bralaren.android.phr.ui.appdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.receiveAsFlow
import org.bralaren.android.phr.appauthorization.AppAuthUtils
import org.bralaren.android.phr.appauthorization.AppDetailInfo
import org.bralaren.android.phr.appauthorization.GetAppDetailInfoUseCase
import org.bralaren.android.phr.model.ChannelPairWithLiveData

class AppDetailViewModel(
    private val getAppDetailInfoUseCase: GetAppDetailInfoUseCase
) : ViewModel() {
    private var detailState: ChannelPairWithLiveData<AppAuthUtils, AppDetailInfo>? = null

    /**
     * Only the first call builds state; later calls keep the first stream, even with another app
     * id.
     */
    fun load(appId: String) {
        if(detailState == null) detailState = loadState(appId, viewModelScope)
    }

    /**
     * Throws NullPointerException if load has not run yet, or after the ViewModel is cleared.
     */
    fun getDetailData(): LiveData<AppDetailInfo> = detailState!!.liveData

    private fun loadState(
        appId: String,
        scope: CoroutineScope
    ): ChannelPairWithLiveData<AppAuthUtils, AppDetailInfo> {
        //Setup request/response channels and live data stream
        val workerChannels = getAppDetailInfoUseCase(appId, scope, null)
        // receiveAsFlow leaves the channel open when the LiveData stops collecting, so it collects
        // again when observed again.
        val liveData = workerChannels.responseChannel.receiveAsFlow().asLiveData()
        return ChannelPairWithLiveData(workerChannels, liveData)
    }

    override fun onCleared() {
        super.onCleared()
        cancelCollection()
    }

    /**
     * Cancelling the response channel ends the flow behind the LiveData, closing the request
     * channel stops further sends, and resetting the field lets load build fresh state.
     */
    private fun cancelCollection() {
        detailState?.channelPair?.responseChannel?.cancel()
        detailState?.channelPair?.requestChannel?.close()
        detailState = null
    }
}
