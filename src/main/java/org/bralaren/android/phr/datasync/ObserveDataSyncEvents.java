/*
 * Exposes, for one user, the log repository's stream of data sync event identifier lists; unlike
 * the suspending lookups beside it, invoke takes no continuation and hands back the Flow object at
 * once without collecting it.
 */
package org.bralaren.android.phr.datasync;

import java.util.List;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.user.User;

public final class ObserveDataSyncEvents {
	private final LogRepository logRepository;

	public ObserveDataSyncEvents(LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
		this.logRepository = logRepository;
	}

	/**
	 * userId goes through Intrinsics.checkNotNullParameter. The repository's stream is returned
	 * unchanged.
	 */
	public final kotlinx.coroutines.flow.Flow<List<DataSyncEventIdentifier>> invoke(Identifier<User> userId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(userId, "userId");
		return this.logRepository.observeDataSyncEventIdentifiers(userId);
	}
}
