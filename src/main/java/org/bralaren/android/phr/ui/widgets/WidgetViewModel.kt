package org.bralaren.android.phr.ui.widgets

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Applies widget filters to the current user's records and reports each result as a filter
 * event; a filter follows its records and reports again when they change.
 */
class WidgetViewModel(
    private val userRepository: UserRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
) : ViewModel() {

    /** Recent events are replayed, so a container that starts collecting late still gets them. */
    private val events = MutableSharedFlow<FilterEvent>(replay = REPLAYED_EVENTS)

    fun filterEvents(): Flow<FilterEvent> = events

    fun applyFilter(filterRequest: FilterRequest, parser: RowParser, scope: CoroutineScope) {
        scope.launch {
            events.emit(FilterEvent.Pending)
            val user = userRepository.getCurrentUser()
            if (user == null) {
                events.emit(FilterEvent.Idle)
                return@launch
            }
            fhirRecordsDataSourceRepository.getRecordsByType(user.identifier, filterRequest.recordTypes.toTypedArray())
                .collect { records ->
                    events.emit(FilterEvent.Change(parser.parse(records)))
                    events.emit(FilterEvent.Idle)
                }
        }
    }

    private companion object {
        const val REPLAYED_EVENTS = 8
    }
}
