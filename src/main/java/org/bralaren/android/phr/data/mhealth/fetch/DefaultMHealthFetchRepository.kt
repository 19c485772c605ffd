/*
 * Implements the fetch repository by passing each prepared fetch straight to the injected fetch
 * service and returning its result unchanged. Paging, retries and deserialization therefore all
 * happen in the service.
 */
package org.bralaren.android.phr.data.mhealth.fetch

import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIPageResponse

class DefaultMHealthFetchRepository(
    private val mHealthFetchService: MHealthFetchService
) : MHealthFetchRepository {

    override suspend fun fetchPages(query: MHealthPreparedFetch): List<BaseMHealthAPIPageResponse> {
        return mHealthFetchService.fetchPages(query)
    }

    override suspend fun fetch(query: MHealthPreparedFetch): BaseMHealthIndividualResource {
        return mHealthFetchService.fetch(query)
    }

}
