/*
 * Contract for fetching the complete vaccine list from a remote source.
 */
package org.bralaren.android.phr.data.vaccine

interface VaccineRemoteDataSource {
    suspend fun getVaccines(): List<Vaccine>
}
