/*
 * Returns the very fragment it was given, on every invocation.
 */
package org.bralaren.android.phr.ui.provider

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

class FragmentSelfLambda(val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
