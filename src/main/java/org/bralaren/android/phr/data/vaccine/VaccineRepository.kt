/*
 * Contract for syncing vaccines, returning stored identifiers, and looking one up by CVX.
 */
package org.bralaren.android.phr.data.vaccine

import org.bralaren.android.phr.data.Identifier

interface VaccineRepository {

    suspend fun syncVaccines(): List<Identifier<Vaccine>>

    suspend fun getVaccine(cvx: Int): Vaccine?
}
