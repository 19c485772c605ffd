/*
 * Looks up the current user and asks the exporter for that user's archive bytes, returning null
 * when no user is found. runBlocking lets the suspending user lookup serve the provider's
 * synchronous calls, so the calling thread blocks until both steps finish.
 */
package org.bralaren.android.phr.contentprovider.exportrecords

import kotlinx.coroutines.runBlocking
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.sync.ExportRecordsExporter
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.viewmodel.BaseViewModel

class ExportRecordsContentProviderModel(
    private val getExportedRecordsUseCase: ExportRecordsExporter,
    private val getCurrentUserUseCase: GetCurrentUserUseCase
): BaseViewModel() {
    private fun getCurrentUserIdentifier(): Identifier<User>? {
        return runBlocking { getCurrentUserUseCase.getCurrentUser()?.identifier }
    }

    fun getExportedArchive(): ByteArray? {
        getCurrentUserIdentifier()?.let { userIdentifier ->
            return getExportedRecordsUseCase.exportUserRecords(userIdentifier)
        }
        return null
    }
}
