/*
 * Calls getCacheOrFetchResourceData for one user's record only for its effect; the result is
 * dropped, and any Throwable it raises is caught and ignored, so the caller never sees a failed
 * fetch.
 */
package org.bralaren.android.phr.data.fhir.datasource

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

private suspend fun DefaultFHIRRecordsDataSourceRepository.prefetchResourceData(
    identifier: Identifier<User>,
    resourceIdentifier: Identifier<EncryptedFHIRRRecord>
) {
    try {
        this.getCacheOrFetchResourceData(identifier, resourceIdentifier)
    } catch (t: Throwable) {
        //Do nothing, failed to fetch.
    }
}
