/*
 * Holds the invitation-code screen's state. A TextWatcher copies each edited text into searchTerm.
 * checkInvitationCode suspends on the provider list fetcher, then compares every provider
 * identifier with the code, ignoring case under the default locale.
 */
package org.bralaren.android.phr.ui.provider

import android.text.Editable
import android.text.TextWatcher

import androidx.lifecycle.ViewModel

import java.util.Locale
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.selectprovider.DataProviderListFetcher

class ProviderAuthInvitationCodeViewModel(private val getDataProvidersUseCase: DataProviderListFetcher) : ViewModel() {
    var searchTerm: String = ""
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            searchTerm = s?.toString() ?: ""
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * Returns true only when exactly one provider matches, so both zero matches and duplicate
     * matches give false.
     */
    suspend fun checkInvitationCode(invitationCode: String) =
        suspendCoroutineUninterceptedOrReturn<List<DataProvider>> { getDataProvidersUseCase.fetchDataProviders(it) }.filter {
            it.identifier.toString().lowercase(Locale.getDefault()) == invitationCode.lowercase(Locale.getDefault())
        }.size == 1
}
