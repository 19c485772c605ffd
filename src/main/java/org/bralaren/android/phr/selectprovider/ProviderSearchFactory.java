package org.bralaren.android.phr.selectprovider;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.log.LogRepository;

/**
 * Built from the provider and log repositories; both go through k.c, and neither is kept on the
 * instance.
 */
public final class ProviderSearchFactory {
	public ProviderSearchFactory(SMARTDataProviderRepository dataProviderRepository, LogRepository logRepository) {
		kotlin.a0.c.k.c(dataProviderRepository, "dataProviderRepository");
		kotlin.a0.c.k.c(logRepository, "logRepository");
	}
}
