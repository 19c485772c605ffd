package org.bralaren.android.phr.ui.shl

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.withStarted
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.healthcards.SHLUIUseCase
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.android.phr.data.wallet.ExternalWalletRepository
import org.bralaren.android.phr.data.wallet.WalletIdentifier
import org.bralaren.android.phr.data.wallet.WalletStatus
import org.bralaren.android.phr.service.ips.IPSStoreDeleteUseCase
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import timber.log.Timber

/**
 * Loads one stored smart health link of the current user for an SHL card screen: the card first,
 * then its QR codes. A link that can't be found or read ends in Failed. For the selected card it
 * also shares, deletes (an IPS link from the IPS store too) and saves to an external wallet.
 */
class SHLInterappCardViewModel(
    private val userRepository: UserRepository,
    private val shlUIUseCase: SHLUIUseCase,
    private val shlDao: SHLDao,
    private val ipsStoreDeleteUseCase: IPSStoreDeleteUseCase,
    private val externalWalletRepository: ExternalWalletRepository,
) : ViewModel() {

    private val mutableUiState = MutableLiveData<SHLUiState>(SHLUiState.Initial)
    val uiState: LiveData<SHLUiState> = mutableUiState

    /** The link the view button opens, set by the screen once the card is loaded. */
    var shlUrl: String = ""

    private val mutableWalletsAvailability = MutableLiveData(WalletsAvailability(null, null))
    val walletsAvailability: LiveData<WalletsAvailability> = mutableWalletsAvailability

    private var identifier: Identifier<EncryptedSHL>? = null
    private var loadedSummary: SHLCardSummary? = null
    private var selectedSummary: SHLCardSummary? = null

    val type: SHLType?
        get() = selectedSummary?.type

    val providerName: String?
        get() = selectedSummary?.issuer

    fun load(context: Context, identifier: Identifier<EncryptedSHL>, lifecycleOwner: LifecycleOwner) {
        this.identifier = identifier
        mutableUiState.value = if (mutableUiState.value is SHLUiState.Loaded) SHLUiState.Refreshing else SHLUiState.Loading
        viewModelScope.launch {
            try {
                val user = userRepository.getCurrentUser() ?: throw IllegalStateException("No current user")
                val summary: SHLCardSummary = shlUIUseCase.getSHLCardSummary(user.identifier, identifier)
                    ?: throw IllegalStateException("No SHL card $identifier")
                loadedSummary = summary
                // Samsung Wallet is asked whether it takes SHL cards of the card's type on this device.
                launch {
                    mutableWalletsAvailability.value = WalletsAvailability(
                        externalWalletRepository.getWalletStatus(context, WalletIdentifier.GOOGLE_PAY),
                        externalWalletRepository.addShlCard(context, WalletIdentifier.SAMSUNG_PAY, summary.type),
                    )
                }
                // Both states are set once the screen observes, so it gets Loaded (the card) before ShowQrCode.
                lifecycleOwner.withStarted {
                    mutableUiState.value = SHLUiState.Loaded(summary)
                    mutableUiState.value = SHLUiState.ShowQrCode(summary, QrCodeSet.fromLink(summary.shlLink))
                }
            } catch (exception: Exception) {
                Timber.e(exception, "Unable to load SHL card")
                mutableUiState.value = SHLUiState.Failed(null)
            }
        }
    }

    /** Makes the loaded card with this id the one the actions work on. */
    fun selectSummary(id: String) {
        selectedSummary = loadedSummary?.takeIf { it.id == id }
        selectedSummary?.let { shlUrl = it.shlLink }
    }

    fun buildShareIntent(url: String): Intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, url)

    /** Deletes the selected card from this device, and an IPS link from the IPS store first. */
    suspend fun removeShl() {
        val summary = selectedSummary ?: return
        val identifier = identifier ?: return
        val user = userRepository.getCurrentUser() ?: return
        if (summary.type == SHLType.IPS) {
            ipsStoreDeleteUseCase.deleteIPS(summary.id)
        }
        shlDao.deleteEncryptedShls(listOf(identifier), user.identifier)
    }

    fun addToGoogleWallet(activity: Activity, callback: (AddToWalletResult) -> Unit) =
        addToWallet(activity, WalletIdentifier.GOOGLE_PAY, callback)

    fun addToSamsungWallet(activity: Activity, callback: (AddToWalletResult) -> Unit) =
        addToWallet(activity, WalletIdentifier.SAMSUNG_PAY, callback)

    private fun addToWallet(activity: Activity, walletIdentifier: WalletIdentifier, callback: (AddToWalletResult) -> Unit) {
        val summary = selectedSummary ?: return
        viewModelScope.launch {
            callback(externalWalletRepository.addShlViewerLink(activity, walletIdentifier, summary, summary.shlLink))
        }
    }

    /** The step Samsung Wallet needs before a card can be saved to it, or null when it is ready. */
    fun getDialogAction(): DialogAction? = when (val status = walletsAvailability.value?.samsung) {
        is WalletStatus.NeedsUpdate -> DialogAction.Primary(status.update)
        is WalletStatus.NeedsActivation -> DialogAction.Secondary(status.activate)
        else -> null
    }
}
