/*
 * Resumes the coroutine waiting on a seamless onboarding request. BaseResponseReceiver handles the
 * result codes, and parseResponse turns an OK reply's bundle into a SeamlessOnboardingResponse, or
 * into null, which becomes MalformedResponse.
 */
package org.bralaren.android.common.interapp.beginauthorization

import android.os.Bundle
import android.os.Handler
import kotlin.coroutines.Continuation
import org.bralaren.android.common.interapp.BaseResponseReceiver

class SeamlessOnboardingResponseReceiver(
    continuation: Continuation<SeamlessOnboardingResponse>,
    handler: Handler
) : BaseResponseReceiver<SeamlessOnboardingResponse>(continuation, handler) {
    /**
     * A null bundle or one missing either part gives null.
     */
    override fun parseResponse(bundle: Bundle?): SeamlessOnboardingResponse? =
        bundle?.let { SeamlessOnboardingResponse.fromBundle(it) }
}
