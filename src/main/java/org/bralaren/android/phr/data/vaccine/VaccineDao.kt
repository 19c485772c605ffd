/*
 * Declares Room queries over vaccine_table: lookup by CVX code, full listing, and bulk delete and
 * insert combined into a transactional replace.
 */
package org.bralaren.android.phr.data.vaccine

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface VaccineDao {
    @Query("SELECT * FROM vaccine_table WHERE cvxCode = :cvx")
    suspend fun getVaccine(cvx: Int): Vaccine?

    @Query("DELETE FROM vaccine_table")
    suspend fun deleteAll(): Int

    @Query("SELECT * FROM vaccine_table")
    suspend fun getVaccines(): List<Vaccine>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vaccines: List<Vaccine>)

    @Transaction
    suspend fun insertAndDeleteInTransaction(vaccines: List<Vaccine>) {
        // Clearing first drops vaccines absent from the new list; inside the transaction a failed
        // insert rolls the delete back.
        deleteAll()
        insertAll(vaccines)
    }

}
