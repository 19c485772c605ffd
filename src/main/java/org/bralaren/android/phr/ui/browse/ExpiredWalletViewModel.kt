/*
 * Loads the current user's SMART Health Link card summaries that are flagged isRevoked and
 * publishes them, together with a loading flag, through state. load starts the first fetch only
 * once per view model, and refresh fetches again only after that. The view model also keeps a list
 * layout state so it survives a view recreation.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.healthcards.SHLUIUseCase
import org.bralaren.android.phr.data.user.UserRepository
import timber.log.Timber

/** Loads the current user's SMART Health Links that are past their expiry, for ExpiredWalletFragment. */
class ExpiredWalletViewModel(
    private val userRepository: UserRepository,
    private val shlUIUseCase: SHLUIUseCase,
) : ViewModel() {

    /**
     * The first state is loading with null summaries, so observers see a loading state before any
     * fetch starts.
     */
    private val mutableState = MutableLiveData(ExpiredCardsState(true, null))
    val state: LiveData<ExpiredCardsState> = mutableState
    private var loaded = false
    private var layoutState: Parcelable? = null

    fun layoutState(): Parcelable? = layoutState

    fun setLayoutState(state: Parcelable?) {
        layoutState = state
    }

    fun load() {
        if (loaded) return
        loaded = true
        reload()
    }

    fun refresh() {
        if (loaded) reload()
    }

    private fun reload() {
        viewModelScope.launch {
            // The previous summaries stay in place during a reload, so a refresh does not clear
            // the list.
            mutableState.value = ExpiredCardsState(true, mutableState.value?.summaries)
            val summaries = try {
                // No current user, any exception or no matching cards all end in an empty list;
                // cards with a null summary are dropped.
                userRepository.getCurrentUser()?.let { user ->
                    shlUIUseCase.getSHLCards(user.identifier)
                        .mapNotNull { shlUIUseCase.getSHLCardSummary(user.identifier, it.identifier) }
                        .filter { it.isRevoked }
                } ?: emptyList()
            } catch (e: Exception) {
                Timber.w(e, "Unable to load expired cards")
                emptyList()
            }
            mutableState.value = ExpiredCardsState(false, summaries)
        }
    }
}
