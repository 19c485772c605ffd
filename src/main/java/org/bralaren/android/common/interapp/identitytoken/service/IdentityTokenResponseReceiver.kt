/*
 * Turns a result Bundle into the identity token string for BaseResponseReceiver, which holds the
 * continuation and handler.
 */
package org.bralaren.android.common.interapp.identitytoken.service

import android.os.Bundle
import android.os.Handler
import kotlin.coroutines.Continuation
import org.bralaren.android.common.interapp.BaseResponseReceiver

class IdentityTokenResponseReceiver(
    continuation: Continuation<String>,
    handler: Handler
) : BaseResponseReceiver<String>(continuation, handler) {
    /**
     * Yields null when the Bundle is null or has no IDENTITY_TOKEN entry.
     */
    override fun parseResponse(resultData: Bundle?): String? {
        return resultData?.let(IdentityTokenResponse::fromBundle)?.identityToken
    }
}
