/*
 * Looks up one data provider by identifier through the SMART data provider repository as a
 * suspending call.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

public final class DataProviderFetcher {
    public DataProviderFetcher(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * providerId is not checked. The result, or the suspended marker, comes straight from the
     * repository.
     */
    public final Object fetchDataProvider(Identifier<DataProvider> providerId, kotlin.coroutines.Continuation<? super DataProvider> $completion) {
        return smartDataProviderRepository.getDataProvider(providerId, $completion);
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
