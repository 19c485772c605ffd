/*
 * Loads one health card for the record detail screen. load marks the state as loading, then in
 * viewModelScope fetches the current user, that user's credential JWT by id, and the issuer named
 * by its iss claim, and publishes the result through getState. Any exception is logged and ends in
 * a non-loading state with a null detail.
 */
package org.bralaren.android.phr.ui.healthcard.recorddetail

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.IssuerDao
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.browse.IssuerSummary
import timber.log.Timber

/**
 * Loads one stored health card of the current user and the issuer that signed it.
 */
class HealthCardRecordDetailViewModel(
    private val userRepository: UserRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val issuerDao: IssuerDao,
) : ViewModel() {

    /**
     * isLoading false with a null detail means the last load failed.
     */
    data class State(val isLoading: Boolean, val detail: HealthCardDetail?)

    /**
     * Starts out loading, so the screen shows progress before load is first called.
     */
    private val state = MutableLiveData(State(isLoading = true, detail = null))

    fun getState(): LiveData<State> = state

    fun load(context: Context, identifier: Identifier<EncryptedVerifiableCredential>) {
        // While reloading, the previous detail stays visible.
        state.value = State(isLoading = true, detail = state.value?.detail)
        viewModelScope.launch {
            val detail = try {
                val user = userRepository.getCurrentUser()
                    ?: throw IllegalStateException("No current user")
                val jwt = fhirRecordsDataSourceRepository.getVerifiableCredentialJwt(user.identifier, identifier)
                    ?: throw IllegalStateException("No health card with id $identifier")
                // The issuer is Known when iss matches a stored issuer; otherwise it is Unknown
                // with the iss value, or with an empty string when the claim is missing.
                val issuer = jwt.iss?.let { issuerDao.findIssuer(it) }
                    ?.let { IssuerSummary.Known(it.issuer) }
                    ?: IssuerSummary.Unknown(jwt.iss ?: "")
                // The identifier's string form serves as the card number.
                HealthCardDetail(HealthCardRecord.fromJwt(jwt, identifier.toString()), issuer)
            } catch (e: Exception) {
                Timber.w(e, "Unable to load health card")
                null
            }
            state.value = State(isLoading = false, detail = detail)
        }
    }
}
