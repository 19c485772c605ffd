package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.google.android.gms.tasks.OnSuccessListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import o1.c.a.c.e.d

internal class PerformAttestationSuccessListener(
    private val continuation: Continuation<d?>
) : OnSuccessListener<d?> {
    /**
     * Resumes the waiting coroutine with the task result, which may be null. A continuation may be
     * resumed only once.
     */
    override fun onSuccess(result: d?) =
        continuation.resume(result)
}
