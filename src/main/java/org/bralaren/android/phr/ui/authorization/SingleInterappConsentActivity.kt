/*
 * Hosts the consent flow for one inter-app launch request and switches among a landing/error
 * frame, a screen-lock frame and an authorization frame according to the state the
 * ConsentViewModel publishes. onCreate hands the intent to the view model and starts observing its
 * state. Each resume schedules processLaunchRequest a second later, and unlocking the lock screen
 * processes it again. A ready state shows a loading view, an authorized state builds a navigation
 * host for the request's identifier, and a failure shows the message, then cancels the request and
 * finishes after five seconds.
 */
package org.bralaren.android.phr.ui.authorization

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.analytics.UxLoggingProvider
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest
import org.bralaren.android.phr.landing.LandingFragment
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.ui.CustomToolbar
import org.bralaren.android.phr.ui.DefaultCustomToolbar

import org.bralaren.android.phr.ui.screenlock.ScreenLockFragment

import timber.log.Timber

class SingleInterappConsentActivity: AppCompatActivity() {

    /**
     * The view model comes from the shared factory, so its state and the coroutines launched in
     * its scope outlive individual activity callbacks.
     */
    private val viewModel: ConsentViewModel by viewModels()
    /**
     * Stays null until an authorized state builds the navigation host, and up navigation returns
     * false until then.
     */
    private var navController: NavController? = null
    private lateinit var landingFrame: View
    private lateinit var screenLockFrame: View
    private lateinit var authorizationFrame: View
    lateinit var toolbar: DefaultCustomToolbar
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Created on first use by showLandingFrame and reused afterwards, so loading and error
     * messages always go to the same fragment.
     */
    private var consentErrorFragment: LandingFragment? = null
    private var launchRequestJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // keep the window out of screenshots and recents previews when screen protection is enabled
        if (BuildConfig.SCREEN_PROTECTION_ENABLED) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        viewModel.handleIntent(this, intent)
        setContentView(R.layout.activity_single_interapp)

        landingFrame = findViewById(R.id.landingFrame)
        screenLockFrame = findViewById(R.id.screenlockFrame)
        authorizationFrame = findViewById(R.id.frameContainer)
        toolbar = findViewById(R.id.custom_toolbar)

        // Events arrive as pairs, and only the second element, the consent state, is read.
        viewModel.state.observe(this) { onConsentStateChanged(it) }

    }

    override fun onPause() {
        // Switching to the loading view on pause means a return to the activity shows loading
        // until the next state arrives, instead of the previous screen.
        showLandingFrame(null)

        super.onPause()

        try {
            (application as? PHRApplication)?.let {
                UxLoggingProvider.forApplication(it)?.cancel()
            }
        } catch (e: Exception) {
            Timber.d("cancellation of UxLogging failed. " + e.message)
        }

        viewModel.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()

        // Initialization runs in a coroutine tied to the activity lifecycle, and any exception is
        // logged rather than rethrown.
        lifecycleScope.launch {
            try {
                (application as? PHRApplication)?.let {
                    UxLoggingProvider.forApplication(it)?.initialize()
                }
            } catch (e: Exception) {
                Timber.d("initialization of UxLogging failed. " + e.message)
            }
        }

        // This runs in the activity's lifecycle scope, so pausing does not cancel the delayed
        // processing but destruction does. Every resume replaces any pending attempt with one 1000 ms later.
        launchRequestJob?.cancel()
        launchRequestJob = lifecycleScope.launch {
            delay(1000)
            viewModel.processLaunchRequest(this@SingleInterappConsentActivity, intent)
        }
    }

    private fun onConsentStateChanged(event: Pair<*, ConsentViewModel.ConsentState>?) {
        if (event == null)
            return

        when (val state = event.second) {
            is ConsentViewModel.ConsentState.LockedState -> showScreenLock()
            is ConsentViewModel.ConsentState.ReadyState -> showLanding()
            is ConsentViewModel.ConsentState.AuthorizedState -> navigateToAuthorization(state.identifier)
            is ConsentViewModel.ConsentState.FailedState -> showErrorAndFinish(state.errorMessage)
            ConsentViewModel.ConsentState.IdleState -> {}//wait for the state to load
        }
    }

    private fun navigateToAuthorization(id: Identifier<SingleAuthorizationLaunchRequest>) {
        val bundle = Bundle()
        // The identifier reaches the new graph's start destination as an argument under this key.
        bundle.putString("launchRequestIdentifier", id.toString())

        val host = NavHostFragment.create(R.navigation.single_interapp_nav_graph, bundle)

        // commitNow attaches the host synchronously so its navController is usable on the
        // following lines. Making the host primary lets it receive back and up events.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame, host)
            .setPrimaryNavigationFragment(host)
            .commitNow()

        navController = host.navController

        setSupportActionBar(toolbar)
        toolbar.applyMode(CustomToolbar.Mode.Regular)
        toolbar.hideUserProfile()

        // No drawer layout is used, and up presses the graph cannot handle report false instead of
        // falling back to another handler.
        appBarConfiguration =
            AppBarConfiguration.Builder(host.navController.graph)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { false }
                .build()

        setupActionBarWithNavController(host.navController, appBarConfiguration)

        landingFrame.visibility = View.GONE
        screenLockFrame.visibility = View.GONE
        authorizationFrame.visibility = View.VISIBLE
    }

    private fun showErrorAndFinish(errorMessage: String) {
        // The message stays in the landing frame for 5000 ms before the request is cancelled and
        // the activity finishes.
        showLandingFrame(errorMessage)

        viewModel.viewModelScope.launch {
            delay(5 * 1000)
            viewModel.cancelLaunchRequest(this@SingleInterappConsentActivity, intent)
            finish()
        }
    }

    private fun showLandingFrame(errorMessage: String?) {
        landingFrame.visibility = View.VISIBLE
        screenLockFrame.visibility = View.GONE
        authorizationFrame.visibility = View.GONE

        if (consentErrorFragment == null) {
            val fragment = LandingFragment()
            // commitNow makes sure the fragment is attached before showLoading or showError is
            // called on it below.
            supportFragmentManager.beginTransaction()
                .replace(R.id.landingFrame, fragment)
                .commitNow()
            consentErrorFragment = fragment
        }

        if (errorMessage == null)
            consentErrorFragment?.clearError()
        else
            consentErrorFragment?.showError(errorMessage)
    }

    private fun showLanding() {
        showLandingFrame(null)
    }

    private fun showScreenLock() {
        landingFrame.visibility = View.GONE
        screenLockFrame.visibility = View.VISIBLE
        authorizationFrame.visibility = View.GONE

        // A new lock fragment replaces any previous one each time the locked state arrives, and
        // unlocking processes the launch request again.
        val fragment = ScreenLockFragment()
        fragment.delegate = object : ScreenLockFragment.ScreenLockDelegate {
            override fun onSignOut() {
                finish()
            }

            override fun onBiometricReset() {
                viewModel.viewModelScope.launch {
                    viewModel.processLaunchRequest(this@SingleInterappConsentActivity, intent)
                }
            }
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.screenLockFrame, fragment)
            .commitNow()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Without a nav controller no authorization graph is showing yet, so up is reported as
        // unhandled.
        navController?.let {
            return it.navigateUp(appBarConfiguration)
        }

        return false
    }

    //just remove back press
    override fun onBackPressed() {
    }

    companion object {
        // The intent extra that names the launch request (InterappServiceModel.createLaunchRequestUri).
        const val LAUNCH_REQUEST_IDENTIFIER = "launchRequestIdentifier"
    }
}
