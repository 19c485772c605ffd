/*
 * Reads single vaccines from local storage, and syncs by pulling the remote list and replacing the
 * local table with it, reporting the identifiers that were stored.
 */
package org.bralaren.android.phr.data.vaccine

import org.bralaren.android.phr.data.Identifier

class DefaultVaccineRepository(
    private val vaccineLocalDataSource: VaccineLocalDataSource,
    private val vaccineRemoteDataSource: VaccineRemoteDataSource
): VaccineRepository {

    override suspend fun getVaccine(cvx: Int): Vaccine? {
        return vaccineLocalDataSource.getVaccine(cvx)
    }

    override suspend fun syncVaccines(): List<Identifier<Vaccine>> {
        val remoteVaccines = vaccineRemoteDataSource.getVaccines()
        // An empty download keeps the existing table instead of wiping it.
        if(remoteVaccines.isEmpty()){
            return emptyList()
        }
        vaccineLocalDataSource.overwriteVaccines(remoteVaccines)
        return remoteVaccines.map{ it.identifier }
    }
}
