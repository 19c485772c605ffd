/*
 * Loads the source data of one encrypted FHIR record for the current user away from the main
 * thread and publishes it as a String through sourceData. The isUnreadable flag passed to start
 * chooses which of the two source-data use cases runs, and each call to start launches its own
 * coroutine that posts at most once.
 */
package org.bralaren.android.phr.ui.resource

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.sync.GetFHIRSourceDataUseCase
import org.bralaren.android.phr.sync.GetUnreadableFHIRSourceDataUseCase

class FHIRSourceDataViewModel(
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
    private val getFHIRSourceDataUseCase: GetFHIRSourceDataUseCase,
    private val getUnreadableFHIRSourceDataUseCase: GetUnreadableFHIRSourceDataUseCase
) : ViewModel() {
    /**
     * Written only by start via postValue, so observers see each result only after it reaches the
     * main thread.
     */
    val sourceData = MutableLiveData<String>()
    fun start(recordId: Identifier<EncryptedFHIRRRecord>, isUnreadable: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                // If no current user is returned, nothing is posted and sourceData keeps its
                // previous value.
                getCurrentUserUseCase.getCurrentUser()?.let {
                    val data = if (isUnreadable) {
                        getUnreadableFHIRSourceDataUseCase(
                            userId = it.identifier,
                            recordId = recordId
                        )
                    } else {
                        getFHIRSourceDataUseCase(
                            userId = it.identifier,
                            recordId = recordId
                        )
                    }
                    // postValue is required here because the block runs on a Dispatchers.Default
                    // thread, where setValue would throw.
                    sourceData.postValue(data)
                }
            }
        }
    }
}
