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
	 * The identifier goes through Intrinsics.checkNotNullParameter under the name userId. The repository's stream is returned
	 * unchanged.
	 */
	public final kotlinx.coroutines.flow.Flow<List<DataSyncEventIdentifier>> invoke(Identifier<User> identifier) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(identifier, "userId");
		return this.logRepository.observeDataSyncEventIdentifiers(identifier);
	}
}
