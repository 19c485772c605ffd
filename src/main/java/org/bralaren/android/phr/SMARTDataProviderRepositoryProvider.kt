/*
 * Obtains a SMARTDataProviderRepository from ServiceLocatorImpl for the given context, registers
 * it through setSmartDataProviderRepository and returns that same instance, so the locator and the
 * caller share one reference.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository

internal class SMARTDataProviderRepositoryProvider(private val context: Context) : () -> SMARTDataProviderRepository {
    override fun invoke(): SMARTDataProviderRepository {
        val smartDataProviderRepository = ServiceLocatorImpl.instance.provideSmartDataProviderRepository(context)
        ServiceLocatorImpl.instance.setSmartDataProviderRepository(smartDataProviderRepository)
        return smartDataProviderRepository
    }
}
