/*
 * Clears the export records repository with one synchronous call. Unlike ExportRecordsExporter, it
 * takes no user identifier.
 */
package org.bralaren.android.phr.sync;

import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository;

public final class ExportRecordsCleaner {
    private final ExportRecordsRepository exportRecordsRepository;

    public ExportRecordsCleaner(ExportRecordsRepository exportRecordsRepository) {
        this.exportRecordsRepository = exportRecordsRepository;
    }

    public void clearExports() {
        this.exportRecordsRepository.clear();
    }
}
