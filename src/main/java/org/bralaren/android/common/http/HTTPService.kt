/*
 * Declares suspending request operations in which the caller supplies a transformation that turns
 * the response body, as bytes or text, into the result type T.
 */
package org.bralaren.android.common.http

/**
 * Network service protocol
 */
interface HTTPService {
    suspend fun <T> getRaw(
        url: String,
        headers: Map<String, String>?,
        responseTransformation: (ByteArray) -> T
    ): T
    suspend fun <T> postJson(
        url: String,
        json: String,
        headers: Map<String, String>?,
        responseTransformation: (String) -> T
    ): T

    /** Logs the url, json and headers, be wary of doing this with sensitive data.
     */
    suspend fun <T> postJsonLogged(
        requestUrl: String,
        json: String,
        headers: Map<String, String>,
        responseTransformation: (String) -> T
    ): T
    /**
     * headers defaults to null, so callers may omit it and pass the transformation as a trailing
     * lambda.
     */
    suspend fun <T> getString(
        url: String,
        headers: Map<String, String>? = null,
        responseTransformation: (String) -> T
    ): T
}
