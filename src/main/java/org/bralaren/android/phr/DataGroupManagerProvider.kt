/*
 * Obtains a DataGroupManager from ServiceLocatorImpl for the given context, records it through the
 * matching setter and returns that same instance to the caller.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.fhir.DataGroupManager

internal class DataGroupManagerProvider(private val context: Context) : () -> DataGroupManager {
    override fun invoke(): DataGroupManager {
        val dataGroupManager = ServiceLocatorImpl.instance.provideDataGroupManager(context)
        ServiceLocatorImpl.instance.setDataGroupManager(dataGroupManager)
        return dataGroupManager
    }
}
