/*
 * Passes a successful SafetyNet attestation result, which may be null, into the held continuation
 * so that the suspended caller resumes with it.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.google.android.gms.tasks.OnSuccessListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse

internal class PerformAttestationSuccessListener(
    private val continuation: Continuation<AttestationResponse?>
) : OnSuccessListener<AttestationResponse?> {
    /**
     * A null result is passed through unchanged, so the resumed caller must handle a null
     * AttestationResponse.
     */
    override fun onSuccess(result: AttestationResponse?) =
        continuation.resume(result)
}
