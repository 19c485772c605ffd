package org.bralaren.android.phr.ui.widgets

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/** The data a widget's detail page shows. */
sealed class WidgetData

/** Labelled values: record counts per data type. */
data class DataWidget(val values: List<Value>) : WidgetData() {
    data class Value(@StringRes val labelResId: Int, val count: Int)
}

/** Dated entries: record counts per record day, newest first. */
data class ListWidget(val items: List<Item>) : WidgetData() {
    data class Item(val date: Date, val count: Int)
}

/**
 * A widget's detail view. setData fills it while the owner's lifecycle lasts, then calls
 * onLoaded.
 */
abstract class WidgetView(
    private val lifecycleOwner: LifecycleOwner,
    private val onLoaded: () -> Unit,
    context: Context,
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    fun setData(data: WidgetData) {
        lifecycleOwner.lifecycleScope.launch {
            removeAllViews()
            lines(data).forEach { (label, value) ->
                addView(TextView(context).apply { text = "$label: $value" })
            }
            onLoaded()
        }
    }

    /** The label and value of each line; empty for data of another kind. */
    protected abstract fun lines(data: WidgetData): List<Pair<String, String>>
}

class DataWidgetView(lifecycleOwner: LifecycleOwner, onLoaded: () -> Unit, context: Context) :
    WidgetView(lifecycleOwner, onLoaded, context) {
    override fun lines(data: WidgetData): List<Pair<String, String>> =
        (data as? DataWidget)?.values?.map { context.getString(it.labelResId) to it.count.toString() } ?: emptyList()
}

class ListWidgetView(lifecycleOwner: LifecycleOwner, onLoaded: () -> Unit, context: Context) :
    WidgetView(lifecycleOwner, onLoaded, context) {
    override fun lines(data: WidgetData): List<Pair<String, String>> =
        (data as? ListWidget)?.items?.map {
            DateFormat.getDateInstance(DateFormat.MEDIUM).format(it.date) to it.count.toString()
        } ?: emptyList()
}
