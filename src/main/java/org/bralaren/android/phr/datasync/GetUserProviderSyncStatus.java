/*
 * Looks up the data sync status for one user and data provider pair by delegating to the log
 * repository's getDataSyncStatusForProvider.
 */
package org.bralaren.android.phr.datasync;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;
import org.bralaren.android.phr.data.user.User;

public final class GetUserProviderSyncStatus {
	private final LogRepository logRepository;

	public GetUserProviderSyncStatus(LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
		this.logRepository = logRepository;
	}

	public final Object invoke(Identifier<User> userIdentifier, Identifier<DataProvider> providerIdentifier, Continuation<? super DataSyncStatus> continuation) {
		// Both identifiers go to the repository in user, provider order; the return may be the
		// status or the suspension marker.
		return this.logRepository.getDataSyncStatusForProvider(userIdentifier, providerIdentifier, continuation);
	}
}
