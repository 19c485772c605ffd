/*
 * Holds the IPS wizard's request (chosen record types, title, passcode, expiry) and runs it for the
 * current user, reporting each step as live data. reset stops a generation under way.
 */
package org.bralaren.android.phr.ui.shl

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import org.bralaren.android.phr.data.user.UserRepository

class IpsViewModel(
    private val userRepository: UserRepository,
    private val requestIPSFromAPIUseCase: RequestIPSFromAPIUseCase,
) : ViewModel() {
    private data class Request(
        val resourceTypes: List<RequestIPSFromAPIUseCase.ResourceTypes>,
        val title: String,
        val passCode: String,
        val expiresAt: Long
    )

    private var request: Request? = null

    fun prepareIpsRequest(resourceTypes: List<RequestIPSFromAPIUseCase.ResourceTypes>, title: String, passCode: String, expiresAt: Long) {
        request = Request(resourceTypes, title, passCode, expiresAt)
    }

    fun requestIps(context: Context): LiveData<RequestIPSFromAPIUseCase.IpsState?> {
        val request = checkNotNull(request) { "prepareIpsRequest was not called" }
        val appContext = context.applicationContext
        return liveData {
            val user = userRepository.getCurrentUser() ?: return@liveData
            requestIPSFromAPIUseCase.requestIps(user.identifier, request.resourceTypes, request.title, request.passCode, request.expiresAt, appContext)
                .collect { emit(it) }
        }
    }

    fun reset() {
        requestIPSFromAPIUseCase.stop()
        request = null
    }
}
