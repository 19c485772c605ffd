/*
 * Obtains a DataGroupRepository through ServiceLocatorImpl using the context, then writes it back
 * through setDataGroupRepository, so the locator and the caller hold the same reference.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository

internal class DataGroupRepositoryProvider(private val context: Context) : () -> DataGroupRepository {
    override operator fun invoke(): DataGroupRepository {
        val dataGroupRepository = ServiceLocatorImpl.instance.provideDataGroupRepository(context)
        ServiceLocatorImpl.instance.setDataGroupRepository(dataGroupRepository)
        return dataGroupRepository
    }
}
