package org.bralaren.android.phr.data.fhir.ips.store

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.bralaren.android.phr.data.fhir.ips.CreateSHLResponse

/**
 * The IPS/SHL store server: storeIPS uploads a bundle under a passcode until its expiry and returns
 * the new link; deleteIPS removes a stored one by its id. IPSStoreHTTPClient implements it.
 */
interface IPSStoreRemoteRepository {
    suspend fun storeIPS(bundle: IBaseBundle, passCode: String, expiresAtInMillSec: Long): CreateSHLResponse

    suspend fun deleteIPS(ipsId: String): Boolean
}
