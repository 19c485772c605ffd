/*
 * Storage abstraction for client applications. It saves applications, finds or observes one by
 * package name, reads metadata for a set of app ids, and reads or saves interface elements per app
 * id.
 */
package org.bralaren.android.phr.data.interapp.datasource

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata

interface ClientApplicationDataStore {
    suspend fun insertApplications(applications: List<ClientApplication>)

    /**
     * Returns null when no application has the package name.
     */
    suspend fun findByPackageName(packageName: String): ClientApplication?

    suspend fun observeByPackageName(packageName: String): Flow<ClientApplication?>

    /**
     * App ids with no stored metadata are left out of the result.
     */
    suspend fun getMetadataByAppIds(appIds: Set<String>): List<ClientApplicationMetadata>

    /**
     * Returns null when no interface elements are saved for appId.
     */
    suspend fun getInterfaceElements(appId: String): ClientApplicationInterfaceElements?

    suspend fun saveInterfaceElements(elements: ClientApplicationInterfaceElements)
}
