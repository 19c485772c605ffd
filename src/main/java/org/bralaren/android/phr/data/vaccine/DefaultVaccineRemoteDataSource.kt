/*
 * Fetches the vaccine list from the attestation service client and converts each entry with
 * toVaccine, so callers receive Vaccine rows ready for storage.
 */
package org.bralaren.android.phr.data.vaccine

import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.phr.data.dataprovider.toVaccine

class DefaultVaccineRemoteDataSource(
    private val appAttestationServiceClient: AppAttestationServiceClient?,
) : VaccineRemoteDataSource {

    override suspend fun getVaccines(): List<Vaccine> {
        return (appAttestationServiceClient?.getVaccines() ?: emptyList()).map{ it.toVaccine() } //if client is null, just return an empty list
    }
}
