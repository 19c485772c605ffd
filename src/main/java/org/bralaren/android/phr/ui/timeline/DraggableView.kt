/*
 * Moves a floating label beside a RecyclerView in proportion to its scroll offset, showing the
 * title of the row near that position. attachRecyclerView must run first: it stores the list and
 * registers the scroll listener. Each scroll stamps a time, and a coroutine hides the label unless
 * a newer scroll follows within a second. Dragging the label turns finger movement into a fraction
 * of the list height and scrolls the list to that fraction of its range.
 */
package org.bralaren.android.phr.ui.timeline

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.R
import timber.log.Timber
import kotlin.math.min

/**
 * Scroll indicator for a RecyclerView that follows the scroll position and shows the title of the visible row.
 */
class DraggableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Time of the most recent scroll; only the timer started by the last scroll finds a full
     * second elapsed and hides the view.
     */
    private var lastScrollTime: Long = 0
    /**
     * Raw screen Y of the previous touch, so each move is measured from the last event.
     */
    private var lastRawY = 0f

    /**
     * Null until attachRecyclerView runs; until then drags scroll nothing.
     */
    private var recyclerView: RecyclerView? = null

    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var contentView: FrameLayout = layoutInflater.inflate(
        R.layout.draggable_view,
        this,
        false
    ) as FrameLayout
    private var label: TextView = contentView.findViewById(R.id.label)

    init {
        addView(contentView)
    }

    fun attachRecyclerView(recyclerView: RecyclerView, timelineContentAdapter: TimelineContentAdapter, lifecycleScope: CoroutineScope) {
        visibility = View.GONE
        this.recyclerView = recyclerView

        val manager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.setOnScrollChangeListener { _, _, _, _, _ ->
            visibility = View.VISIBLE

            // Offset over scrollable distance gives 0 at the top and 1 at the bottom; offset 500,
            // range 3000, extent 1000 gives 0.25.
            val scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            val scrollPct = if (scrollable > 0) recyclerView.computeVerticalScrollOffset().toFloat() / scrollable else 0f

            // Capped at 95% of the height; a 2000 px list at 0.25 puts the label at 500 px.
            val desiredHeight = recyclerView.height * min(scrollPct, 0.95f);
            Timber.d("Desired height $desiredHeight percentage $scrollPct" );

            this.y = desiredHeight
            // Past 90% the label shows the last visible row's title, otherwise the first visible
            // row's.
            if (scrollPct > .9) {
                label.text = timelineContentAdapter.titleAt(manager.findLastVisibleItemPosition());
            } else {
                label.text = timelineContentAdapter.titleAt(manager.findFirstVisibleItemPosition());
            }

            lastScrollTime = System.currentTimeMillis();

            // Hide the indicator once scrolling has been idle for a second
            lifecycleScope.launch {
                withContext(
                    Dispatchers.IO
                ) {
                    delay(1000);
                }
                if (System.currentTimeMillis() - lastScrollTime > 1000) {
                    visibility = View.GONE;
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val ey = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawY = ey
                // Returning true claims the gesture so the following move events arrive here.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = ey - lastRawY
                lastRawY = ey

                // Map the dragged position onto the list's scroll range
                recyclerView?.let {
                    val desiredy = this.y + deltaY

                    // Clamped to 0..height, then divided; 600 on a 2000 px list is 0.3, which
                    // scrolls to 1500 of a 5000 px range.
                    val pct = desiredy.coerceIn(0f, it.height.toFloat()).div(it.height.toFloat())
                    val y = pct * it.computeVerticalScrollRange()
                    it.scrollBy(0, y.toInt() - it.computeVerticalScrollOffset());
                }
            }
        }
        // Move and other events return whatever FrameLayout's handling returns.
        return super.onTouchEvent(event)
    }
}
