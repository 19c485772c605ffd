/*
 * Drives the consent activity through states published as a (previous, current) pair. handleIntent
 * reads the launch request identifier. processLaunchRequest moves from Idle to Locked, or to Ready
 * and then to Authorized or Failed. onActivityPaused locks the screen again and falls back to
 * Idle, and cancelLaunchRequest denies a request that is still pending. All of them share the
 * identifier kept in launchRequestIdentifier.
 */
package org.bralaren.android.phr.ui.authorization

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Date
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest
import timber.log.Timber

/**
 * State of SingleInterappConsentActivity for one single-authorization launch request: the
 * screen lock comes first, then the stored request is checked (known, pending, not expired).
 * Each state is published with the one before it.
 */
class ConsentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Authorized and Failed are terminal for processLaunchRequest: once either is current, later
     * calls return without change.
     */
    sealed class ConsentState {
        object IdleState : ConsentState()
        object LockedState : ConsentState()
        object ReadyState : ConsentState()
        data class AuthorizedState(val identifier: Identifier<SingleAuthorizationLaunchRequest>) : ConsentState()
        data class FailedState(val errorMessage: String) : ConsentState()
    }

    private val app get() = getApplication<PHRApplication>()
    /**
     * The first of the pair is the previous state and the second the current one. It starts as
     * (null, Idle).
     */
    private val mutableState = MutableLiveData<Pair<ConsentState?, ConsentState>>(Pair(null, ConsentState.IdleState))
    val state: LiveData<Pair<ConsentState?, ConsentState>> = mutableState
    private var launchRequestIdentifier: Identifier<SingleAuthorizationLaunchRequest>? = null

    /**
     * Shifts the current state into the previous slot. From (null, Idle), setting Locked gives
     * (Idle, Locked).
     */
    private fun setState(newState: ConsentState) {
        mutableState.value = Pair(mutableState.value?.second, newState)
    }

    /**
     * The reason goes only to the log. The user sees one fixed localized message whatever the
     * cause.
     */
    private fun fail(context: Context, reason: String) {
        Timber.e("Single authorization failed: $reason")
        setState(ConsentState.FailedState(context.getString(R.string.authorization_exception_occurred)))
    }

    /**
     * A missing extra or one that does not parse leaves the identifier null and fails the screen.
     */
    fun handleIntent(context: Context, intent: Intent) {
        launchRequestIdentifier = intent.getStringExtra(SingleInterappConsentActivity.LAUNCH_REQUEST_IDENTIFIER)
            ?.let { Identifier.parseOrNull(it) }
        if (launchRequestIdentifier == null) fail(context, "no launch request identifier")
    }

    suspend fun processLaunchRequest(context: Context, intent: Intent) {
        // Reads the intent only when no identifier is stored yet, so a later intent does not
        // replace a parsed one.
        if (launchRequestIdentifier == null) handleIntent(context, intent)
        val identifier = launchRequestIdentifier ?: return
        val current = mutableState.value?.second
        if (current is ConsentState.AuthorizedState || current is ConsentState.FailedState) return
        // While isDeviceSecure reports true, the call stops at Locked. The stored request is read
        // only when it reports false.
        if (app.screenLockRepository.isDeviceSecure) {
            setState(ConsentState.LockedState)
            return
        }
        // Ready is published before the lookup, so observers see Ready and then Authorized or
        // Failed.
        setState(ConsentState.ReadyState)
        val request = app.singleAuthorizationLaunchRequestDao.findByIdentifier(identifier)
        // Checks run in order: unknown request, then a state other than pending, then expiry. The
        // first that matches gives the logged reason.
        when {
            request == null -> fail(context, "unknown launch request")
            request.state != SingleAuthorizationLaunchRequest.State.PENDING -> fail(context, "launch request is ${request.state}")
            request.expiration.before(Date()) -> fail(context, "launch request expired")
            else -> setState(ConsentState.AuthorizedState(identifier))
        }
    }

    // Leaving the screen locks it (as AuthorizationActivity does), so the request is processed
    // again, passcode first, on return.
    fun onActivityPaused() {
        app.screenLockRepository.lock()
        // A failure is kept so its message survives the pause. Any other state, Authorized
        // included, drops to Idle, so the next processLaunchRequest runs the checks again.
        if (mutableState.value?.second !is ConsentState.FailedState) setState(ConsentState.IdleState)
    }

    // A request still pending when the flow ends is denied, so it cannot be used again.
    suspend fun cancelLaunchRequest(context: Context, intent: Intent) {
        // Without a parsed identifier there is nothing to deny. Requests already approved or
        // denied are left as they are.
        val identifier = launchRequestIdentifier ?: return
        val dao = app.singleAuthorizationLaunchRequestDao
        dao.findByIdentifier(identifier)?.takeIf { it.state == SingleAuthorizationLaunchRequest.State.PENDING }?.let {
            dao.update(it.copy(state = SingleAuthorizationLaunchRequest.State.DENIED))
        }
    }
}
