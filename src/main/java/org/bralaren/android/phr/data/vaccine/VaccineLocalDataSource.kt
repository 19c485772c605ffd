/*
 * Contract for cached vaccine storage: lookup by CVX code and whole-list replacement.
 */
package org.bralaren.android.phr.data.vaccine

interface VaccineLocalDataSource {
    suspend fun getVaccine(cvx: Int): Vaccine?
    suspend fun overwriteVaccines(vaccines: List<Vaccine>)
}
