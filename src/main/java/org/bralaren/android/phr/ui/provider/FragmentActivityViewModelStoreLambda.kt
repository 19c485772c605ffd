/*
 * Supplies the hosting activity's ViewModelStore for a fragment. requireActivity throws if the
 * fragment is not attached.
 */
package org.bralaren.android.phr.ui.provider

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0

class FragmentActivityViewModelStoreLambda(val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
