/*
 * Maps each bottom-navigation item to a dashboard page index and switches the pager there without
 * animation. The index order has to match the page order in the dashboard pager adapter, and an
 * unknown item throws.
 */
package org.bralaren.android.phr

import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView

class DashboardNavigationItemListener(private val pager: ViewPager) :
    BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val index =
            if (BuildConfig.BLUE_BUTTON_UI_ENABLED) {
                // With the claims tab enabled there are four pages and account summary is 3.
                // Without it there are three pages and account summary is 2.
                when (item.itemId) {
                    R.id.account_summary_dest -> 3
                    R.id.browse_data_types_dest -> 1
                    R.id.claims_browser_dest -> 2
                    R.id.main_updates_dest -> 0
                    else -> throw Exception("Invalid page")
                }
            } else {
                when (item.itemId) {
                    R.id.account_summary_dest -> 2
                    R.id.browse_data_types_dest -> 1
                    R.id.main_updates_dest -> 0
                    else -> throw Exception("Invalid page")
                }
            }
        pager.setCurrentItem(index, false)
        return true
    }
}
