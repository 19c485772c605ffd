/*
 * Builds a FetchManager from the injected factory, passing the application together with the SMART
 * data provider and log repositories. The result is handed to ServiceLocatorImpl as the data fetch
 * worker.
 */
package org.bralaren.android.phr

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.worker.datafetch.FetchManager
import org.bralaren.android.phr.worker.datafetch.FetchManagerFactory

internal class DataFetchWorkerProvider(private val fetchManagerFactory: FetchManagerFactory,
                                       private val smartDataProviderRepository: SMARTDataProviderRepository,
                                       private val logRepository: LogRepository,
                                       private val application: PHRApplication) : () -> FetchManager {
    /**
     * These dependencies come in through the constructor rather than from the locator, so both
     * repositories must already exist when this provider is built; also returns the same
     * FetchManager it registered.
     */
    override operator fun invoke(): FetchManager = fetchManagerFactory.create(application, smartDataProviderRepository, logRepository).also {
        ServiceLocatorImpl.instance.setDataFetchWorker(it)
    }
}
