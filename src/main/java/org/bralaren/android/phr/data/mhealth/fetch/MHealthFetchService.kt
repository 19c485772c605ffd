/*
 * Declares the service used by the default fetch repository, with the same two operations taking a
 * prepared fetch.
 */
package org.bralaren.android.phr.data.mhealth.fetch

import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIPageResponse

interface MHealthFetchService {

    suspend fun fetchPages(fetch: MHealthPreparedFetch): List<BaseMHealthAPIPageResponse>

    suspend fun fetch(fetch: MHealthPreparedFetch): BaseMHealthIndividualResource
}
