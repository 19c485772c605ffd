/*
 * Returns a user's exported records as a byte array, read synchronously from the export records
 * repository without any conversion here. The byte format, and the result for a user with no
 * records, come from the repository.
 */
package org.bralaren.android.phr.sync;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository;
import org.bralaren.android.phr.data.user.User;

public final class ExportRecordsExporter {
    private final ExportRecordsRepository exportRecordsRepository;

    public ExportRecordsExporter(ExportRecordsRepository exportRecordsRepository) {
        this.exportRecordsRepository = exportRecordsRepository;
    }

    public byte[] exportUserRecords(Identifier<User> userIdentifier) {
        return this.exportRecordsRepository.getExportedRecords(userIdentifier);
    }
}
