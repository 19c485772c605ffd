/*
 * The IPS wizard's pages, in the order setFragments gives them (IPSGenerationFragment.Step).
 */
package org.bralaren.android.phr.ui.shl.ipsgeneration

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The page count and the pages come only from the last list passed to setFragments. The list
 * starts empty, so the pager shows nothing until that call.
 */
class IpsPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private var fragments: List<Fragment> = listOf()

    fun setFragments(fragments: List<Fragment>) {
        this.fragments = fragments
    }

    override fun getItemCount(): Int = fragments.size

    /**
     * Returns the instance it was given, not a new one; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]
}
