/*
 * Stand-in for androidx.paging's PagingDataAdapter (paging-runtime, which no registry here serves): a
 * RecyclerView adapter that loads the first page of the PagingData submitted to it, and the next page
 * once an item near the end is asked for, and reports its load states.
 */
package androidx.paging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    @Suppress("unused") diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {

    private val items = mutableListOf<T>()
    private var data: PagingData<T>? = null
    private var scope: CoroutineScope? = null
    private var nextKey: Any? = null
    private var job: Job? = null
    private val states = MutableStateFlow(
        CombinedLoadStates(LoadStates(LoadState.NotLoading(false), LoadState.NotLoading(false), LoadState.NotLoading(false)))
    )

    val loadStateFlow: StateFlow<CombinedLoadStates> = states

    /** Shows [pagingData] in place of what was shown, starting with its first page. */
    fun submitData(lifecycle: Lifecycle, pagingData: PagingData<T>) {
        job?.cancel()
        data = pagingData
        scope = lifecycle.coroutineScope
        nextKey = null
        val shown = items.size
        items.clear()
        notifyItemRangeRemoved(0, shown)
        load(null)
    }

    override fun getItemCount() = items.size

    /** The item at [position]; asking for one within a page of the end loads the next page. */
    protected fun getItem(position: Int): T? {
        val pageSize = data?.config?.pageSize ?: 0
        if (position >= items.size - pageSize && nextKey != null && job?.isActive != true) load(nextKey)
        return items.getOrNull(position)
    }

    private fun load(key: Any?) {
        val pagingData = data ?: return
        val refresh = key == null
        update(refresh, LoadState.Loading)
        // Loads land after the current layout pass, as the list may be binding when it asks for more.
        job = scope?.launch(Dispatchers.Main) {
            when (val result = pagingData.source.load(PagingSource.LoadParams(key, pagingData.config.pageSize))) {
                is PagingSource.LoadResult.Page -> {
                    nextKey = result.nextKey
                    val start = items.size
                    items.addAll(result.data)
                    notifyItemRangeInserted(start, result.data.size)
                    val end = LoadState.NotLoading(result.nextKey == null)
                    states.value = CombinedLoadStates(LoadStates(
                        if (refresh) LoadState.NotLoading(false) else states.value.refresh, LoadState.NotLoading(true), end))
                }
                is PagingSource.LoadResult.Error -> {
                    nextKey = null
                    update(refresh, LoadState.Error(result.throwable))
                }
            }
        }
    }

    private fun update(refresh: Boolean, state: LoadState) {
        val now = states.value.source
        states.value = CombinedLoadStates(
            if (refresh) LoadStates(state, LoadState.NotLoading(false), LoadState.NotLoading(false)) else now.copy(append = state)
        )
    }
}
