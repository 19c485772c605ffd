/*
 * Returns the host activity's ViewModelStore on each call; calling it before attachment throws.
 */
package org.bralaren.android.phr.ui.updates

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FragmentActivityStoreSupplier(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        fragment.requireActivity().viewModelStore
}
