/*
 * Stores one consent row for whichever user the repository reports as current, stamped with the
 * time of the call. The view model then publishes Accepted or Failed through results once the
 * write finishes or fails.
 */
package org.bralaren.android.phr.ui.privacypolicy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.user.PrivacyPolicyConsent
import org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao
import org.bralaren.android.phr.data.user.UserRepository
import timber.log.Timber

/**
 * Records the current user's acceptance of the privacy policy.
 */
class PrivacyPolicyConsentViewModel(
    private val userRepository: UserRepository,
    private val privacyPolicyConsentDao: PrivacyPolicyConsentDao,
) : ViewModel() {

    /**
     * Failed covers both the case with no current user and any exception from the user lookup or
     * the insert.
     */
    sealed class Result {
        object Accepted : Result()
        object Failed : Result()
    }

    private val resultLiveData = MutableLiveData<Result>()

    /** One value per acceptConsent call. */
    val results: LiveData<Result> = resultLiveData

    fun acceptConsent() {
        // Each call launches its own coroutine and posts its own result, so two calls can store
        // two rows.
        viewModelScope.launch {
            val result = try {
                val user = userRepository.getCurrentUser()
                if (user == null) {
                    Result.Failed
                } else {
                    privacyPolicyConsentDao.insert(PrivacyPolicyConsent(user.identifier, Date()))
                    Result.Accepted
                }
            } catch (e: Exception) {
                Timber.e(e, "Could not store the privacy policy consent")
                Result.Failed
            }
            // Set on the main thread, because viewModelScope runs there; an observer that resumes
            // late sees only the latest value.
            resultLiveData.value = result
        }
    }
}
