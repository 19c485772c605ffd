/*
 * Hosts the app's five top-level screens (landing, screen lock, onboarding, dashboard and sign-out
 * back to landing) as sibling frames, only one visible at a time. Each state event from the view
 * model's state LiveData drives a transition method. That method shows one frame and builds its
 * fragments on first use, using the pending flags. The dashboard is a ViewPager of
 * NavHostFragments, one per bottom tab. Back, Up and menu handling go to the controller of the
 * current tab, or of onboarding. Sign-out tears each part down, clears the view models and
 * restarts from landing.
 */
package org.bralaren.android.phr

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.onNavDestinationSelected
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.mainactivity.MainActivityInfo
import org.bralaren.android.phr.model.PendingAction
import org.bralaren.android.phr.ui.CustomToolbar
import org.bralaren.android.phr.ui.SealedRow
import org.bralaren.android.phr.ui.screenlock.ScreenLockFragment
import org.bralaren.android.phr.ui.updates.UpdatesFragmentFlavor
import org.bralaren.android.phr.util.dismissKeyboard
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.landing.LandingFragment

class MainActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Runs launched work on the main thread, so these coroutines may touch views directly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    private lateinit var viewModel: MainActivityViewModel
    /**
     * Created on first landing display and reused afterwards.
     */
    private var landingFragment: LandingFragment? = null
    private var screenLockFragment: Fragment? = null
    private var onboardingFragment: Fragment? = null
    /**
     * Same instance as onboardingFragment; kept typed so its navController can be reached.
     */
    private var onboardingNavHost: NavHostFragment? = null
    private lateinit var landingFrame: View
    private lateinit var screenLockFrame: View
    private lateinit var onboardingFrame: View
    private lateinit var dashboardFrame: View
    private lateinit var dashboardBottomNavigationView: BottomNavigationView
    private lateinit var dashboardToolbar: CustomToolbar
    private lateinit var onboardingToolbar: CustomToolbar
    /**
     * Set by setupDashboard and cleared by resetDashboard; null means no dashboard is built.
     */
    private var dashboardPager: ViewPager? = null
    private var dashboardAdapter: DashboardPagerAdapter? = null
    /**
     * When true, the next dashboard or onboarding transition builds that screen, then clears the
     * flag; the reset and remove methods set it again.
     */
    private var dashboardSetupPending = true
    private var onboardingSetupPending = true

    /**
     * Only Placeholder rows act. They select the account tab and pop that tab back to its summary
     * screen. Other rows are ignored.
     */
    private fun handleNavigationEvent(event: SealedRow) {
        when (event) {
            is SealedRow.Placeholder -> {
                dashboardAdapter?.let { adapter ->
                    dashboardBottomNavigationView.selectedItemId = R.id.account_summary_dest
                    val accountIndex = if (BuildConfig.BLUE_BUTTON_UI_ENABLED) 3 else 2
                    // Null if the account page's NavHostFragment was never created or has been
                    // reclaimed; then nothing is popped.
                    val nav = adapter.getNavControllerAt(accountIndex)
                    nav?.popBackStack(R.id.account_summary_dest, false)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Builds the tab pager and wires toolbar, bottom bar and action bar to whichever tab is
     * current. It runs once per dashboard lifetime.
     */
    private fun setupDashboard() {
        dashboardSetupPending = false
        val adapter =
            DashboardPagerAdapter(
                supportFragmentManager
            ) { _, _ -> }
        setSupportActionBar(dashboardToolbar)
        // A null tint list lets the menu icons keep their own colours.
        dashboardBottomNavigationView.itemIconTintList = null
        val pager = findViewById<ViewPager>(R.id.dashboard_fragment_pager)
        pager.adapter = adapter
        dashboardPager = pager
        dashboardAdapter = adapter

        // The listener's second argument is the destination reached, so this switches on
        // destination ids. Top-level tab screens show the profile-picture toolbar and the bottom
        // bar; deeper screens show a regular toolbar and hide the bar.
        val destinationChangedListener = NavController.OnDestinationChangedListener { _, navController, bundle ->
            when (navController.id) {
                R.id.account_summary_dest, R.id.browse_data_types_dest, R.id.claims_browser_dest -> {
                    dashboardToolbar.setMode(CustomToolbar.Mode.ProfilePicture)
                    dashboardBottomNavigationView.visibility = View.VISIBLE
                }
                R.id.main_updates_dest -> {
                    // A missing flavor argument is treated the same as MAIN.
                    val myFlavor = bundle?.get("flavor") as UpdatesFragmentFlavor?
                    if (myFlavor == null) {
                        dashboardToolbar.setMode(CustomToolbar.Mode.ProfilePicture)
                        dashboardBottomNavigationView.visibility = View.VISIBLE
                    } else {
                        when (myFlavor) {
                            UpdatesFragmentFlavor.MAIN -> {
                                dashboardToolbar.setMode(CustomToolbar.Mode.ProfilePicture)
                                dashboardBottomNavigationView.visibility = View.VISIBLE
                            }
                            UpdatesFragmentFlavor.PROVIDER_UPDATES, UpdatesFragmentFlavor.ALL_UPDATES -> {
                                dashboardToolbar.setMode(CustomToolbar.Mode.Regular)
                                dashboardBottomNavigationView.visibility = View.GONE
                            }
                        }
                    }
                }
                else -> {
                    dashboardToolbar.setMode(CustomToolbar.Mode.Regular)
                    dashboardBottomNavigationView.visibility = View.GONE
                }
            }
        }
        // Runs for each selected page. It points the action bar at that page's NavController and
        // attaches the destination listener to it.
        val pageChangedListener = PageChangedListener { index, listener ->
            val nav =
                adapter.getNavControllerAt(index)
            if (nav == null) {
                // Stops retrying once resetDashboard has replaced or dropped this adapter, so a
                // torn-down dashboard is not touched.
                if (dashboardAdapter !== adapter) return@PageChangedListener
                // The page's NavHostFragment may not exist yet, so retry shortly
                launch {
                    delay(50)
                    // Passing the listener back in lets the retry run this same lambda again,
                    // every 50 ms, until the page exists.
                    listener.pageSelected(index, listener)
                }
            } else {
                val navGraph = nav.graph
                // Built from the graph, so the graph's start destination counts as top level and
                // shows no Up arrow. The fallback returning false leaves other Up handling to the
                // activity.
                val appBarConfiguration =
                    AppBarConfiguration(
                        navGraph,
                        null
                    ) { false }
                setupActionBarWithNavController(nav, appBarConfiguration)
                // Removing first keeps the listener registered once on a controller that is
                // selected many times.
                nav.removeOnDestinationChangedListener(destinationChangedListener)
                nav.addOnDestinationChangedListener(destinationChangedListener)
            }
        }
        pager.addOnPageChangeListener(pageChangedListener)
        dashboardBottomNavigationView.setOnNavigationItemSelectedListener(
            DashboardNavigationItemListener(pager)
        )
        // Starts on the updates tab, page 0.
        dashboardBottomNavigationView.selectedItemId = R.id.main_updates_dest
        // Called by hand because a ViewPager already on page 0 does not report page 0 as newly
        // selected, so the listener would never run for the first page.
        pageChangedListener.pageSelected(0, pageChangedListener)
    }

    /**
     * Creates the onboarding NavHostFragment and hides the toolbar on all but the listed
     * destinations.
     */
    private fun setupOnboarding() {
        onboardingSetupPending = false
        val navHostFragment = NavHostFragment.create(R.navigation.onboarding_navigation)
        // commitNow runs the transaction at once, so the fragment has been created before its
        // navController is read below.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.onboarding_fragment,
                navHostFragment
            )
            .commitNow()
        onboardingFragment = navHostFragment
        val navController = navHostFragment.navController
        navController.addOnDestinationChangedListener { _, navDestination, _ ->
            when (navDestination.id) {
                R.id.account_profile,
                R.id.select_provider_dest,
                R.id.provider_auth_disclaimer_dest,
                R.id.provider_auth_initial_confirmation_dest,
                R.id.provider_auth_successful_dest,
                R.id.create_lock_screen_dest -> {
                    onboardingToolbar.visibility = View.VISIBLE
                }
                else -> {
                    onboardingToolbar.visibility = View.GONE
                }
            }
        }
        onboardingNavHost = navHostFragment;
    }

    /**
     * Shows only the landing frame. It creates the landing fragment once, then either shows the
     * given message or clears any earlier one.
     */
    private fun showLandingScreen(error: String?) {
        landingFrame.visibility = View.VISIBLE
        screenLockFrame.visibility = View.GONE
        onboardingFrame.visibility = View.GONE
        dashboardFrame.visibility = View.GONE
        if (landingFragment == null) {
            val landing = LandingFragment()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.landing_frame, landing)
                .commitNow()
            landingFragment = landing
        }
        if (error == null) {
            landingFragment?.clearError()
        } else {
            landingFragment?.showError(error)
        }
    }

    private fun applyToolbarState(info: MainActivityInfo) {
        dashboardToolbar.setProfilePicture(info.profileImage)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun resetDashboard() {
        // Marks the adapter detached, so the pager sees zero pages, and removes the tab fragments.
        dashboardAdapter?.clearFragments()
        dashboardAdapter = null
        // Each page, a NavHostFragment in the pager, sets its NavController on the pager; the first
        // page torn down would take it off and the next would throw. A controller of no page stays.
        dashboardPager?.let { Navigation.setViewNavController(it, NavController(this)) }
        // Keeps a page change during teardown from running the old listener against a dropped
        // adapter.
        dashboardPager?.clearOnPageChangeListeners()
        dashboardPager?.adapter = null
        dashboardPager = null
        // The next dashboard transition rebuilds the pager from scratch.
        dashboardSetupPending = true
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun removeOnboarding() {
        // Clean up from onboarding
        onboardingFragment?.let {
            // A plain commit runs later, asynchronously; the field is cleared at once, so a new
            // onboarding setup never reuses this fragment.
            supportFragmentManager.beginTransaction().remove(it).commit()
            onboardingFragment = null
        }
        // Forces setupOnboarding to create a fresh nav host on the next onboarding transition.
        onboardingSetupPending = true
        onboardingNavHost = null
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun removeScreenLock() {
        screenLockFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
            screenLockFragment = null
        }
    }

    /**
     * Wires every observer that turns view-model output into screen changes. It is called from
     * onCreate and again after sign-out, once the view-model store is cleared.
     */
    fun initializeViewModel() {
        // The delegate is local, so each call looks the model up again in the store. After
        // viewModelStore.clear() that lookup builds a new instance.
        val model: MainActivityViewModel by viewModels { getVmFactory() }
        viewModel = model
        viewModel.ensureProfileLoaded()
        viewModel.getMainActivityInfo().observe(this, Observer { mainActivityInfo ->
            applyToolbarState(mainActivityInfo)
        })
        // Home from an onboarding screen (privacy-policy consent, account removal, skip) ends
        // onboarding, or signs out when the account is gone.
        ViewModelProvider(this, getVmFactory())[PhrViewModel::class.java].navigation.observe(this, Observer { navigation ->
            if (navigation != PhrNavigation.Home || viewModel.currentState !is MainActivityViewModel.ScreenState.OnboardingState) return@Observer
            // Home during onboarding either finishes onboarding, when the user is onboarded, or
            // reloads the state, which leads to sign-out when the account is gone.
            launch { if (viewModel.isOnboarded()) viewModel.transitionFromOnboarding() else viewModel.reloadState() }
        })
        // A link pasted on the add-card screen (PasteSHLFragment goes back to its tab's first
        // screen) is checked on that tab's scanner; once the link's flow ends, the tab goes back
        // to its first screen.
        val phrViewModel = ViewModelProvider(this, getVmFactory())[PhrViewModel::class.java]
        phrViewModel.pendingAction.observe(this, Observer { action ->
            val nav = dashboardPager?.let { dashboardAdapter?.getNavControllerAt(it.currentItem) } ?: return@Observer
            // The scanner is opened only if the current tab is on its start screen and that screen
            // defines the scan action. Otherwise the action is ignored here.
            if (action is PendingAction.ScanQrCode && nav.currentDestination?.id == nav.graph.startDestinationId &&
                nav.currentDestination?.getAction(R.id.upload_health_card_to_scan_qr) != null) nav.navigate(R.id.upload_health_card_to_scan_qr)
        })
        phrViewModel.navigation.observe(this, Observer { navigation ->
            if (navigation !is PhrNavigation.FlowFinished) return@Observer
            // Pops the current tab back to its graph's start screen. Nothing happens when no
            // dashboard or controller exists.
            dashboardPager?.let { dashboardAdapter?.getNavControllerAt(it.currentItem) }?.let { it.popBackStack(it.graph.startDestinationId, false) }
        })
        // Each event pairs the state being left (first) with the state entered (second). Only
        // LandingState may arrive with no previous state, and any other state does so by throwing.
        viewModel.getStateLiveData().observe(this, Observer { stateEvent ->
            if (stateEvent == null) return@Observer
            val currentState = stateEvent.first
            val finalState = stateEvent.second
            // The when covers every ScreenState subtype, so a new subtype has to be handled here.
            when (finalState) {
                is MainActivityViewModel.ScreenState.LandingState -> transitionToLanding(currentState)
                is MainActivityViewModel.ScreenState.LockedState ->
                    if (currentState == null) {
                        throw Exception("Locked cannot be initial state")
                    } else {
                        transitionToLock(currentState);
                    }
                is MainActivityViewModel.ScreenState.OnboardingState ->
                    if (currentState == null) {
                        throw Exception("Onboarding cannot be initial state")
                    } else {
                        transitionToOnboarding(currentState);
                    }
                is MainActivityViewModel.ScreenState.DashboardState ->
                    if (currentState == null) {
                        throw Exception("Dashboard cannot be initial state")
                    } else {
                        transitionToDashboard(currentState)
                    }
                is MainActivityViewModel.ScreenState.FailedState ->
                    if (currentState == null) {
                        throw Exception("SignOut cannot be initial state")
                    } else {
                        transitionToSignOut(currentState)
                    }
                is MainActivityViewModel.ScreenState.FailedWithCodeState -> {
                    // errorCode is used as a string resource id.
                    if (currentState == null) {
                        throw Exception("SignOut cannot be initial state")
                    } else {
                        // A failure with a code returns to landing with that code's message.
                        transitionToLandingWithError(
                            currentState,
                            getString(finalState.errorCode)
                        )
                    }
                }
            }
        })
    }

    /**
     * Adapter that sets up a compatibility layer between Fragments instantiated through the Navigation
     * API and the "old" way to perform transactions through [FragmentManager]
     */
    class DashboardPagerAdapter(
        private val fragmentManager: FragmentManager,
        private val onNavHostFragmentCreated: ((idx: Int, NavHostFragment) -> Unit)
    ) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Once true, getCount reports zero pages. Nothing sets it back, so a cleared adapter is
         * dropped, as resetDashboard does, rather than reused.
         */
        private var adapterDetached = false
        /**
         * Weak references, so a fragment the FragmentManager has released drops out and
         * getNavControllerAt returns null. The map is replaced, not mutated, on each change.
         */
        private var navHostFragments = mapOf<Int, WeakReference<NavHostFragment>>()
        /**
         * Tells the pager first that there are no pages, then removes every live tab fragment in
         * one transaction and forgets them all.
         */
        fun clearFragments() {
            adapterDetached = true
            notifyDataSetChanged()
            val transaction = fragmentManager.beginTransaction()
            navHostFragments.values.forEach {
                it.get()?.let { fragment ->
                    transaction.remove(fragment)
                }
            }
            transaction.commit()
            navHostFragments = mapOf()

        }

        fun getNavControllerAt(index: Int): NavController? {
            return this.navHostFragments[index]?.get()?.navController
        }

        override fun getCount(): Int {
            // A detached adapter reports no pages
            if (adapterDetached) return 0
            return if (BuildConfig.BLUE_BUTTON_UI_ENABLED) 4 else 3
        }

        /**
         * Returns the cached fragment for this index if it is still alive, otherwise creates the
         * tab's NavHostFragment for the index. Index order is the same as in
         * DashboardNavigationItemListener; any other index throws.
         */
        override fun getItem(index: Int): Fragment {
            navHostFragments[index]?.get()?.let { return it }
            val navHostFragment =
                if (BuildConfig.BLUE_BUTTON_UI_ENABLED) {
                    when (index) {
                        0 -> NavHostFragment.create(R.navigation.dashboard_updates_navigation)
                        1 -> NavHostFragment.create(R.navigation.dashboard_records_navigation)
                        2 -> NavHostFragment.create(R.navigation.dashboard_claims_navigation)
                        3 -> NavHostFragment.create(R.navigation.dashboard_account_navigation)
                        else -> throw Exception("Invalid position")
                    }
                } else {
                    when (index) {
                        0 -> NavHostFragment.create(R.navigation.dashboard_updates_navigation)
                        1 -> NavHostFragment.create(R.navigation.dashboard_records_navigation)
                        2 -> NavHostFragment.create(R.navigation.dashboard_account_navigation)
                        else -> throw Exception("Invalid position")
                    }
                }
            // Cached before the callback runs, so the callback can already find it through
            // getNavControllerAt.
            navHostFragments = navHostFragments + (index to WeakReference(navHostFragment))
            onNavHostFragmentCreated(index, navHostFragment)
            return navHostFragment
        }

    }

    /**
     * Forwards only page selection; the listener passes itself, so the callback can schedule
     * itself again.
     */
    class PageChangedListener(
        val pageSelected: (Int, PageChangedListener) -> Unit
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            pageSelected(position, this)
        }
    }

    /**
     * Back pops the current dashboard tab's stack. popBackStack returns false at the tab's start
     * screen, and every other screen has no controller here; both fall through to the default back
     * behaviour.
     */
    override fun onBackPressed() {
        val navigator =
            when (viewModel.currentState) {
                is MainActivityViewModel.ScreenState.DashboardState ->
                    dashboardPager?.let {
                        dashboardAdapter?.getNavControllerAt(it.currentItem)
                    }
                is MainActivityViewModel.ScreenState.FailedWithCodeState -> null
                is MainActivityViewModel.ScreenState.FailedState -> null
                is MainActivityViewModel.ScreenState.LandingState -> null
                is MainActivityViewModel.ScreenState.LockedState -> null
                is MainActivityViewModel.ScreenState.OnboardingState -> null
            }
        if (navigator?.popBackStack() != true) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and hides the content in the recent-apps view.
        if (BuildConfig.SCREEN_PROTECTION_ENABLED) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.activity_main)
        landingFrame = findViewById(R.id.landing_frame)
        screenLockFrame = findViewById(R.id.screen_lock_frame)
        onboardingFrame = findViewById(R.id.onboarding_frame)
        dashboardFrame = findViewById(R.id.dashboard_frame)
        val claimsBottom = findViewById<BottomNavigationView>(R.id.bottom_nav_view_claims)
        val dashboardBottom = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // Both bottom bars are in the layout; the flag shows one and hides the other, and the
        // shown one becomes the dashboard's bar. Its tab count has to match the adapter's page
        // count.
        dashboardBottom.visibility =
            if (BuildConfig.BLUE_BUTTON_UI_ENABLED) View.GONE else View.VISIBLE
        claimsBottom.visibility =
            if (BuildConfig.BLUE_BUTTON_UI_ENABLED) View.VISIBLE else View.GONE
        dashboardBottomNavigationView =
            if (BuildConfig.BLUE_BUTTON_UI_ENABLED) claimsBottom else dashboardBottom
        dashboardToolbar = findViewById(R.id.toolbar)
        onboardingToolbar = findViewById(R.id.onboarding_toolbar)
        // Views are looked up before this, because the observers registered there use the toolbars
        // and frames.
        initializeViewModel()
        // Handles the intent that started the activity; later intents come through onNewIntent.
        viewModel.handleLaunchIntent(this, intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        viewModel.handleLaunchIntent(this, intent)
    }

    /** A wallet's reply (Google Wallet's save, started with this activity) goes to the request that started it. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The shared view model gets the result first; only results it does not claim go to the
        // default handling.
        if (!ViewModelProvider(this, getVmFactory())[PhrViewModel::class.java].handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val navigator =
            dashboardPager?.let { dashboardAdapter?.getNavControllerAt(it.currentItem) }
        // onNavDestinationSelected navigates when the item's id matches a destination in the
        // current tab's graph; otherwise normal menu handling runs.
        return if (navigator == null) super.onOptionsItemSelected(item)
        else item.onNavDestinationSelected(navigator) || super.onOptionsItemSelected(item)
    }

    /**
     * Shows the dashboard, builds it if pending, then handles the view model's navigation
     * requests.
     */
    fun transitionToDashboard(previousState: MainActivityViewModel.ScreenState) {
        landingFrame.visibility = View.GONE
        screenLockFrame.visibility = View.GONE
        onboardingFrame.visibility = View.GONE
        dashboardFrame.visibility = View.VISIBLE
        if (dashboardSetupPending) setupDashboard()
        viewModel.viewModelScope.launch {
            // Pending requests are reset before collection starts.
            viewModel.resetNavigationRequests()
            viewModel.navigationRequestFlow.collect { event ->
                handleNavigationEvent(event)
            }
        }
    }

    fun transitionToLanding(previousState: MainActivityViewModel.ScreenState?) {
        this.showLandingScreen(null)
    }

    fun transitionToLandingWithError(
        previousState: MainActivityViewModel.ScreenState?,
        errorMessage: String
    ) {
        this.showLandingScreen(errorMessage)
    }

    /**
     * Shows a new screen-lock fragment each time the app locks; the assertion expects the lock to
     * come after landing.
     */
    fun transitionToLock(previousState: MainActivityViewModel.ScreenState) {
        assert(previousState is MainActivityViewModel.ScreenState.LandingState)
        landingFrame.visibility = View.GONE
        screenLockFrame.visibility = View.VISIBLE
        onboardingFrame.visibility = View.GONE
        dashboardFrame.visibility = View.GONE
        val screenLockFragment = ScreenLockFragment()
        screenLockFragment.delegate = (object : ScreenLockFragment.ScreenLockDelegate {
            // Sign-out from the lock screen reloads state, which chooses the next screen.
            override fun onSignOut() {
                viewModel.viewModelScope.launch {
                    viewModel.reloadState()
                }
            }

            override fun onBiometricReset() {
                viewModel.viewModelScope.launch {
                    viewModel.transitionFromLocked()
                }
            }
        })
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.screen_lock_fragment, screenLockFragment)
            .commitNow()
        // Kept so that removeScreenLock can take it off at sign-out.
        this.screenLockFragment = screenLockFragment
    }

    fun transitionToOnboarding(previousState: MainActivityViewModel.ScreenState) {
        landingFrame.visibility = View.GONE
        screenLockFrame.visibility = View.GONE
        onboardingFrame.visibility = View.VISIBLE
        dashboardFrame.visibility = View.GONE
        // Built on first use, so the privacy-policy navigation below has a nav host to act on.
        if (onboardingSetupPending) setupOnboarding()
        if (viewModel.privacyPolicyConsentRequired) onboardingNavHost?.navController?.navigate(R.id.privacy_policy_consent_action)
        setSupportActionBar(onboardingToolbar)
        onboardingNavHost?.let {
            val navGraph = it.navController.graph
            val appBarConfiguration =
                AppBarConfiguration(navGraph, null) { false }
            setupActionBarWithNavController(it.navController, appBarConfiguration)
        }
        onboardingToolbar.setMode(CustomToolbar.Mode.Regular)
    }

    /**
     * Up goes to the current tab's controller on the dashboard, after hiding the keyboard, or to
     * the onboarding controller. Other states, or a controller that cannot go up, fall back to the
     * default.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navigator =
            when (viewModel.currentState) {
                is MainActivityViewModel.ScreenState.DashboardState -> {
                    this.dismissKeyboard()
                    dashboardPager?.let {dashboardAdapter?.getNavControllerAt(it.currentItem)}
                }
                is MainActivityViewModel.ScreenState.FailedWithCodeState -> null
                is MainActivityViewModel.ScreenState.FailedState -> null
                is MainActivityViewModel.ScreenState.LandingState -> null
                is MainActivityViewModel.ScreenState.LockedState -> null
                is MainActivityViewModel.ScreenState.OnboardingState -> onboardingNavHost?.navController
            }
        return if (navigator == null) super.onSupportNavigateUp()
        else navigator.navigateUp() || super.onSupportNavigateUp()
    }

    fun transitionToSignOut(previousState: MainActivityViewModel.ScreenState) {
        // Stops state events from reaching this activity while the data and view models are torn
        // down; initializeViewModel below registers a new observer.
        viewModel.getStateLiveData().removeObservers(this)
        this.showLandingScreen(null)
        launch {
            removeScreenLock()
            removeOnboarding()
            resetDashboard()
            // Waits a second before the data is reset.
            delay(1000)
            withContext(Dispatchers.IO) {
                viewModel.resetData()
            }
            // Drops every view model, so the next lookups create new ones over the reset data.
            viewModelStore.clear()
            initializeViewModel()
            viewModel.viewModelScope.launch {
                assert(viewModel.currentState is MainActivityViewModel.ScreenState.LandingState)
                delay(1000)
                // Restarts the normal flow from landing on the new view model.
                viewModel.transitionFromLanding(this@MainActivity)
            }
        }
    }

    /**
     * Every pause covers the content with the landing screen, so onResume has to go through
     * landing again.
     */
    override fun onPause() {
        // Lock and flush only after seamless authorization has finished, and not while a screen-lock
        // exemption lets another app (picker, share sheet) come to the front.
        if (viewModel.isSeamlessAuthorizationDone() && !viewModel.isScreenLockExempt()) {
            viewModel.lockAndFlushCache()
        }
        this.showLandingScreen(null)
        super.onPause()
        // Saved after super.onPause, once the landing screen and any lock are in place.
        viewModel.saveCurrentState()
    }

    /**
     * Waits a second after resuming, then lets the view model restore the session.
     */
    override fun onResume() {
        super.onResume()
        viewModel.viewModelScope.launch {
            // The check only runs when assertions are enabled; the restore starts after a
            // one-second delay.
            assert(viewModel.currentState is MainActivityViewModel.ScreenState.LandingState)
            delay(1000);
            viewModel.transitionFromLanding(this@MainActivity)
        }
    }
}
