/*
 * Write-only storage contract for vaccine sync logs.
 */
package org.bralaren.android.phr.data.log.vaccinesync

interface VaccineSyncLogDataSource {

    suspend fun insert(log: VaccineSyncLog)

}
