/*
 * Loads one coverage record through ClaimRecordDetailLoader and publishes a CoverageState. The
 * summary's rows are split by their localized titles into a plan section and a member section. A
 * missing record, a missing user or any exception gives a non-loading state with a fallback title,
 * no sections and no user.
 */
package org.bralaren.android.phr.ui.claims.coverage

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
import org.bralaren.android.phr.ui.claims.ClaimRecordDetailLoader
import org.bralaren.android.phr.ui.claims.ui.CoverageSectionData
import org.bralaren.android.phr.ui.claims.ui.ResourceSectionItem
import timber.log.Timber

data class CoverageHeader(val coverageName: String, val lastUpdated: String)

/** The header and the two sections of a coverage: the plan, then the member it covers. */
data class CoverageContent(val header: CoverageHeader, val sections: List<CoverageSectionData>)

/** Loading until the coverage is read; then the coverage and the user it belongs to. */
data class CoverageState(val isLoading: Boolean, val coverage: CoverageContent?, val user: User?)

/**
 * Reads one coverage record and splits its detail rows into the plan section and the member
 * section (subscriber, policy holder, beneficiary and relationship rows).
 */
class CoverageViewModel(
    userRepository: UserRepository,
    fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    resourceSummarizer: ResourceSummarizer,
) : ViewModel() {
    private val loader = ClaimRecordDetailLoader(userRepository, fhirRecordsDataSourceRepository, resourceSummarizer)

    private val mutableState = MutableLiveData(CoverageState(true, null, null))
    val state: LiveData<CoverageState> = mutableState

    fun load(context: Context, recordIdentifier: Identifier<EncryptedFHIRRRecord>) {
        // Every call first publishes the loading state, so reloading clears the coverage shown
        // before.
        mutableState.value = CoverageState(true, null, null)
        viewModelScope.launch {
            // Exceptions are logged and treated the same as a missing record.
            val detail = try {
                loader.load(context, recordIdentifier)
            } catch (exception: Exception) {
                Timber.e(exception, "Unable to read coverage")
                null
            }
            if (detail == null) {
                // The fallback shows the unknown-coverage title, an empty date and no sections,
                // and leaves user null.
                mutableState.value = CoverageState(false, CoverageContent(CoverageHeader(context.getString(R.string.unknown_coverage), ""), emptyList()), null)
                return@launch
            }
            // Rows are matched by their display text, so a row goes to the member section only if
            // its title equals one of these localized strings exactly; every other row goes to the
            // plan section.
            val memberTitles = listOf(R.string.subscriber, R.string.subscriber_id, R.string.policy_holder, R.string.beneficiary, R.string.relationship)
                .map { context.getString(it) }
            // The partition keeps the summary's row order within each section; a row's subtitle
            // text becomes its value.
            val (memberRows, planRows) = detail.info.items
                .map { ResourceSectionItem(it.titleText, it.subtitleText, null) }
                .partition { it.title in memberTitles }
            // The plan section comes first and the member section second, and both are present
            // even when empty.
            val sections = listOf(
                CoverageSectionData(context.getString(R.string.plan_details), null, planRows),
                CoverageSectionData(context.getString(R.string.coverage_member_details), null, memberRows),
            )
            mutableState.value = CoverageState(false, CoverageContent(CoverageHeader(detail.info.title, detail.lastUpdated), sections), detail.user)
        }
    }
}
