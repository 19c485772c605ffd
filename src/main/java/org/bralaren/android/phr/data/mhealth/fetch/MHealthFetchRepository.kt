/*
 * Declares the two fetch entry points: a list of page responses for a paged query, or one
 * individual resource.
 */
package org.bralaren.android.phr.data.mhealth.fetch

import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIPageResponse

interface MHealthFetchRepository {

    suspend fun fetchPages(query: MHealthPreparedFetch): List<BaseMHealthAPIPageResponse>

    suspend fun fetch(query: MHealthPreparedFetch): BaseMHealthIndividualResource

}
