package org.bralaren.android.phr.ui.claims

import android.content.Context
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailInfo
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import java.text.DateFormat

/**
 * One claims record (coverage or explanation of benefit) of the current user: its resource, the
 * readable rows the UI resource generators make of it, and when it was last updated.
 */
class ClaimRecordDetail(val user: User, val resource: IBaseResource, val info: ResourceDetailInfo) {
    val lastUpdated: String
        get() = resource.meta?.lastUpdated?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) } ?: ""
}

/**
 * Reads the record [recordIdentifier] of the current user and summarizes it, resolving its
 * references among the same user's records. Null when there is no current user or no such record.
 */
class ClaimRecordDetailLoader(
    private val userRepository: UserRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val resourceSummarizer: ResourceSummarizer,
) {
    suspend fun load(context: Context, recordIdentifier: Identifier<EncryptedFHIRRRecord>): ClaimRecordDetail? {
        val user = userRepository.getCurrentUser() ?: return null
        val resource = fhirRecordsDataSourceRepository.getResource(user.identifier, recordIdentifier) ?: return null
        val resolver = object : ReferenceResolver {
            override suspend fun resolveReference(reference: IBaseReference, recordType: FHIRRecordType?): IBaseResource? =
                recordType?.let { fhirRecordsDataSourceRepository.resolveReference(user.identifier, recordIdentifier, reference, it) }
        }
        return ClaimRecordDetail(user, resource, resourceSummarizer.buildSummary(context, resource, resolver))
    }
}
