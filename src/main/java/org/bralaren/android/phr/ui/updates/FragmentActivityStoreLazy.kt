/*
 * Supplies the hosting activity's ViewModelStore when invoked; requireActivity throws if the
 * fragment is detached.
 */
package org.bralaren.android.phr.ui.updates

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FragmentActivityStoreLazy(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
