package org.bralaren.android.phr.base

import androidx.work.CoroutineWorker
import org.bralaren.android.phr.PHRApplication

/**
 * Requires applicationContext to be a PHRApplication, or every cast below throws
 * ClassCastException. A new WorkerModelFactory is built on each call.
 */
fun CoroutineWorker.getWmFactory(): WorkerModelFactory {
	val smartDataProviderRepository = (applicationContext as PHRApplication).getSMARTDataProviderRepository()
	val logRepository = (applicationContext as PHRApplication).getLogRepository()
	val fhirFetchDataSourceRepository = (applicationContext as PHRApplication).getFhirFetchDataSourceRepository()
	val fhirRecordsDataStoreRepository = (applicationContext as PHRApplication).getFhirRecordsDataStoreRepository()
	val fhirRecordsDataSourceRepository = (applicationContext as PHRApplication).getFhirRecordsDataSourceRepository()
	val authorizationServiceFactory = (applicationContext as PHRApplication).getAppUtil()
	val exportRecordsRepository = (applicationContext as PHRApplication).getExportRecordsRepository()
	val interappRepository = (applicationContext as PHRApplication).getInterappRepository()
	val dataGroupRepository = (applicationContext as PHRApplication).getDataGroupRepository()
	val fhirContextFactory = (applicationContext as PHRApplication).getFhirContextFactory()
	val remoteClockSyncService = (applicationContext as PHRApplication).getRemoteClockSyncService()
	val dataGroupManager = (applicationContext as PHRApplication).getDataGroupManager()
	val userRepository = (applicationContext as PHRApplication).getUserRepository()
	val notificationService = (applicationContext as PHRApplication).getAppInitializer()
	val didRepository = (applicationContext as PHRApplication).getDidRepository()
	val timeProvider = (applicationContext as PHRApplication).getTimeProvider()
	// Arguments are positional and must follow WorkerModelFactory's parameter order, not the order
	// they are fetched above. For example, logRepository is fetched second but passed fifth.
	return WorkerModelFactory(
		smartDataProviderRepository,
		fhirFetchDataSourceRepository,
		fhirRecordsDataStoreRepository,
		fhirRecordsDataSourceRepository,
		logRepository,
		authorizationServiceFactory,
		exportRecordsRepository,
		interappRepository,
		dataGroupRepository,
		fhirContextFactory,
		remoteClockSyncService,
		dataGroupManager,
		userRepository,
		notificationService,
		didRepository,
		timeProvider,
	)
}
