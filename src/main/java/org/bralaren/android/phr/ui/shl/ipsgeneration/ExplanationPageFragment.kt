/*
 * The IPS wizard's first page: what a patient summary is; Next goes on to the record types,
 * Cancel leaves the wizard.
 */
package org.bralaren.android.phr.ui.shl.ipsgeneration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.bralaren.android.phr.R

class ExplanationPageFragment : Fragment() {
    private var onNext: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    fun setOnNext(onNext: () -> Unit) {
        this.onNext = onNext
    }

    fun setOnCancel(onCancel: () -> Unit) {
        this.onCancel = onCancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ips_explanation, container, false).apply {
            findViewById<View>(R.id.ips_next_button).setOnClickListener { onNext() }
            findViewById<View>(R.id.ips_cancel_button).setOnClickListener { onCancel() }
        }
}
