/*
 * Clears exported records for a worker by delegating to the ExportRecordsCleaner given at
 * construction; clearExportedRecords adds no checks of its own and passes on whatever the cleaner
 * does or throws.
 */
package org.bralaren.android.phr.worker.exportrecords;

import org.bralaren.android.phr.base.WorkerModel;
import org.bralaren.android.phr.sync.ExportRecordsCleaner;

/**
 * ExportedRecordsClearer
 *
 * Clears the records that were exported
 *
 */
public final class ExportedRecordsClearer extends WorkerModel {

    private final ExportRecordsCleaner clearExportedRecordsUseCase;

    public ExportedRecordsClearer(ExportRecordsCleaner clearExportedRecordsUseCase) {
        super();
        this.clearExportedRecordsUseCase = clearExportedRecordsUseCase;
    }

    public final void clearExportedRecords() {
        clearExportedRecordsUseCase.clearExports();
    }
}
