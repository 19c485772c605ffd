/*
 * Builds a WorkerModelFactory for a CoroutineWorker by reading each dependency it needs from the
 * application object that the worker's context belongs to. The WorkerFactoryProvider object and
 * the getWmFactory extension lead to the same code, so both give a factory wired the same way.
 * Each call builds a new factory, and nothing is cached between calls.
 */
package org.bralaren.android.phr.base

import androidx.work.CoroutineWorker
import org.bralaren.android.phr.PHRApplication

/**
 * Lets the workers ask for their factory as WorkerFactoryProvider.createWorkerFactory(this).
 */
object WorkerFactoryProvider {
	/**
	 * This delegates to the getWmFactory extension, so it has the same precondition on the
	 * worker's application context.
	 */
	fun createWorkerFactory(worker: CoroutineWorker): WorkerModelFactory = worker.getWmFactory()
}

/**
 * The worker's applicationContext must be a PHRApplication; otherwise the first cast throws
 * ClassCastException before any factory is built.
 */
fun CoroutineWorker.getWmFactory(): WorkerModelFactory {
	val smartDataProviderRepository = (applicationContext as PHRApplication).smartDataProviderRepository
	val logRepository = (applicationContext as PHRApplication).logRepository
	val fhirFetchDataSourceRepository = (applicationContext as PHRApplication).fhirFetchDataSourceRepository
	val fhirRecordsDataStoreRepository = (applicationContext as PHRApplication).fhirRecordsDataStoreRepository
	val fhirRecordsDataSourceRepository = (applicationContext as PHRApplication).fhirRecordsDataSourceRepository
	val authorizationServiceFactory = (applicationContext as PHRApplication).authorizationServiceFactory
	val exportRecordsRepository = (applicationContext as PHRApplication).exportRecordsRepository
	val interappRepository = (applicationContext as PHRApplication).interappRepository
	val dataGroupRepository = (applicationContext as PHRApplication).dataGroupRepository
	val fhirContextFactory = (applicationContext as PHRApplication).fhirContextFactory
	val remoteClockSyncService = (applicationContext as PHRApplication).remoteClockSyncService
	val dataGroupManager = (applicationContext as PHRApplication).dataGroupManager
	val userRepository = (applicationContext as PHRApplication).userRepository
	val notificationService = (applicationContext as PHRApplication).notificationService
	val didRepository = (applicationContext as PHRApplication).didRepository
	val timeProvider = (applicationContext as PHRApplication).timeProvider
	// The arguments are positional and must follow the constructor's parameter order, not the
	// order of the reads above; for example, logRepository is read second but passed fifth.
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
