/*
 * Drives the insertion phase of a data sync. beginInsert checks the status state and resolves the
 * provider, then pushes cached entries into the provider page by page until a fetch comes back
 * empty, and finally records INSERTION_COMPLETED. Every status change goes through
 * transitionDataSyncStatus, which stamps a synchronized time and persists the copy, so any
 * transition can abort when no synchronized time is available. Callback-style use cases are
 * bridged into suspend calls with suspendCoroutineUninterceptedOrReturn.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import java.util.Date
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.base.WorkerModel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.datasync.CacheEntryFetcher
import org.bralaren.android.phr.datasync.DataSyncCompleter
import org.bralaren.android.phr.datasync.GetDataSyncStatus
import org.bralaren.android.phr.datasync.InsertCachedResourcesUseCase
import org.bralaren.android.phr.datasync.UpdateDataSyncStatus
import org.bralaren.android.phr.selectprovider.DataProviderFetcher
import timber.log.Timber
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class InsertionWorkerModel(
  private val getDataSyncStatusUseCase: GetDataSyncStatus,
  private val getCacheEntriesUseCase: CacheEntryFetcher,
  private val insertCachedResourcesUseCase: InsertCachedResourcesUseCase,
  private val getDataProviderUseCase: DataProviderFetcher,
  private val updateDataSyncStatusUseCase: UpdateDataSyncStatus,
  private val completeDataSyncStatusUseCase: DataSyncCompleter,
  private val pageSize: Int = 250
): WorkerModel() {

	/**
	 * Throws if the state is anything other than FETCH_COMPLETED or INSERTING, but an unknown
	 * provider moves the status to ERROR instead of throwing.
	 */
	suspend fun beginInsert(context: Context, status: DataSyncStatus): DataSyncStatus {
		validateStatus(status, setOf(DataSyncStatus.Status.FETCH_COMPLETED, DataSyncStatus.Status.INSERTING))
		val dataProvider = getDataProvider(status.providerId)
			?: return transitionDataSyncStatus(status, DataSyncStatus.Status.ERROR)

		// The loop ends only when insertPage returns false, which happens only on an empty page; a
		// page that keeps failing throws out of the loop instead.
		var inserting = true
		while (inserting){
			inserting = insertPage(status, dataProvider)
		}
		checkCacheEntries(status)
		return transitionDataSyncStatus(status, DataSyncStatus.Status.INSERTION_COMPLETED)
	}

	/**
	 * Asks for a single entry because only emptiness matters here.
	 */
	internal suspend fun checkCacheEntries(status: DataSyncStatus){
		val remainingCacheCheck = getCacheEntriesUseCase.getCacheEntries(status, 1)
		if (remainingCacheCheck.isNotEmpty()) {
			throw FetchException.MessageFetchException("There are still remaining cache entries")
		}
	}

	suspend fun getDataSyncStatus(identifier: Identifier<DataSyncStatus>): DataSyncStatus {
		// The use case either returns the result directly or returns the suspension marker and
		// resumes the continuation later.
		return suspendCoroutineUninterceptedOrReturn { getDataSyncStatusUseCase.invoke(identifier, it) }
	}

	internal suspend fun getDataProvider(identifier: Identifier<DataProvider>): DataProvider? {
		return suspendCoroutineUninterceptedOrReturn { getDataProviderUseCase.fetchDataProvider(identifier, it) }
	}

	/**
	 * Each retry fetches the page again, so with the default of 250, the first attempt plus three
	 * retries means at most four fetches of up to 250 entries before NoDataException is thrown.
	 */
	internal suspend fun insertPage(status: DataSyncStatus, dataProvider: DataProvider, iteration: Int = 0): Boolean {
		return try {
			val cacheEntries = getCacheEntriesUseCase.getCacheEntries(status, pageSize)
			Timber.d("inserting ${cacheEntries.count()} cacheEntries")
			if (cacheEntries.isEmpty()) {
				return false
			}

			insertCachedResourcesUseCase(cacheEntries, dataProvider, status.userId)
			Timber.d("inserted ${cacheEntries.count()} cacheEntries")
			true
		} catch (e: Throwable) {
			// Retries the page up to three times before giving up
			if (iteration < 3) {
				insertPage(status, dataProvider, iteration+1)
			} else {
				throw FetchException.NoDataException.INSTANCE
			}
		}
	}

	fun getCurrentTime(): Date {
		// A failure here aborts before any status is written, because the time is read while the
		// updated copy is built.
		return SynchronizedTime.getTimeOrNull() ?: throw FetchException.AbortedException.INSTANCE
	}

	suspend fun transitionDataSyncStatus(status: DataSyncStatus, newState: DataSyncStatus.Status): DataSyncStatus {
		// modifiedTime is stamped on every transition, ERROR included.
		val updatedStatus = status.copy(
			state = newState,
			modifiedTime = getCurrentTime()
		)
		// The updated status is persisted before the copy is returned to the caller.
		suspendCoroutineUninterceptedOrReturn<Unit> { updateDataSyncStatusUseCase.invoke(updatedStatus, it) }
		return updatedStatus
	}

	suspend fun completeDataSync(status: DataSyncStatus): DataSyncStatus {
		return completeDataSyncStatusUseCase.complete(status, true, getCurrentTime())
	}

	private fun validateStatus(status: DataSyncStatus, validStates: Set<DataSyncStatus.Status>) {
		if (!validStates.contains(status.state)) {
			throw FetchException.MessageFetchException("DataSyncStatus is in an unexpected state: ${status.state.name}")
		}
	}
}
