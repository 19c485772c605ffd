/*
 * Fetches the list of all data providers through the SMART data provider repository as a
 * suspending call.
 */
package org.bralaren.android.phr.selectprovider;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

public final class DataProviderListFetcher {
    public DataProviderListFetcher(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * Returns the repository result as is. Any ordering or filtering is left to the repository.
     */
    public final Object fetchDataProviders(kotlin.coroutines.Continuation<? super List<DataProvider>> $completion) {
        return smartDataProviderRepository.getAllDataProviders($completion);
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
