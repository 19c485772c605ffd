/*
 * Storage operations for CHDID records that mirror the DIDDao queries, with the user lookup
 * exposed as a Flow of nullable values.
 */
package org.bralaren.android.phr.data.did

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

interface DIDDataSource {
    suspend fun findByShortIdentifier(shortIdentifier: String): CHDID?
    suspend fun insert(chdid: CHDID)
    fun observeByUserIdentifier(userIdentifier: Identifier<User>): Flow<CHDID?>
}
