/*
 * Exports the current user's records as a zip archive and shares it. createSourceDataExport
 * reports RUNNING, FINISHED or ERROR through exportStatus. createShareIntent points ACTION_SEND at
 * the ExportRecordsContentProvider URI with read permission granted.
 */
package org.bralaren.android.phr.ui.accountsummary

import android.content.Intent
import timber.log.Timber
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.squareup.moshi.JsonClass
import java.util.concurrent.atomic.AtomicBoolean
import org.bralaren.android.phr.contentprovider.exportrecords.ExportRecordsContentProvider
import org.bralaren.android.phr.sync.CreateRecordsArchiveUseCase
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase

class ExportDataViewModel(
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
    private val createRecordsArchiveUseCase: CreateRecordsArchiveUseCase
) : ViewModel() {

    val exportStatus = MutableLiveData<ExportStatus?>()

    private val exportInProgress = AtomicBoolean(false)

    init {
        lazy { ExportDataViewModel::class.java.simpleName }
    }

    fun createShareIntent(): Intent {
        val uri = ExportRecordsContentProvider.getContentUri()
        return Intent().apply {
            action = Intent.ACTION_SEND
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "application/zip"
        }
    }

    suspend fun createSourceDataExport() {
        // LiveData.value can lag behind postValue, so this check alone does not stop overlapping
        // runs.
        if (exportStatus.value == ExportStatus.RUNNING) return
        // Only one caller wins the swap; a concurrent call returns at once without waiting.
        if (!exportInProgress.compareAndSet(false, true)) return
        try {
            val currentUserId = getCurrentUserUseCase.getCurrentUser()?.identifier
            if (currentUserId == null) {
                // With no current user, nothing is archived, yet observers still see FINISHED.
                exportStatus.postValue(ExportStatus.FINISHED)
                return
            }
            // postValue delivers only the last value posted before the main thread runs, so a fast
            // run may show observers only FINISHED.
            exportStatus.postValue(ExportStatus.RUNNING)
            // An exception from archive creation is logged and reported as ERROR, so observers leave
            // the in-progress state either way.
            try {
                createRecordsArchiveUseCase(currentUserId)
            } catch (e: Exception) {
                Timber.e(e, "Exception creating archive")
                exportStatus.postValue(ExportStatus.ERROR)
                return
            }
            exportStatus.postValue(ExportStatus.FINISHED)
        } finally {
            // This runs on every exit, including early returns and exceptions from getCurrentUser,
            // so a later call can start a new export.
            exportInProgress.set(false)
        }
    }

    @Keep
    @JsonClass(generateAdapter = false)
    enum class ExportStatus {
        RUNNING, FINISHED, ERROR
    }

}
