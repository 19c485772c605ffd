/*
 * Runs vaccine lookups and full replacement against the Room DAO, moving every call onto the
 * injected I/O dispatcher so callers need not switch threads.
 */
package org.bralaren.android.phr.data.vaccine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DefaultVaccineLocalDataSource(
    private val vaccineDao: VaccineDao,
    private val ioDispatcher: CoroutineDispatcher
): VaccineLocalDataSource{

    override suspend fun getVaccine(cvx: Int): Vaccine? = withContext(ioDispatcher){
        vaccineDao.getVaccine(cvx)
    }

    /**
     * Delegates to one DAO transaction, so the delete and insert commit together.
     */
    override suspend fun overwriteVaccines(vaccines: List<Vaccine>) = withContext(ioDispatcher){
        vaccineDao.insertAndDeleteInTransaction(vaccines)
    }

    suspend fun getVaccines(): List<Vaccine> = withContext(ioDispatcher){
        vaccineDao.getVaccines()
    }



}
