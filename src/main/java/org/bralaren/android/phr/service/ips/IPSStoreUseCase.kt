/*
 * Passes a bundle, a passcode and an expiry in milliseconds to the remote repository to store an
 * IPS. It returns the repository's CreateSHLResponse, built from the reply's id and shl values,
 * unchanged.
 */
package org.bralaren.android.phr.service.ips

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.bralaren.android.phr.data.fhir.ips.CreateSHLResponse
import org.bralaren.android.phr.data.fhir.ips.store.IPSStoreRemoteRepository

class IPSStoreUseCase(private val ipsStoreRemoteRepository: IPSStoreRemoteRepository) {
    suspend fun storeIPS(bundle: IBaseBundle, passCode: String, expiresAtInMillSec: Long): CreateSHLResponse {
        return ipsStoreRemoteRepository.storeIPS(bundle, passCode, expiresAtInMillSec)
    }
}
