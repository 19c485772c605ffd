/*
 * Loads app detail info as LiveData in the same way as the app detail ViewModel, except that it
 * passes 3 as the use case's third argument. It also offers a suspending call that removes a
 * connection's data group. Detail state is built once by load, read by getDetailData, and released
 * in onCleared.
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
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.interapp.ConnectionCloseUseCase
import org.bralaren.android.phr.model.ChannelPairWithLiveData

class CloseConnectionViewModel(
    private val closeConnectionUseCase: ConnectionCloseUseCase,
    private val getAppDetailInfoUseCase: GetAppDetailInfoUseCase
): ViewModel() {
    /**
     * Null before load and after onCleared; getDetailData throws NullPointerException while it is
     * null.
     */
    private var detailState: ChannelPairWithLiveData<AppAuthUtils, AppDetailInfo>? = null

    fun load(appId: String) {
        // A second call with a different app id is ignored, since state already exists.
        if(detailState == null) detailState = loadState(appId, viewModelScope)
    }

    fun getDetailData(): LiveData<AppDetailInfo> = detailState!!.liveData

    private fun loadState(
        customAppId: String,
        scope: CoroutineScope
    ): ChannelPairWithLiveData<AppAuthUtils, AppDetailInfo> {
        //Setup request/response channels and live data stream
        val workerChannels = getAppDetailInfoUseCase(customAppId, scope, 3)
        // receiveAsFlow leaves the channel open when the LiveData stops collecting, so it collects
        // again when observed again.
        val liveData = workerChannels.responseChannel.receiveAsFlow().asLiveData()
        return ChannelPairWithLiveData(workerChannels, liveData)
    }

    override fun onCleared() {
        super.onCleared()
        cancelCollection()
    }

    private fun cancelCollection() {
        detailState?.channelPair?.responseChannel?.cancel()
        detailState?.channelPair?.requestChannel?.close()
        detailState = null
    }

    /**
     * Suspends, so it must run in a coroutine; it leaves detailState untouched, so this call does
     * not rebuild the detail LiveData.
     */
    suspend fun closeConnection(connection: Connection) {
        closeConnectionUseCase.deleteDataGroupFor(connection)
    }
}
