/*
 * Loads one explanation-of-benefit record through ClaimRecordDetailLoader and keeps only its
 * payment and total-cost rows, each becoming its own section. Failures are logged and, like a
 * missing record, give a non-loading state with no sections and an empty date, so they are not
 * told apart from a record without cost rows.
 */
package org.bralaren.android.phr.ui.claims.explanationofbenefit

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.ui.claims.ClaimRecordDetailLoader
import org.bralaren.android.phr.ui.claims.ui.EobSectionData
import org.bralaren.android.phr.ui.claims.ui.ResourceInfoContent
import timber.log.Timber

data class PaymentHeader(val lastUpdated: String)

/** The payment sections of an explanation of benefit. */
data class PaymentContent(val header: PaymentHeader, val sections: List<EobSectionData>)

/** Loading until the record is read; then its payment. */
data class PaymentDetailState(val isLoading: Boolean, val payment: PaymentContent?)

/**
 * Reads the payment of one explanation-of-benefit record: one section per payment or total cost
 * row, each titled by the row.
 */
class PaymentDetailViewModel(
    userRepository: UserRepository,
    fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    resourceSummarizer: ResourceSummarizer,
) : ViewModel() {
    private val loader = ClaimRecordDetailLoader(userRepository, fhirRecordsDataSourceRepository, resourceSummarizer)

    private val mutableState = MutableLiveData(PaymentDetailState(true, null))
    val state: LiveData<PaymentDetailState> = mutableState

    fun load(context: Context, recordIdentifier: Identifier<EncryptedFHIRRRecord>) {
        // Each call publishes the loading state again before the read starts.
        mutableState.value = PaymentDetailState(true, null)
        viewModelScope.launch {
            val detail = try {
                loader.load(context, recordIdentifier)
            } catch (exception: Exception) {
                Timber.e(exception, "Unable to read payment")
                null
            }
            // A null detail gives an empty list. Rows are kept only if their title exactly matches
            // the localized payment or total-cost string.
            val sections = detail?.rows().orEmpty()
                .filter { it.title in costTitles(context) }
                .map { EobSectionData(it.title ?: context.getString(R.string.payment), null, ResourceInfoContent(listOf(it.copy(title = null)))) }
            // The loading flag is cleared in every case, with an empty date when nothing was read.
            mutableState.value = PaymentDetailState(false, PaymentContent(PaymentHeader(detail?.lastUpdated ?: ""), sections))
        }
    }
}
