/*
 * The IPS wizard's last page: a progress indicator while the summary is built and uploaded.
 */
package org.bralaren.android.phr.ui.shl.ipsgeneration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.bralaren.android.phr.R

class GeneratingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ips_generating, container, false)
}
