/*
 * Turns a stored FHIR record into pretty-printed JSON text, following one reference when the
 * record's provider resource id contains '#'. invoke runs on the compute dispatcher and loads the
 * record proxy. A plain id is decoded directly; otherwise it finds the record whose provider
 * resource id is the part before '#', for the proxy's user and provider, and decodes that one.
 * getFHIRJSON fetches decrypted bytes, parses them with Gson and re-serializes them
 * pretty-printed.
 */
package org.bralaren.android.phr.sync

import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.User

class GetFHIRSourceDataUseCase(
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * Returns null when the repository has no decrypted data; malformed JSON makes Gson throw
     * rather than return null.
     */
    private suspend fun getFHIRJSON(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): String? {
        val decryptedRecord = fhirRecordsDataSourceRepository.getDecryptedResourceData(
            userId,
            recordId
        ) ?: return null

        val inputStream = ByteArrayInputStream(decryptedRecord.data)
        val builder = com.google.gson.GsonBuilder()
        builder.setPrettyPrinting()
        return builder.create().toJson(com.google.gson.JsonParser.parseReader(InputStreamReader(inputStream)))
    }

    suspend operator fun invoke(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): String? = withContext(computeDispatcher) {
        val proxy = fhirRecordsDataSourceRepository.getRecordProxy(
            userId,
            recordId
        ).first() ?: return@withContext null

        // An id without '#' names the record that holds its own data.
        if (!proxy.resourceIdFromProvider.contains("#")) {
            return@withContext this@GetFHIRSourceDataUseCase.getFHIRJSON(
                userId = userId,
                recordId = recordId
            )
        }
        // The part before '#' is the provider resource id of the record that holds the data
        val providerResourceId = proxy.resourceIdFromProvider.split("#").firstOrNull() ?: return@withContext null

        // Only the first match is used, and an empty result gives null; for "abc#2" the lookup is
        // for "abc".
        val realRecord = fhirRecordsDataSourceRepository.getRecordsForProvider(
            userId = proxy.userId,
            providerIdentifier = proxy.providerId,
            providerResourceIds = listOf(providerResourceId)
        ).first().firstOrNull() ?: return@withContext null

        // The found record is decrypted with the caller's userId, not proxy.userId.
        return@withContext getFHIRJSON(
            userId = userId,
            recordId = realRecord.recordIdentifier
        )
    }
}
