/*
 * Shows a detail screen for the widget data held in the activity-scoped view model, with a loading
 * layer until the widget view reports it is done. onCreateView reads the pages into data and
 * clears the selected widget. It then inflates the layout and shows the loading layer. Finally it
 * picks a view class from the exact runtime class of the data and adds that view to the root
 * layout. Each widget view gets hideLoading as its callback, and that callback hides the layer
 * once the view calls it.
 */
package org.bralaren.android.phr.ui.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.CHLoading
import org.bralaren.android.phr.ui.util.ViewModelFactories

class WidgetDetailFragment : Fragment() {
    /**
     * Scoped to the host activity, so pages and the selected widget are shared with the activity's
     * other fragments.
     */
    private val viewModel: PhrViewModel by activityViewModels { ViewModelFactories.create(this) }

    private var data: WidgetData? = null
    private lateinit var loadingLayer: CHLoading

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        //load page data
        data = viewModel.pages
        viewModel.setSelectedWidget(null)

        val res = inflater.inflate(R.layout.fragment_widget_detail, container, false) as ConstraintLayout

        //layer loading updates
        loadingLayer = res.findViewById(R.id.loading_layer_wd)
        loadingLayer.message = getString(R.string.loading_data_loading)
        loadingLayer.visibility = View.VISIBLE

        // When pages is null nothing is added, and the loading layer stays visible because no view
        // exists to call hideLoading.
        data?.let {
            //proper view needs to be called based of the exact data type
            val view: WidgetView? = when (it::class) {
                ListWidget::class -> ListWidgetView(
                    viewLifecycleOwner,
                    ::hideLoading,
                    requireContext(),
                )

                DataWidget::class -> DataWidgetView(
                    viewLifecycleOwner,
                    ::hideLoading,
                    requireContext(),
                )
                else -> null
            }

            view?.let { v ->
                v.setData(it)

                // addView appends the widget view as the last child of the root ConstraintLayout.
                res.addView(v)
            }
        }

        return res
    }

    /**
     * Reads loadingLayer, which is always assigned in onCreateView before any widget view that
     * could call this is built.
     */
    private fun hideLoading() {
        loadingLayer.visibility = View.GONE
    }

    companion object {
    }
}
