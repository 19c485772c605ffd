/*
 * Gathers a user's records as file-name and byte pairs and hands them to the export repository.
 * invoke runs on the compute dispatcher and starts one async fetch for each decrypted record
 * identifier and one for each encrypted record id. It waits for all of them, drops resources that
 * came back null and passes the combined list to exportRecords. buildFileName names each entry.
 */
package org.bralaren.android.phr.sync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.FHIRResourceData
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.recordsexport.ExportRecordsRepository
import org.bralaren.android.phr.data.user.User
import timber.log.Timber

/**
 * Supplies the simple name of the class.
 */
private object SimpleNameSupplier : () -> String {
    /**
     * Passed to lazy for logTag, so the class name is looked up only on first access.
     */
    override fun invoke(): String {
        return CreateRecordsArchiveUseCase::class.java.simpleName
    }
}

class CreateRecordsArchiveUseCase(
    private val fhirRecordsRepository: FHIRRecordsDataSourceRepository,
    private val exportRecordsRepository: ExportRecordsRepository,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    private val logTag by lazy(SimpleNameSupplier)

    private fun buildFileName(resourceData: FHIRResourceData): String {
        // Example: type string "Observation" and identifier "abc" give "Observation-abc.json".
        return "${resourceData.fhirResourceTypeString}-${resourceData.recordIdentifier}.json"
    }

    /**
     * Gets decrypted and encrypted records and passes them to the configured ExportRecordsRepository.
     * Throws exceptions.
     */
    suspend operator fun invoke(
        userIdentifier: Identifier<User>
    ) {
        // Every async below is a child of this scope, so one failed fetch cancels the others and
        // is thrown from awaitAll.
        withContext(computeDispatcher) {
            val decryptedRecordData = fhirRecordsRepository.getRecordIdentifiers(
                userIdentifier,
                ignoreContainedResources = true
            ).map {
                // One deferred per identifier lets the decrypting fetches run concurrently; a null
                // resource yields null here.
                async {
                    val resourceData =
                        fhirRecordsRepository.getDecryptedResourceData(userIdentifier, it)
                    return@async resourceData?.let { decryptedFhirResource ->
                        val fileName = buildFileName(decryptedFhirResource)
                        return@async Pair<String, ByteArray>(fileName, decryptedFhirResource.data)
                    }
                }
            }
            // These jobs start before any decrypted job is awaited, so both groups run at the same
            // time.
            val encryptedRecordData = fhirRecordsRepository.getEncryptedRecordIds(userIdentifier).map {
                async {
                    val resourceData =
                        fhirRecordsRepository.getResourceData(userIdentifier, it)
                    return@async resourceData?.let { encryptedFhirResource ->
                        val fileName = buildFileName(encryptedFhirResource)
                        return@async Pair<String, ByteArray>(fileName, encryptedFhirResource.data)
                    }
                }
            }
            // Decrypted entries come first; if both lists are empty, exportRecords is still called
            // with an empty list.
            val allRecordData = decryptedRecordData.awaitAll().filterNotNull() +
                encryptedRecordData.awaitAll().filterNotNull()
            // Only export failures are caught, and they are logged, then rethrown. Fetch failures
            // above still propagate.
            try {
                exportRecordsRepository.exportRecords(
                    userIdentifier,
                    allRecordData
                )
            } catch (e: Exception) {
                Timber.e(e, "Exception creating zip archive")
                throw e
            }
        }
    }
}
