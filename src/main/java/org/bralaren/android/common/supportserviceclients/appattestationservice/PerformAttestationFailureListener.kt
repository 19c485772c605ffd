/*
 * Bridges a failed Play services task to a coroutine by resuming the held continuation with the
 * task's exception, so the suspended caller sees that exception thrown.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.google.android.gms.tasks.OnFailureListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

import com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse

internal class PerformAttestationFailureListener(
    private val continuation: Continuation<AttestationResponse?>
) : OnFailureListener {
    /**
     * A continuation may be resumed only once, so this must not fire after the same continuation
     * has already been resumed.
     */
    override fun onFailure(exception: Exception) =
        continuation.resumeWithException(exception)
}
