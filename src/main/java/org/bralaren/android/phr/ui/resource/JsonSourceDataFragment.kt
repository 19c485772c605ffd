/*
 * Shows a source data string, passed in as a navigation argument, as plain text.
 */
package org.bralaren.android.phr.ui.resource

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.R

class JsonSourceDataFragment : Fragment() {

    private lateinit var sourceDataTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_json_source_data, container, false)
        // The view is looked up on the freshly inflated layout, because the fragment's own view is
        // not set until this method returns.
        sourceDataTextView = view.findViewById(R.id.sourceTextView)
        val args: JsonSourceDataFragmentArgs by navArgs()
        // Text is set on every view creation, so a recreated view shows the same argument again.
        sourceDataTextView.text = args.sourceData
        return view
    }
}
