package org.bralaren.android.phr.browse

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord

/**
 * Orders the record-type lists of one provider and day by record type.
 */
internal class FhirRecordTypeComparator : Comparator<Pair<FHIRRecordType, List<DataProxyForFHIRRecord>>> {
    override fun compare(
        a: Pair<FHIRRecordType, List<DataProxyForFHIRRecord>>,
        b: Pair<FHIRRecordType, List<DataProxyForFHIRRecord>>
    ): Int = compareValues(a.first, b.first)
}

/**
 * Orders provider and day groups newest day first; groups of the same day by provider.
 */
internal class ResourceSummarySortComparator : Comparator<ProxyGroup> {
    override fun compare(a: ProxyGroup, b: ProxyGroup): Int {
        val byDay = compareValues(b.dataProviderDatePair.second, a.dataProviderDatePair.second)
        return if (byDay != 0) byDay
        else compareValues(a.dataProviderDatePair.first.toString(), b.dataProviderDatePair.first.toString())
    }
}

/**
 * Tag for the browse summaries' log lines.
 */
internal object LogTagProvider {
    val tag: String = BrowseResourceSummaries::class.java.simpleName
}
