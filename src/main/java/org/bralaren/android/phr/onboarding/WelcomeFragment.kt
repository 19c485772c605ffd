/*
 * Shows the onboarding welcome carousel, with a ViewPager2 holding one fragment per
 * WelcomeCarouselContentType entry and a single button that either advances the pager or ends the
 * carousel. ButtonPageCallback relabels and rewires the button on each page change and calls back
 * through CarouselListener. That listener either moves the pager or, on the last page, picks a
 * destination using the shared OnboardingViewModel. viewPager is assigned in onCreateView, so the
 * listener methods depend on that having run.
 */
package org.bralaren.android.phr.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class WelcomeFragment : Fragment(), CarouselListener {

    /**
     * Scoped to the activity, so any fragment of the same activity that asks for it this way gets
     * the same instance.
     */
    private val viewModel: OnboardingViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    private lateinit var viewPager: ViewPager2

    override fun onPageChanged(position: Int) {
        viewPager.currentItem = position
    }

    override fun onCarouselFinished() {
        // Runs in the view's lifecycle scope, so the lookup and the navigation are cancelled if
        // the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            // With no current user, this goes to the start screen. Otherwise biometric auth is
            // chosen only when isDeviceSecured is false and isDeviceLocked is true, and provider
            // auth covers both other cases.
            val directions = if ((viewModel.getCurrentUser() == null)) {
                WelcomeDirections.toStart()
            } else {
                val context = this@WelcomeFragment.requireContext()
                if (viewModel.isDeviceSecured(context)) {
                    WelcomeDirections.toProviderAuthBeginning()
                } else if (viewModel.isDeviceLocked(context)) {
                    WelcomeDirections.toBiometricAuth()
                } else {
                    WelcomeDirections.toProviderAuthBeginning()
                }
            }
            findNavController().navigate(directions, this@WelcomeFragment.defaultNavOptions)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.welcome_fragment, container, false)
        val button = view.findViewById<View>(R.id.next_button) as Button
        viewPager = view.findViewById(R.id.view_pager)
        val buttonUpdater = ButtonPageCallback(button, this)
        // Labels and wires the button for page 0 before any page change arrives.
        buttonUpdater.onPageSelected(0)
        viewPager.registerOnPageChangeCallback(buttonUpdater)
        val fragments = WelcomeCarouselContentType.values().map { welcomePagetype ->
            WelcomePageFragment.newInstance(welcomePagetype)
        }
        viewPager.adapter = CarouselAdapter(this, fragments)
        return view
    }

    class CarouselAdapter(welcomeFragment: Fragment, private val fragments: List<Fragment>): FragmentStateAdapter(welcomeFragment) {
        override fun getItemCount() = fragments.size

        override fun createFragment(position: Int) = fragments[position]

    }
    private class ButtonPageCallback(private val button: Button, val welcomeCompleteCallback: CarouselListener): ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // With three entries the limit is 2: positions 0 and 1 show Next and move to position
            // + 1, and position 2 shows Get started and finishes.
            if(position < WelcomeCarouselContentType.values().size - 1) {
                button.setText(R.string.welcome_page_next_button_text)
                button.setOnClickListener { welcomeCompleteCallback.onPageChanged(position + 1) }
            } else {
                button.setText(R.string.welcome_page_get_started_button_text)
                button.setOnClickListener { welcomeCompleteCallback.onCarouselFinished() }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
