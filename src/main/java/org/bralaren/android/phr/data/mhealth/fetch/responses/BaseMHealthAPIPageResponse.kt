/*
 * Marks an API response that holds one page of untyped results and a page token.
 */
package org.bralaren.android.phr.data.mhealth.fetch.responses

interface BaseMHealthAPIPageResponse: BaseMHealthAPIResponse {
    val pageToken: String?

    val results: List<*>
}
