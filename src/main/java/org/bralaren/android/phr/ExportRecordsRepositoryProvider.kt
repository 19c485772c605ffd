/*
 * Obtains an ExportRecordsRepository from ServiceLocatorImpl for the Application, hands it back
 * through setExportRecordsRepository and returns the same instance.
 */
package org.bralaren.android.phr

import android.app.Application
import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository

internal class ExportRecordsRepositoryProvider(private val application: Application) : () -> ExportRecordsRepository {
    override fun invoke(): ExportRecordsRepository {
        // Takes the Application rather than an arbitrary Context, which is what the locator is
        // given here.
        val exportRecordsRepository =
            ServiceLocatorImpl.instance.provideExportRecordsRepository(application)
        ServiceLocatorImpl.instance.setExportRecordsRepository(exportRecordsRepository)
        return exportRecordsRepository
    }
}
