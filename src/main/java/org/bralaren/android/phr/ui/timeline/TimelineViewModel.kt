/*
 * Holds the timeline for whichever user is current. setup starts one coroutine that follows the
 * current user. For each user it switches to a combination of the provider list, the sync events
 * and the medical records. Every emission of that combination is rebuilt by buildRows into a
 * Loaded state and posted to state. The select overloads turn a row into a text key and write it
 * to the current user's timeline log in a separate coroutine.
 */
package org.bralaren.android.phr.ui.timeline

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.log.timeline.TimelineEvent
import org.bralaren.android.phr.data.log.timeline.TimelineLogRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.util.toDate
import org.threeten.bp.LocalDate
import java.util.Date

/**
 * The current user's timeline: for each provider its fetches (sync events) and the days its
 * medical records are dated. Selected entries are noted in the timeline log.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class TimelineViewModel(
    private val userRepository: UserRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val timelineLogRepository: TimelineLogRepository,
) : ViewModel() {

    private val mutableState = MutableLiveData<TimelineState?>()
    val state: LiveData<TimelineState?> = mutableState
    /**
     * Set by the first setup and never cleared, so only one collector runs; viewModelScope cancels
     * it when the view model is cleared.
     */
    private var loading: Job? = null

    /** Starts following the current user's data; later calls (a new view) keep the running one. */
    fun setup(context: Context) {
        if (loading != null) return
        // Observers get a non-null state before the first user or data emission arrives.
        mutableState.value = TimelineState.Empty
        loading = viewModelScope.launch {
            // flatMapLatest cancels the previous user's timeline flows as soon as the current user
            // changes, so rows from an earlier user are never posted after the switch.
            userRepository.observeCurrentUser().flatMapLatest { user ->
                if (user == null) flowOf(TimelineState.Empty) else observeTimeline(user)
            }.collect { mutableState.value = it }
        }
    }

    private fun observeTimeline(user: User): Flow<TimelineState> {
        // The flow builder defers the repository call until collection, so it runs inside the
        // flatMapLatest branch of this user and is cancelled along with it.
        val syncEvents = flow { emitAll(fhirRecordsDataSourceRepository.getSyncEvents(user.identifier)) }
        // The record types of the all-medical-records view, which the day rows open.
        val records = flow {
            emitAll(fhirRecordsDataSourceRepository.getRecordsByType(user.identifier, DataTypeViewType.AllMedicalRecords.recordTypes.toTypedArray()))
        }
        // combine emits only after all three flows have emitted once, so after a user switch the
        // earlier state stays visible until then.
        return combine(dataProviderRepository.observeDataProviders(), syncEvents, records) { providers, events, proxies ->
            TimelineState.Loaded(buildRows(providers, events, proxies))
        }
    }

    private fun buildRows(
        providers: List<DataProvider>,
        events: List<DataSyncEvent>,
        records: List<DataProxyForFHIRRecord>,
    ): List<TimelineProviderRecords> = providers.mapNotNull { provider ->
        val fetches = events.filter { it.identifier.providerId == provider.identifier }
            .map { it.identifier.fetchedTime }.distinct().sortedDescending()
            .map { TimelineProviderDate(provider, it) }
        // Records without a summaryEpochDay are dropped, and several records on one day make a
        // single row: epoch days 19000, 19002 and 19000 give rows for 19002, then 19000.
        val days = records.filter { it.providerId == provider.identifier }
            .mapNotNull { it.summaryEpochDay }.distinct().sortedDescending()
            .map { TimelineProviderDay(provider, LocalDate.ofEpochDay(it).toDate()) }
        // A provider with neither fetches nor record days gets no row, so every row that is kept
        // has at least one date.
        if (fetches.isEmpty() && days.isEmpty()) null else TimelineProviderRecords(provider, fetches, days)
    }.sortedByDescending { latest(it) }

    /**
     * Both lists are sorted newest first, so their heads are the newest dates. Rows always have a
     * date, so this is not null for kept rows.
     */
    private fun latest(row: TimelineProviderRecords): Date? =
        listOfNotNull(row.fetches.firstOrNull()?.date, row.days.firstOrNull()?.summaryDate).maxOrNull()

    fun select(record: DataProvider) = log(record.identifier.toString())

    /**
     * The log key is the provider identifier, the kind and the epoch milliseconds, for example a
     * fetch at time 1000 logs as "<provider>/fetch/1000".
     */
    fun select(record: TimelineProviderDate) = log("${record.provider.identifier}/fetch/${record.date.time}")

    fun select(record: TimelineProviderDay) = log("${record.provider.identifier}/day/${record.summaryDate.time}")

    /** Notes the opened entry in the timeline log of the current user. */
    private fun log(entry: String) {
        viewModelScope.launch {
            // The user is read at log time, so a select made while no user is signed in writes
            // nothing.
            val user = userRepository.getCurrentUser() ?: return@launch
            timelineLogRepository.logEvent(TimelineEvent(TimelineEvent.Entry(entry), user.identifier, Date()))
        }
    }
}
