package org.bralaren.android.phr.ui.developeroptions

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nimbusds.jose.JWSObject
import kotlinx.coroutines.launch
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase
import org.bralaren.android.phr.domain.healthcards.VcFileLoader
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase

/** The outcome of importing one test data file: the credentials it held, or why it failed. */
sealed class ImportResult {
    data class Success(val items: List<JWSObject>) : ImportResult()
    data class Failure(val error: Throwable) : ImportResult()
}

/**
 * Imports a file of verifiable credentials picked by the user as test data: the credentials are
 * verified against their issuers' keys and stored for the current user.
 */
class ImportTestDataViewModel(
    private val vcFileLoader: VcFileLoader,
    private val insertVCsUseCase: InsertVCsUseCase,
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
) : ViewModel() {

    /** The document types the file picker offers. */
    val mimeTypes = arrayOf("application/smart-health-card", "application/json")

    private val result = MutableLiveData<ImportResult>()
    val importResult: LiveData<ImportResult> = result

    private var user: User? = null

    /** Finds the user the next imported file is stored for. */
    suspend fun processImport() {
        user = getCurrentUserUseCase.getCurrentUser()
    }

    fun loadFile(context: Context, uri: Uri) {
        viewModelScope.launch {
            result.value = try {
                val owner = user ?: throw IllegalStateException("No current user to import for")
                val credentials = vcFileLoader.loadCredentials(context, uri)
                insertVCsUseCase.insertVCs(credentials, null, owner.identifier, SynchronizedTime.getTime())
                ImportResult.Success(credentials)
            } catch (e: Exception) {
                ImportResult.Failure(e)
            }
        }
    }

    /** The shape of a file the import accepts. */
    fun sampleMessage(): String = "{\"verifiableCredential\": [\"<JWS of a SMART Health Card>\"]}"
}
