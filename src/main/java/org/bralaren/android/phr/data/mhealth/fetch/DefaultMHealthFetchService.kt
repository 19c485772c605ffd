/*
 * Runs prepared mHealth fetches over the HTTP service and turns each response body into a page or
 * an individual resource, using the fetch's own deserializer. Both public methods go through
 * sendRequest, which picks GET or POST from the fetch's method and retries only on connection
 * errors. fetchPages follows page tokens and gathers the pages in order, while fetch makes a
 * single request.
 */
package org.bralaren.android.phr.data.mhealth.fetch

import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIPageResponse
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource

class DefaultMHealthFetchService(
    private val httpService: HTTPService
): MHealthFetchService {

    companion object

    /**
     * The when is an expression over GET and POST, so a new method value stops this from compiling
     * until it is handled here.
     */
    private suspend fun <T> sendRequest(
        uri: String,
        headers: Map<String, String>,
        pageResponseTransformation: (String) -> T,
        method: MHealthPreparedFetch.Method,
        numRetries: Int,
        bodyJson: String?
    )  : T {
        return when(method) {
            MHealthPreparedFetch.Method.GET -> getWithRetries(
                uri,
                headers,
                pageResponseTransformation,
                numRetries)

            // A POST with no body is sent with an empty string as its body.
            MHealthPreparedFetch.Method.POST -> postWithRetries(
                uri,
                headers,
                pageResponseTransformation,
                numRetries,
                bodyJson?:""
            )
        }
    }

    /**
     * Each retry recurses with one fewer retry, so a numRetries of 3 allows up to four attempts.
     * Only ConnectionError is caught, so any other exception reaches the caller on the first
     * failure.
     */
    private suspend fun <T> getWithRetries(uri: String,
                        headers: Map<String, String>,
                        pageResponseTransformation: (String) -> T,
                        numRetries: Int
    ) : T {
        try {
            return httpService.getString(uri, headers, pageResponseTransformation)
        } catch (e: HTTPServiceException.ConnectionError) {
            if (numRetries > 0) {
                return getWithRetries(uri, headers, pageResponseTransformation, numRetries-1)
            } else {
                throw e
            }
        }
    }

    private suspend fun <T> postWithRetries(uri: String,
                                       headers: Map<String, String>,
                                       pageResponseTransformation: (String) -> T,
                                       numRetries: Int,
                                       bodyJson: String
    ) : T {
        try {
            // Here the body comes before the headers, an argument order unlike getString.
            return httpService.postJsonLogged(uri, bodyJson, headers, pageResponseTransformation)
        } catch (e: HTTPServiceException.ConnectionError) {
            if (numRetries > 0) {
                return postWithRetries(uri, headers, pageResponseTransformation, numRetries-1, bodyJson)
            } else {
                throw e
            }
        }
    }

    override suspend fun fetchPages(fetch: MHealthPreparedFetch): List<BaseMHealthAPIPageResponse> {
        val results: MutableList<BaseMHealthAPIPageResponse> = mutableListOf()

        // The cast throws ClassCastException if the deserializer returns anything other than a
        // page response.
        val responseTransformer : (String) -> BaseMHealthAPIPageResponse
                = { value -> fetch.apiResponseDeserialization.deserialize(value) as BaseMHealthAPIPageResponse }

        var result = sendRequest(
            fetch.uri.toString(),
            fetch.headers,
            responseTransformer,
            fetch.method,
            3,
            fetch.body
        )
        results.add(result)

        // Each page's token is requested next until a page has none
        var pageToken = result.pageToken
        // Each page token is used as the whole request URI and reuses the original headers, method
        // and body. For example, a first page with token t1 and a second page with none give two
        // requests and a two-element list. If a request fails, it throws and the pages gathered so
        // far are lost.
        while(pageToken != null) {
            result = sendRequest(
                pageToken,
                fetch.headers,
                responseTransformer,
                fetch.method,
                3,
                fetch.body
            )
            results.add(result)
            pageToken = result.pageToken
        }
        return results
    }

    override suspend fun fetch(fetch: MHealthPreparedFetch): BaseMHealthIndividualResource {

        // Unlike fetchPages, no page token is followed: this is one request with up to three
        // retries.
        val responseTransformer : (String) -> BaseMHealthIndividualResource
                = { value -> fetch.apiResponseDeserialization.deserialize(value) as BaseMHealthIndividualResource }

        return sendRequest(
            fetch.uri.toString(),
            fetch.headers,
            responseTransformer,
            fetch.method,
            3,
            fetch.body
        )
    }
}
