package org.bralaren.android.phr.ui.shl

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.healthcards.SHLUIUseCase
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import timber.log.Timber

/**
 * Loads one stored smart health link of the current user for an SHL card screen: the card first,
 * then its QR codes. A link that can't be found or read ends in Failed.
 */
class SHLInterappCardViewModel(
    private val userRepository: UserRepository,
    private val shlUIUseCase: SHLUIUseCase,
) : ViewModel() {

    private val mutableUiState = MutableLiveData<SHLUiState>(SHLUiState.Initial)
    val uiState: LiveData<SHLUiState> = mutableUiState

    /** The link the view button opens, set by the screen once the card is loaded. */
    var shlUrl: String = ""

    fun load(context: Context, identifier: Identifier<EncryptedSHL>, lifecycleOwner: LifecycleOwner) {
        mutableUiState.value = if (mutableUiState.value is SHLUiState.Loaded) SHLUiState.Refreshing else SHLUiState.Loading
        viewModelScope.launch {
            try {
                val user = userRepository.getCurrentUser() ?: throw IllegalStateException("No current user")
                val summary: SHLCardSummary = shlUIUseCase.getSHLCardSummary(user.identifier, identifier)
                    ?: throw IllegalStateException("No SHL card $identifier")
                mutableUiState.value = SHLUiState.Loaded(summary)
                mutableUiState.value = SHLUiState.ShowQrCode(summary, QrCodeSet.fromLink(summary.shlLink))
            } catch (exception: Exception) {
                Timber.e(exception, "Unable to load SHL card")
                mutableUiState.value = SHLUiState.Failed(null)
            }
        }
    }
}
