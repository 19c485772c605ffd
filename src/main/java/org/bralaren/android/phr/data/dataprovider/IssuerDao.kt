/*
 * Room access to issuers: a live stream of all issuers with their identities, a lookup by one
 * identity string, and a combined upsert.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface IssuerDao {
  @Transaction @Query("SELECT * FROM issuer_table")
  fun observeIssuers(): Flow<List<IssuerWithIdentities>>

  /**
   * Matches the identity string exactly as stored, not its lowercased form, and returns null when
   * nothing matches.
   */
  @Transaction @Query("SELECT iss.* FROM issuer_table iss INNER JOIN issuer_identity_table ON iss.identifier = issuer_identity AND issuer_identity_table.identifier = :iss")
  suspend fun findIssuer(iss: String): IssuerWithIdentities?

  @Transaction @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertWithIdentities(issuers: List<Issuer>, issuerIdentities: List<IssuerIdentity>)
}
