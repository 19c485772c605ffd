/*
 * Pairs one prepared request with the page responses collected for it, kept in list order.
 */
package org.bralaren.android.phr.data.mhealth.fetch.responses

import org.bralaren.android.phr.data.mhealth.fetch.MHealthPreparedFetch

data class MHealthQueryWithPageResponses(
    val query: MHealthPreparedFetch,
    val responses: List<BaseMHealthAPIPageResponse>
)
