package org.bralaren.android.phr.ui.developeroptions

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderLocalImportEntry
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import java.util.Date

/** The outcome of importing one test data source file: the providers it held, or why it failed. */
sealed class ImportResult {
    data class Success(val items: List<DataProvider>) : ImportResult()
    data class Failure(val error: Throwable) : ImportResult()
}

/**
 * Imports a JSON file of test data sources picked by the user: each entry becomes a local dev sandbox
 * provider of its FHIR version (DSTU2 or R4) in the provider directory. An entry whose base URL is
 * already stored replaces that provider, so importing a file again updates its providers.
 */
class ImportTestDataViewModel(
    private val smartDataProviderRepository: SMARTDataProviderRepository,
) : ViewModel() {

    /** The document types the file picker offers. */
    val mimeTypes = arrayOf("application/json")

    private val result = MutableLiveData<ImportResult>()
    val importResult: LiveData<ImportResult> = result

    private var storedByBaseUrl: Map<String, DataProvider> = emptyMap()

    /** Reads the stored providers, so the next import keeps the identifiers of those it replaces. */
    suspend fun processImport() {
        storedByBaseUrl = smartDataProviderRepository.getAllDataProviders().associateBy { it.baseURI }
    }

    fun loadFile(context: Context, uri: Uri) {
        viewModelScope.launch {
            result.value = try {
                val text = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)!!.use { it.readBytes().toString(Charsets.UTF_8) }
                }
                val now = Date()
                val providers = Json.decodeFromString<List<DataProviderLocalImportEntry>>(text).map {
                    it.toDataProvider(storedByBaseUrl[it.baseUrl]?.identifier ?: Identifier.createRandom(), now)
                }
                smartDataProviderRepository.importDataProviders(providers)
                ImportResult.Success(providers)
            } catch (e: Exception) {
                ImportResult.Failure(e)
            }
        }
    }

    /** The shape of a file the import accepts. */
    fun sampleMessage(): String =
        "[{\"baseUrl\": \"https://fhir.example/r4\", \"clientId\": \"test-client\", \"name\": \"Test provider\", " +
            "\"scope\": \"launch/patient patient/*.read\", \"fhirVersion\": \"R4\", \"logoUri\": null}]"

    private fun DataProviderLocalImportEntry.toDataProvider(identifier: Identifier<DataProvider>, now: Date) = DataProvider(
        identifier = identifier, name = name, description = null, logoUri = logoUri, clientId = clientId,
        baseURI = baseUrl, scope = scope,
        providerTypeString = when (fhirVersion.uppercase()) {
            "DSTU2" -> DataProviderType.LocalDevSandboxDSTU2
            "R4" -> DataProviderType.LocalDevSandboxR4
            else -> throw IllegalArgumentException("Unsupported FHIR version $fhirVersion of $name")
        }.dataProviderTypeString,
        privacyPolicyUri = null, consentMessage = null, disclaimerTitle = null, disclaimerText = null,
        createdDate = now, modifiedDate = now, isVisible = true, isAuthenticationAllowed = true,
        isDeactivated = false, isClearData = false, invalidateBeforeDate = null, clearDataBeforeDate = null,
        isEnforceCertPinning = false, certPins = emptyList(), isPublicClient = true,
        minActiveAllowedRefreshIntervalSeconds = 0, minPassiveAllowedRefreshIntervalSeconds = 0,
    )
}
