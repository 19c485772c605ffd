/*
 * Asks the remote repository to delete a stored IPS by its SHL id and returns the repository's
 * Boolean result unchanged.
 */
package org.bralaren.android.phr.service.ips

import org.bralaren.android.phr.data.fhir.ips.store.IPSStoreRemoteRepository

class IPSStoreDeleteUseCase(private val ipsStoreRemoteRepository: IPSStoreRemoteRepository) {
    suspend fun deleteIPS(shlId: String): Boolean {
        return ipsStoreRemoteRepository.deleteIPS(shlId)
    }
}
