/*
 * Gets the FHIR record types a data provider supports through the SMART data provider repository
 * as a suspending call.
 */
package org.bralaren.android.phr.selectprovider;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.interapp.FHIRRecordType;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

public final class RecordTypesFetcher {
    public RecordTypesFetcher(SMARTDataProviderRepository smartDataProviderRepository) {
        Intrinsics.checkNotNullParameter(smartDataProviderRepository, "smartDataProviderRepository");
        repository = smartDataProviderRepository;
    }

    /**
     * provider is not checked. The list, or the suspended marker, is returned as given by the
     * repository.
     */
    public final Object fetchRecordTypes(DataProvider provider, kotlin.coroutines.Continuation<? super List<? extends FHIRRecordType>> $completion) {
        return repository.getSupportedFHIRRecordTypes(provider, $completion);
    }

    private final SMARTDataProviderRepository repository;
}
