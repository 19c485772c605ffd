package org.bralaren.android.phr.browse

import android.content.Context
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.domain.resource.ResourceSummary
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo
import org.bralaren.android.phr.ui.resource.UnreadableIssueMessages

/**
 * Lists the current user's unreadable records (records that failed validation or insertion),
 * grouped by their data provider, each with its reasons as its status. Written from its caller
 * AppViewModelFactory and the model it fills, UnreadableResourcesForBrowsingModel.
 */
class UnreadableResourcesUseCase(
    private val userRepository: UserRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val uiResourceManager: ResourceSummarizer,
) {

    /**
     * Emits a new model whenever the user or the user's records change. A record whose content
     * cannot be summarised is listed under its resource type; a provider that is no longer stored
     * drops its group.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeUnreadableResources(context: Context): Flow<UnreadableResourcesForBrowsingModel> =
        userRepository.observeCurrentUser()
            .filterNotNull()
            .distinctUntilChanged { old, new -> old.identifier == new.identifier }
            .flatMapLatest { user ->
                fhirRecordsDataSourceRepository.getAllRecordIdentifiers(user.identifier).map { recordIds ->
                    val records = fhirRecordsDataSourceRepository.getUnreadableRecords(user.identifier, recordIds.toSet())
                    val providerSummaries = records.groupBy { it.providerId }.mapNotNull { (providerId, providerRecords) ->
                        dataProviderRepository.getDataProvider(providerId)?.let { provider ->
                            UnreadableProviderRecordSummaries(provider, providerRecords.map { summarise(context, it) })
                        }
                    }
                    UnreadableResourcesForBrowsingModel(user, providerSummaries)
                }
            }

    private suspend fun summarise(context: Context, record: EncryptedUnreadableFHIRRecord): ResourceSummary {
        val info = runCatching {
            fhirRecordsDataSourceRepository.decryptResource(record.userId, record.identifier)?.let { resource ->
                val resolver = object : ReferenceResolver {
                    override suspend fun resolveReference(reference: IBaseReference, recordType: FHIRRecordType?): IBaseResource? {
                        return fhirRecordsDataSourceRepository.resolveReference(record.userId, record.identifier, reference, recordType ?: return null)
                    }
                }
                uiResourceManager.buildSummaryInfo(context, resource, resolver)
            }
        }.getOrNull()
        // The status is the reasons the record could not be read, as its detail words them.
        val reasons = record.validationErrors.map { context.getString(UnreadableIssueMessages.messageIds(it).second) }
            .ifEmpty { listOf(context.getString(R.string.unreadable_issue_unknown_issue_short)) }.joinToString()
        return ResourceSummary.SingleResourceSummary(record.identifier, record.userId,
            ResourceSummaryInfo(info?.titleText ?: record.fhirResourceTypeString, info?.valueText ?: "", info?.unitText, reasons))
    }
}
