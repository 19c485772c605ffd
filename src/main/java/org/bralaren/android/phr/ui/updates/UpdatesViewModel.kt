/*
 * Drives an updates screen: the updates store returns a request channel and a response channel,
 * and the responses are exposed as LiveData. init must run before getUpdatesLiveData, sendRequest
 * or getPlaceholderImage, because it builds the avatar map and the channel pair. onCleared cancels
 * the response channel and closes the request channel. The latest emitted model supplies the
 * current user for starting or stopping a provider fetch. Launch-context fields for a pending VC
 * file or provider are cleared from the stored context once consumed, so later calls no longer see
 * them.
 */
package org.bralaren.android.phr.ui.updates

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.launchcontext.LaunchContext
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.DataFetchFacade
import org.bralaren.android.phr.selectprovider.DataProviderFetcher
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase
import org.bralaren.android.phr.domain.healthcards.VcFileLoader
import org.bralaren.android.phr.launchcontextui.LaunchContextGetter
import org.bralaren.android.phr.launchcontextui.LaunchContextSetter
import org.bralaren.android.phr.updates.GetUpdatesUseCase
import org.bralaren.android.phr.updates.UpdatesAction
import org.bralaren.android.phr.updates.UpdatesModel
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.provider.auth.AuthException
import org.bralaren.android.phr.util.LetterAvatars
import timber.log.Timber

class UpdatesViewModel(
  private val getUpdatesUseCase: GetUpdatesUseCase,
  private val forceFetchUseCase: DataFetchFacade,
  private val getLaunchContextUseCase: LaunchContextGetter,
  private val setLaunchContextUseCase: LaunchContextSetter,
  private val getDataProviderUseCase: DataProviderFetcher,
  private val loadVCsFromFileUseCase: VcFileLoader,
  private val insertVCsUseCase: InsertVCsUseCase,
  private val getCurrentUserUseCase: GetCurrentUserUseCase,
) : ViewModel() {
  /**
   * Built in init; reading it before init throws UninitializedPropertyAccessException.
   */
  private lateinit var placeholderImageMap: Map<Char, Drawable>
  /**
   * Null until init and again after clearChannel; the !! accessors throw in those states, while
   * recordProviderAuth and refreshProvider just do nothing.
   */
  private var channelData: UpdatesChannelData? = null

  /**
   * Cancels the response side before closing the request side; the assert expects every observer
   * to be gone by teardown.
   */
  private fun clearChannel() {
    channelData?.run {
      channelPair.responseChannel.cancel()
      channelPair.requestChannel.close()
      assert(!this.liveData.hasObservers())
    }
    channelData = null
  }

  private fun createChannelData(): UpdatesChannelData {
    val channelPair = getUpdatesUseCase.createStore(viewModelScope)
    // receiveAsFlow leaves the channel open when asLiveData stops collecting (5 s after its last
    // observer goes), so the LiveData collects again when an observer comes back.
    val liveData =
      channelPair
        .responseChannel
        .receiveAsFlow()
        .asLiveData()
    return UpdatesChannelData(channelPair, liveData)
  }

  private fun getCurrentLaunchContext(): LaunchContext? = getLaunchContextUseCase.getLaunchContext()

  suspend fun sendRequest(action: UpdatesAction) {
    channelData!!.channelPair.requestChannel.send(action)
  }

  /**
   * Launched in viewModelScope so callers can send Idle without suspending.
   */
  fun getCurrentState() {
    viewModelScope.launch { sendRequest(UpdatesAction.Idle) }
  }

  /**
   * Looks up the initial that LetterAvatars derives from the provider name; an initial missing
   * from the map throws ServerException.
   */
  fun getPlaceholderImage(provider: DataProvider): Drawable {
    val initial = LetterAvatars.Companion.getInitial(provider.name)
    return placeholderImageMap[initial]
      ?: throw AuthException.ServerException("Image missing for ${provider.name}")
  }

  fun getUpdatesLiveData(): LiveData<UpdatesModel> = channelData!!.liveData

  suspend fun importVCIfNeeded(context: Context) {
    Timber.d("importVCIfNeeded")
    val currentLaunchContext = getCurrentLaunchContext() ?: return
    val file = currentLaunchContext.fhirBackedVCFile ?: return
    Timber.d("importVCIfNeeded got file $file")
    // The file is cleared before loading, so a file that fails to load is not tried again on the
    // next call.
    setLaunchContextUseCase.setLaunchContext(
      currentLaunchContext.copy(fhirBackedVCFile = null)
    )
    val credentials =
      try {
        loadVCsFromFileUseCase.loadCredentials(context = context, uri = file)
      } catch (t: Throwable) {
        Timber.e(t, "Exception occurred while loading the VC from file")
        return
      }
    // With no current user, the loaded credentials are dropped.
    val user = getCurrentUserUseCase.getCurrentUser() ?: return
    insertVCsUseCase.insertVCs(
      credentials,
      null,
      user.identifier,
      SynchronizedTime.getTime(),
    )
  }

  data class ProviderAuthLaunchInfo(
    val providerId: Identifier<DataProvider>,
    val userId: Identifier<User>,
  )

  /**
   * Returns info only when the launch context names a provider not already linked: providerId P
   * with linked [A, B] gives (P, user), while linked [P] gives null. The id is cleared only once
   * both user and linked list are present, so an earlier null return keeps it for a later call.
   */
  fun getProviderAuthLaunchInfo(updatesModel: UpdatesModel): ProviderAuthLaunchInfo? {
    val currentLaunchContext = getCurrentLaunchContext() ?: return null
    val providerId = currentLaunchContext.providerIdentifier ?: return null
    val user = updatesModel.currentUser ?: return null
    val linkedProviders = updatesModel.linkedProvidersWithAuthLogs ?: return null
    setLaunchContextUseCase.setLaunchContext(currentLaunchContext.copy(providerIdentifier = null))
    if (!linkedProviders.map { it.dataProvider.identifier }.contains(providerId)) {
      return ProviderAuthLaunchInfo(providerId, user.identifier)
    }
    return null
  }

  fun recordProviderAuth(dataProvider: DataProvider) {
    // Uses the latest emitted model; if nothing has been emitted yet or it has no current user, no
    // fetch is stopped.
    channelData?.liveData?.value?.currentUser?.let {
      forceFetchUseCase.stopFetch(dataProvider.identifier, it.identifier)
    }
  }

  fun refreshProvider(dataProvider: DataProvider) {
    channelData?.liveData?.value?.currentUser?.let {
      forceFetchUseCase.startFetch(dataProvider.identifier, it.identifier)
    }
  }

  suspend fun shouldLaunchProviderAuth(launchInfo: ProviderAuthLaunchInfo): Boolean {
    // The continuation goes to fetchDataProvider, whose return value either completes this call at
    // once or marks it suspended until the continuation is resumed; true when a provider is found.
    return suspendCoroutineUninterceptedOrReturn<DataProvider?> {
      getDataProviderUseCase.fetchDataProvider(launchInfo.providerId, it)
    } != null
  }

  /**
   * The avatar map is rebuilt on every call, but the channel pair is built only once, so repeated
   * calls keep the same store.
   */
  fun init(context: Context) {
    placeholderImageMap = LetterAvatars.Companion.getAvatarMap(context, 100)
    if (channelData == null) {
      channelData = createChannelData()
    }
  }

  private data class UpdatesChannelData(
    val channelPair: ChannelPair<UpdatesAction, UpdatesModel>,
    val liveData: LiveData<UpdatesModel>,
  )

  override fun onCleared() {
    super.onCleared()
    clearChannel()
  }
}
