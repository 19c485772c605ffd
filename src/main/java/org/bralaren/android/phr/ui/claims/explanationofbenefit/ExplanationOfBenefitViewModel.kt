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
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.ui.claims.ClaimRecordDetail
import org.bralaren.android.phr.ui.claims.ClaimRecordDetailLoader
import org.bralaren.android.phr.ui.claims.ui.EobSectionData
import org.bralaren.android.phr.ui.claims.ui.ResourceInfoContent
import org.bralaren.android.phr.ui.claims.ui.ResourceInfoRow
import timber.log.Timber

data class EobHeader(val title: String?, val lastUpdated: String)

/** The header and sections of an explanation of benefit: its services, then its costs. */
data class EobContent(val header: EobHeader, val items: List<EobSectionData>)

/** Loading until the record is read; then its content and the user it belongs to. */
data class EobViewState(val isLoading: Boolean, val content: EobContent?, val user: User?)

/**
 * Reads one explanation-of-benefit record: its payment and total cost rows make the cost section,
 * every other row the services section.
 */
class ExplanationOfBenefitViewModel(
    userRepository: UserRepository,
    fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    resourceSummarizer: ResourceSummarizer,
) : ViewModel() {
    private val loader = ClaimRecordDetailLoader(userRepository, fhirRecordsDataSourceRepository, resourceSummarizer)

    private val viewState = MutableLiveData(EobViewState(true, null, null))

    fun getViewState(): LiveData<EobViewState> = viewState

    fun loadRecord(context: Context, recordIdentifier: Identifier<EncryptedFHIRRRecord>) {
        viewState.value = EobViewState(true, null, null)
        viewModelScope.launch {
            val detail = try {
                loader.load(context, recordIdentifier)
            } catch (exception: Exception) {
                Timber.e(exception, "Unable to read explanation of benefit")
                null
            }
            if (detail == null) {
                viewState.value = EobViewState(false, EobContent(EobHeader(context.getString(R.string.unknown_eob), ""), emptyList()), null)
                return@launch
            }
            val (costRows, serviceRows) = detail.rows().partition { it.title in costTitles(context) }
            val items = listOf(
                EobSectionData(context.getString(R.string.explanation_of_benefits), null, serviceRows.takeIf { it.isNotEmpty() }?.let { ResourceInfoContent(it) }),
                EobSectionData(context.getString(R.string.total_cost), null, costRows.takeIf { it.isNotEmpty() }?.let { ResourceInfoContent(it) }),
            )
            viewState.value = EobViewState(false, EobContent(EobHeader(detail.info.title, detail.lastUpdated), items), detail.user)
        }
    }
}

/** The detail rows of a claims record as info rows: the row title over its value. */
internal fun ClaimRecordDetail.rows(): List<ResourceInfoRow> = info.items.map { ResourceInfoRow(it.titleText, it.subtitleText, null) }

/** Titles of the explanation-of-benefit rows about what was paid and what it cost. */
internal fun costTitles(context: Context): List<String> = listOf(R.string.payment, R.string.total_cost).map { context.getString(it) }
