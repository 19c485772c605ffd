/*
 * Robolectric tests for the in-app widget grid. Setup stores three conditions for an authorized
 * user, then places a WidgetContainer holding a RecyclerView in a bare activity. It binds the
 * container to the WidgetViewModel from the activity's factory, with a press callback that records
 * the pressed item. Each test starts once the grid has two cells and one of them shows "3". The
 * tests then check a press, a later sync and a provider deletion against that grid.
 */
package org.bralaren.android.phr.ui.widgets

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.condition
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.texts
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.ui.provider.ProviderDetailViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * In-app widgets: a WidgetContainer bound to WidgetViewModel shows the synced user's records as
 * widget cells; a pressed cell's data opens in WidgetDetailFragment through the activity's PhrViewModel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class WidgetsTest {
    /**
     * Read again on every access from Robolectric; the cast fails if the test application is not a
     * PHRApplication.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    private lateinit var userId: Identifier<User>
    private lateinit var activity: AppCompatActivity
    private lateinit var grid: RecyclerView
    /**
     * Set only by the container's press callback, so it stays null until a cell is clicked; the
     * detail test casts it to WidgetData.
     */
    private var pressed: Any? = null

    @Before
    fun syncedAndShown() {
        // All three conditions count whatever their dates: the grid later shows "3" and the detail
        // "Conditions: 3".
        userId = ProviderStandIns.authorizedUser(app, condition("c1", "2020-01-01"), condition("c2", "2022-01-01"), condition("c3", "2022-01-01"))
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // WidgetContainer is placed from XML with its grid as a child.
        val container = WidgetContainer(activity, Robolectric.buildAttributeSet().build())
        // Kept in a field so every test can read the cells that setup waited for.
        grid = RecyclerView(activity).apply { id = R.id.widget_recycler_view }
        container.addView(grid)
        activity.setContentView(container)
        // The callback only stores what the container hands it; opening the detail is left to the
        // test.
        container.bind(ViewModelProvider(activity, activity.getVmFactory())[WidgetViewModel::class.java], activity.lifecycleScope) { pressed = it }
        // Every test starts from this state: exactly two cells, one of whose texts include "3".
        assertTrue(settle { grid.childCount == 2 && texts(grid).contains("3") })
    }

    @Test
    fun widgetsShowTheUsersRecordsAndAPressedOneOpensItsDetail() {
        (0 until grid.childCount).map(grid::getChildAt).first { texts(it).contains("3") }.performClick()
        assertTrue(settle { pressed != null })

        // The press opens the widget's detail page, which reads the selected widget from the activity's PhrViewModel.
        ViewModelProvider(activity, activity.getVmFactory())[PhrViewModel::class.java].setSelectedWidget(pressed as WidgetData)
        val detail = WidgetDetailFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        // Texts are read only after the loading layer is GONE, so the assertion sees loaded data.
        assertTrue(settle { detail.requireView().findViewById<View>(R.id.loading_layer_wd).visibility == View.GONE })
        // Only texts with a colon are compared, so exactly one such line must appear.
        assertEquals(listOf("${activity.getString(DataTypeViewType.Conditions.titleResId)}: 3"),
            texts(detail.requireView()).filter { it.contains(":") })
    }

    @Test
    fun aRecordSyncedLaterUpdatesItsCellInPlace() {
        ProviderStandIns.r4.put(condition("c4", "2023-01-01"))
        ProviderStandIns.sync(app, userId)

        assertTrue(settle { texts(grid).contains("4") })
        // The count stays at two, so the new record changes an existing cell from "3" to "4"
        // rather than adding a cell.
        assertEquals(2, grid.childCount)
    }

    @Test
    fun deletingTheProvidersDataTakesItsCellsOffTheGrid() {
        val provider = activity.getVmFactory().create(ProviderDetailViewModel::class.java)
        provider.initialize(providerId)
        // Waits for any detail value, so the provider is loaded before its data is deleted.
        provider.providerDetailLiveData.awaitValue { true }
        TestBackend.runOffMain { provider.deleteProviderData() }

        // The failure message lists the grid's texts, showing which cells remained.
        assertTrue("the grid shows ${texts(grid)}", settle { grid.childCount == 0 })
    }
}
