/*
 * Storage abstraction that lists client applications created since a given date.
 */
package org.bralaren.android.phr.data.interapp.datasource

import java.util.Date
import org.bralaren.android.phr.data.interapp.models.ClientApplication

interface ClientApplicationDataSource {
    suspend fun getCreatedSince(createdSince: Date): List<ClientApplication>
}
