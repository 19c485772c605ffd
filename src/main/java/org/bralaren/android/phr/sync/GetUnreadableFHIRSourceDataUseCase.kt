/*
 * Returns a record's stored data as pretty-printed JSON, read through getResourceData rather than
 * the decrypted path, and without following '#' references. It runs on the compute dispatcher and
 * gives null when the repository has no data.
 */
package org.bralaren.android.phr.sync

import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.User

class GetUnreadableFHIRSourceDataUseCase(
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    suspend operator fun invoke(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): String? = withContext(computeDispatcher) {
        val anyRecord = fhirRecordsDataSourceRepository.getResourceData(
            userId,
            recordId
        ) ?: return@withContext null

        // The bytes are read with the platform default charset, and malformed JSON makes Gson
        // throw.
        val inputStream = ByteArrayInputStream(anyRecord.data)
        val builder = com.google.gson.GsonBuilder()
        builder.setPrettyPrinting()
        return@withContext builder.create().toJson(com.google.gson.JsonParser.parseReader(InputStreamReader(inputStream)))
    }
}
