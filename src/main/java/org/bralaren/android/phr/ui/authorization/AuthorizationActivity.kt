/*
 * Runs the authorization screen as three stacked frames (landing, screen lock and authorization),
 * of which each state method leaves exactly one visible. The view model emits previous and current
 * state pairs; the observer in onCreate maps each pair to a transition method, which swaps frames
 * and fragments. Navigation for the authorization frame is built lazily from the consent's data
 * sharing mode the first time it is shown. Pausing always falls back to the landing frame and
 * locks, and resuming restarts the timed step out of landing.
 */
package org.bralaren.android.phr.ui.authorization

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupActionBarWithNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.landing.LandingFragment
import org.bralaren.android.phr.ui.CustomToolbar
import org.bralaren.android.phr.ui.authorization.AuthorizationViewModel.ViewState
import org.bralaren.android.phr.ui.screenlock.ScreenLockFragment
import org.bralaren.android.phr.util.getVmFactory

class AuthorizationActivity : AppCompatActivity() {
    private lateinit var landingFrame: View
    private lateinit var screenLockFrame: View
    private lateinit var authorizationFrame: View
    /**
     * Cached after its first creation so later landing transitions reuse the same fragment instead
     * of replacing it again.
     */
    private var landingFragment: LandingFragment? = null
    private val viewModel: AuthorizationViewModel by ViewModelLazy(
            AuthorizationViewModel::class,
            { viewModelStore },
            { getVmFactory() }
    )
    private lateinit var authorizationNavController: NavController
    private lateinit var toolbar: CustomToolbar
    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Lets showAuthorization build the navigation host only once per activity instance.
     */
    private var needsNavSetup = true
    /**
     * Holds the delayed resume transition so a second onResume can cancel the pending one before
     * launching anew.
     */
    private var transitionJob: Job? = null

    private fun showLanding(errorMessage: String?) {
        landingFrame.visibility = View.VISIBLE
        screenLockFrame.visibility = View.GONE
        authorizationFrame.visibility = View.GONE

        // commitNow attaches the fragment synchronously, so showError or clearError below act on
        // an attached fragment.
        if (landingFragment == null) {
            val newLandingFragment = LandingFragment()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.landing_frame, newLandingFragment)
                    .commitNow()

            landingFragment = newLandingFragment
        }

        if (errorMessage == null){
            landingFragment?.clearError()
        } else {
            landingFragment?.showError(errorMessage)
        }
    }

    // Setup navigation based on auth mode
    fun setupNavigation() {
        // Cleared before the checks below, so if this call throws, showAuthorization will not
        // attempt setup again.
        needsNavSetup = false

        // Requires consentLiveData to already hold a value; a null value or missing mode throws
        // here.
        val mode = viewModel.consentLiveData.value?.dataSharingMode
                ?: throw Exception("Data sharing mode must be known")
        // Developer and standard modes share one graph, advanced mode gets its own, and the
        // remaining two modes throw.
        val navGraphResIdRes = when (mode) {
            DataSharingMode.DEVELOPER_MODE, DataSharingMode.STANDARD_MODE -> R.navigation.standard_authorization_navigation
            DataSharingMode.ADVANCED_MODE -> R.navigation.advanced_authorization_navigation
            DataSharingMode.JAILBROKEN_MODE -> throw Exception("Not supported yet")
            DataSharingMode.DISABLED -> {
                throw Exception("Interapp data sharing is disabled")
            }
        }

        val host = NavHostFragment.create(navGraphResIdRes)
        // Setting the host as primary navigation fragment lets it receive back presses within the
        // authorization flow.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.authorization_fragment, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()

        authorizationNavController = host.navController

        setSupportActionBar(toolbar)
        toolbar.setMode(CustomToolbar.Mode.Regular)

        // The graph's start destination becomes the top-level destination, so no Up arrow shows
        // there, and the fallback returning false makes Up report unhandled at that point.
        appBarConfiguration = AppBarConfiguration.Builder(authorizationNavController.graph)
                .setDrawerLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()
        setupActionBar(authorizationNavController, appBarConfiguration)
    }

    private fun setupActionBar(navController: NavController, config: AppBarConfiguration) = setupActionBarWithNavController(navController, config)

    ///////////////////////////
    // State setting methods //
    ///////////////////////////

    fun showAuthorization(previousState: AuthorizationViewModel.ViewState) {
        // Expects to follow the Consent state, matching the observer, which calls this for Idle.
        assert(previousState is AuthorizationViewModel.ViewState.Consent)

        if (needsNavSetup){
            setupNavigation()
        }

        landingFrame.visibility = View.GONE
        screenLockFrame.visibility = View.GONE
        authorizationFrame.visibility = View.VISIBLE
    }

    fun transitionToError(previousState: AuthorizationViewModel.ViewState?, errorMessage: String, intent: Intent?) {
        showLanding(errorMessage = errorMessage)

        // Runs in the view model's scope, so the 5000 ms countdown continues even if this
        // activity's lifecycle scope is cancelled first.
        viewModel.viewModelScope.launch {
            delay(5000)

            if (intent != null){
                startActivity(intent)
            }

            finish()
        }
    }

    fun transitionToOnboarding(previousState: AuthorizationViewModel.ViewState?) {
        showLanding(errorMessage = null)
    }

    fun transitionToLock(previousState: AuthorizationViewModel.ViewState) {
        // Expects to follow Landing; the observer calls this when the state becomes Consent.
        assert(previousState is AuthorizationViewModel.ViewState.Landing)

        landingFrame.visibility = View.GONE
        screenLockFrame.visibility = View.VISIBLE
        authorizationFrame.visibility = View.GONE

        val screenLockFragment = ScreenLockFragment()
        // Signing out closes the activity, while a biometric reset asks the view model on the main
        // thread to dismiss the lock.
        screenLockFragment.delegate = object : ScreenLockFragment.ScreenLockDelegate {
            override fun onSignOut() {
                finish()
            }

            override fun onBiometricReset() {
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    viewModel.onDismiss()
                }
            }
        }

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.screen_lock_fragment, screenLockFragment)
                .commitNow()
    }

    ///////////////////////////
    // Activity setup/events //
    ///////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is cleared
        // explicitly otherwise.
        if (BuildConfig.SCREEN_PROTECTION_ENABLED) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // The observer is attached only after the frames and toolbar are bound, because every
        // transition method touches those views.
        viewModel.start(this, intent)
        setContentView(R.layout.authorization_activity)
        landingFrame = findViewById(R.id.landing_frame)
        screenLockFrame = findViewById(R.id.screen_lock_frame)
        authorizationFrame = findViewById(R.id.authorization_frame)
        toolbar = findViewById(R.id.toolbar)

        viewModel.stateLiveData.observe(this, Observer { stateChange ->
            if (stateChange == null){
                return@Observer
            }
            val (previousState, currentState) = stateChange

            // Only the initial Landing state may have a null previous state; any other state with
            // no predecessor throws.
            when {
                currentState is ViewState.Landing -> transitionToOnboarding(previousState)
                currentState is ViewState.Consent -> transitionToLock(previousState ?: throw Exception("Locked cannot be initial state"))
                currentState is ViewState.Idle -> showAuthorization(previousState ?: throw Exception("Onboarding cannot be initial state"))
                currentState is ViewState.Error -> transitionToError(previousState ?: throw Exception("Error cannot be initial state"), errorMessage = currentState.message, intent = currentState.intent)
            }
        })
    }

    /**
     * Reads authorizationNavController, so it relies on setupNavigation having run before a menu
     * item is chosen.
     */
    override fun onOptionsItemSelected(item: MenuItem) = item.onNavDestinationSelected(authorizationNavController) || super.onOptionsItemSelected(item)

    /**
     * The screen is locked and the landing frame shown before super.onPause, so the visible
     * content is already hidden when the activity leaves the foreground; the view model is then
     * set back to landing.
     */
    override fun onPause() {
        viewModel.lockScreen()
        showLanding(errorMessage = null)
        super.onPause()
        viewModel.showLanding()
    }

    override fun onResume() {
        super.onResume()

        transitionJob?.cancel()
        // Launched in lifecycleScope so it is cancelled with the activity; after a 1000 ms pause
        // it asks the view model to leave the landing state.
        transitionJob = lifecycleScope.launch {
            assert(viewModel.state is ViewState.Landing)
            delay(1000)
            viewModel.transitionFromLanding(
                    context = this@AuthorizationActivity
            )
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Uses the same configuration as the action bar, so Up from the start destination returns
        // false.
        return authorizationNavController.navigateUp(appBarConfiguration)
    }
}
