package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation

import org.bralaren.android.common.supportserviceclients.ServiceCallback

import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource

class RemoteConfigCallback(
    continuation: Continuation<BufferedSource?>,
) : ServiceCallback<BufferedSource>(continuation) {

    /**
     * The body source is returned unparsed, so the caller reads the remote config bytes itself.
     */
    // Read into a Buffer here: ServiceCallback closes the body once parseBody returns, and a
    // source still backed by the closed body could no longer be read.
    override fun parseBody(body: ResponseBody): BufferedSource =
        Buffer().apply { writeAll(body.source()) }

    override fun describeResponse(response: Response): String =
        "Could not serialize RemoteConfig response"
}
