/*
 * Contract for persisting conversion logs; it offers insertion only.
 */
package org.bralaren.android.phr.data.log.convertunreadabledata

interface ConvertUnreadableDataLogDataSource {
    suspend fun insert(log: ConvertUnreadableDataLog)

}
