package org.bralaren.android.phr.selectprovider;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.log.LogRepository;

/**
 * Built from the provider and log repositories; both go through Intrinsics.checkNotNullParameter, and neither is kept on the
 * instance.
 */
public final class ProviderSearchFactory {
	public ProviderSearchFactory(SMARTDataProviderRepository dataProviderRepository, LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
	}
}
