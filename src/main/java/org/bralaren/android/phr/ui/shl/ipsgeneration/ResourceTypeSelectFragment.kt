/*
 * The IPS wizard's second page: one check box per record type (all checked at first); Apply hands
 * the checked types on, Cancel leaves the wizard.
 */
package org.bralaren.android.phr.ui.shl.ipsgeneration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.shl.RequestIPSFromAPIUseCase

class ResourceTypeSelectFragment : Fragment() {
    /**
     * This is a no-op until setOnApply is called, so Apply does nothing if the host never sets it.
     */
    private var onApply: (List<RequestIPSFromAPIUseCase.ResourceTypes>) -> Unit = {}
    private var onCancel: () -> Unit = {}

    fun setOnApply(onApply: (List<RequestIPSFromAPIUseCase.ResourceTypes>) -> Unit) {
        this.onApply = onApply
    }

    fun setOnCancel(onCancel: () -> Unit) {
        this.onCancel = onCancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ips_resource_types, container, false).apply {
            val list = findViewById<LinearLayout>(R.id.ips_resource_types)
            // Makes one check box per enum constant, labelled with the constant's name and added
            // to the list in declaration order; the map keeps each type tied to its box.
            val boxes = RequestIPSFromAPIUseCase.ResourceTypes.values().associateWith { type ->
                CheckBox(context).apply { text = type.name; isChecked = true }.also { list.addView(it) }
            }
            // The boxes are read when Apply is pressed, so the list holds the types checked at
            // that moment, in enum order. If none is checked, the empty list is still handed on.
            findViewById<View>(R.id.ips_apply_button).setOnClickListener { onApply(boxes.filterValues { it.isChecked }.keys.toList()) }
            findViewById<View>(R.id.ips_cancel_button).setOnClickListener { onCancel() }
        }
}
