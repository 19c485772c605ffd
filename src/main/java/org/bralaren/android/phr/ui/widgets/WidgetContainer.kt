/*
 * Shows widget rows in a three-column grid, rebuilt from filter events emitted by a view model.
 * bind stores the view model, lifecycle scope and click callback, builds the grid, then starts two
 * jobs. One collects filter events and keeps a list of row identifiers, at most one per identifier
 * class, that it hands to the adapter. The other asks the view model to apply two fixed filter
 * requests. Row presses are forwarded to the stored callback on the main thread.
 */
package org.bralaren.android.phr.ui.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R

/**
 * Container that shows widget rows in a grid, driven by the filter events of the view model.
 */

class WidgetContainer : ConstraintLayout {

    /**
     * These lateinit fields are assigned only in bind (the last two in setUpRecyclerView), so the
     * jobs and setup must not run before it or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var viewModel: WidgetViewModel
    private lateinit var lifecycleCoroutineScope: LifecycleCoroutineScope
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: RecyclerView.LayoutManager
    private var adapter: WidgetRowAdapter? = null
    private var onClickCallback: ((key: Any) -> Unit)? = null
    private val jobs: MutableList<Job> = mutableListOf()
    /**
     * Kept in first-arrival order and handed to the adapter as this same mutable instance.
     */
    private var rowIdentifiers : MutableList<WidgetRowIdentifier> = mutableListOf()

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet)
            : this(context, attrs, 0)

    /**
     * Warning!, if you send an identifier that already was stored
     * will be replaced in the same order that was on UI.
     */

    private fun updateRowIdentifier(rowIdentifier: WidgetRowIdentifier){

        // Matching is by runtime class, not equality, so any RowA replaces the stored RowA in
        // place; e.g. [RowB, RowA(old)] plus RowA(new) gives [RowB, RowA(new)].
        val indexToUpdate = rowIdentifiers.indexOfFirst {
            it::class.java == rowIdentifier::class.java
        }

        if (indexToUpdate >= 0) {
            rowIdentifiers[indexToUpdate] = rowIdentifier
        } else {
            rowIdentifiers.add(rowIdentifier)
        }
        // Nothing is submitted while the adapter is still null.
        adapter?.submitList(rowIdentifiers)
    }

    private fun observeFilterRequests() : Job {
        return lifecycleCoroutineScope.launch {
            // collectLatest cancels the handling of an earlier event when a newer one arrives.
            viewModel.filterEvents().collectLatest {
                // Pending and Idle change nothing; only Change events for TypeA or TypeB filters
                // touch the rows, and other filter types are ignored.
                when (it) {
                    is FilterEvent.Pending -> {

                    }
                    is FilterEvent.Change -> {
                        when (val filter = it.filter) {
                            is TypeBFilter -> {
                                // A cleared filter removes its row; an active filter adds or
                                // replaces it.
                                when (filter.isCleared()) {
                                    false -> updateRowIdentifier(
                                        WidgetRowIdentifier.RowB(filter)
                                    )
                                    // Removal edits the list directly, without going through
                                    // updateRowIdentifier.
                                    true -> {
                                        rowIdentifiers.removeIf {
                                            it is WidgetRowIdentifier.RowB
                                        }
                                        adapter?.submitList(rowIdentifiers)
                                    }

                                }
                            }
                            is TypeAFilter -> {
                                when (filter.isCleared()) {
                                    false -> updateRowIdentifier(
                                        WidgetRowIdentifier.RowA(filter)
                                    )
                                    true -> {
                                        rowIdentifiers.removeIf {
                                            it is WidgetRowIdentifier.RowA
                                        }
                                        adapter?.submitList(rowIdentifiers)
                                    }
                                }

                            }
                        }
                    }
                    FilterEvent.Idle -> {

                    }
                }
            }
        }
    }

    /**
     * Pairs a filter request with the parser passed alongside it to applyFilter.
     */
    data class FilterParams(val filterRequest: FilterRequest, val parser: RowParser)

    /**
     * The primary spec always comes first, so it is applied before the secondary one.
     */
    private fun getRequest(): List<FilterParams> {
        return listOf(
            FilterParams(PrimaryFilterSpec.filterRequest, PrimaryFilterSpec.parser),
            FilterParams(SecondaryFilterSpec.filterRequest, SecondaryFilterSpec.parser)
        )
    }

    private fun requestFilters() : Job {
        // Runs in the view model's own scope rather than the lifecycle scope, applying each filter
        // in turn and passing that scope along.
        return viewModel.viewModelScope.launch {
            for (param in getRequest()) {
                viewModel.applyFilter(param.filterRequest,
                    param.parser,
                    viewModel.viewModelScope)
            }
        }
    }

    /**
     * Does nothing when no callback is bound; otherwise the callback receives the row's key.
     */
    fun onRowPressListener(widgetRowIdentifier: WidgetRowIdentifier) {
        onClickCallback?.let {
            // Posting to the main looper runs the callback on the main thread after the current
            // message finishes.
            Handler(Looper.getMainLooper()).post { it(widgetRowIdentifier.key()) }
        }
    }

    fun setUpRecyclerView(view: View, context: Context) {
        recyclerView = view.findViewById(R.id.widget_recycler_view)
        viewManager = GridLayoutManager(context, 3)
        val spacingDecoration = SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.m_margin))
        // Row presses from the adapter come back through onRowPressListener.
        val adapter = WidgetRowAdapter(context, ::onRowPressListener)
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = viewManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(spacingDecoration)
        // Stored only after the adapter is attached, so updateRowIdentifier can submit to it from
        // then on.
        this.adapter = adapter
    }

    /**
     * Binds recyclerview to the view model for content changes, as well
     * as to the coroutine lifecycle for callbacks
     */
    fun bind(
        viewModel: WidgetViewModel,
        lifecycleCoroutineScope: LifecycleCoroutineScope,
        onClickCallback: (key: Any) -> Unit
    ) {
        // The fields are assigned first because both launched jobs read them.
        this.viewModel = viewModel
        this.lifecycleCoroutineScope = lifecycleCoroutineScope
        this.onClickCallback = onClickCallback

        // Set up recycler view
        setUpRecyclerView(this, context)

        // The observer is launched before the filter requests are issued.
        jobs.add(observeFilterRequests())
        jobs.add(requestFilters())
    }

    companion object

}
