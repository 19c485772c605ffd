package org.bralaren.android.phr.ui.widgets

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.util.toDate
import org.threeten.bp.LocalDate
import java.util.Date

/** Which of the current user's records a widget is built from. */
data class FilterRequest(val recordTypes: List<FHIRRecordType>)

/** Turns the requested records into the filter a widget row shows. */
fun interface RowParser {
    fun parse(records: List<DataProxyForFHIRRecord>): WidgetFilter
}

/** The result of a filter request; cleared when it found nothing to show. */
sealed class WidgetFilter {
    abstract fun isCleared(): Boolean
}

/** Record counts per data type, in the order of the data type views. */
data class TypeAFilter(val counts: List<Pair<DataTypeViewType, Int>>) : WidgetFilter() {
    override fun isCleared(): Boolean = counts.isEmpty()
}

/** Record counts of the most recent record days, newest first. */
data class TypeBFilter(val days: List<Pair<Date, Int>>) : WidgetFilter() {
    override fun isCleared(): Boolean = days.isEmpty()
}

/** Changes of the filters that the widget view model applies. */
sealed class FilterEvent {
    object Pending : FilterEvent()
    data class Change(val filter: WidgetFilter) : FilterEvent()
    object Idle : FilterEvent()
}

/** The records of every medical data type, counted per data type view. */
object PrimaryFilterSpec {
    val filterRequest = FilterRequest(DataTypeViewType.AllMedicalRecords.recordTypes)
    val parser = RowParser { records ->
        TypeAFilter(
            DataTypeViewType.values().filter { it != DataTypeViewType.AllMedicalRecords }
                .map { type -> type to records.count { it.fhirRecordType in type.recordTypes } }
                .filter { it.second > 0 }
        )
    }
}

/** The records of every medical data type, counted per record day for the last days with records. */
object SecondaryFilterSpec {
    private const val DAYS = 5
    val filterRequest = FilterRequest(DataTypeViewType.AllMedicalRecords.recordTypes)
    val parser = RowParser { records ->
        TypeBFilter(
            records.mapNotNull { it.summaryEpochDay }.groupingBy { it }.eachCount()
                .entries.sortedByDescending { it.key }.take(DAYS)
                .map { LocalDate.ofEpochDay(it.key).toDate() to it.value }
        )
    }
}
