/*
 * Shows one page of the welcome carousel. newInstance stores a content type's enum name in the
 * arguments, onCreate turns it back into contentType, and onCreateView inflates the layout and
 * hands it to configureView. configureView runs a coroutine in the activity-shared
 * OnboardingViewModel's scope: it asks for the onboarding flow type, then sets the image, title
 * and body from contentType, and picks the body text by that flow type. If contentType stays null,
 * the views keep what the layout gives them.
 */
package org.bralaren.android.phr.onboarding

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.util.defaultNavOptions
import org.bralaren.android.phr.util.dismissKeyboard

class WelcomePageFragment : Fragment() {
    companion object Factory{
        /**
         * The enum travels as its name string, and onCreate reads it back under the same key, so
         * both places must keep that key identical.
         */
        fun newInstance(carouselContentType: WelcomeCarouselContentType): WelcomePageFragment {
            val fragment = WelcomePageFragment()
            val bundle = Bundle()
            bundle.putString("CAROUSEL_CONTENT_TYPE_NAME_EXTRA", carouselContentType.name)
            fragment.arguments = bundle
            return  fragment
        }
    }

    /**
     * Null until onCreate finds the argument; while it is null, every setter in configureView is
     * skipped.
     */
    private var contentType: WelcomeCarouselContentType? = null

    /**
     * Scoped to the host activity, so all pages share one OnboardingViewModel with the rest of
     * onboarding.
     */
    private val viewModel: OnboardingViewModel by activityViewModels {
        ViewModelFactories.create(this)
    }

    private fun configureView(view: View){
        // The views are filled inside this coroutine once getOnboardingFlowType returns, not
        // directly in onCreateView.
        viewModel.viewModelScope.launch {
            val flowType = viewModel.getOnboardingFlowType(requireContext())

            //populate UI elements
            val imageView = view.findViewById<ImageView>(R.id.welcome_page_image_view)
            imageView?.let {
                contentType?.let {
                    imageView.setImageResource(it.getImageSourceId())
                }
            }

            val body_textView = view.findViewById<TextView>(R.id.welcome_page_text_view_body)
            body_textView?.let {
                contentType?.let {
                    // Only the body text depends on the flow type; the image and title come from
                    // contentType alone.
                    body_textView.setText(it.textSourceId(flowType))
                }

                // Set even when contentType is null, so clickable spans in the body text respond
                // to taps.
                body_textView.movementMethod = LinkMovementMethod.getInstance()
            }

            val title_textView = view.findViewById<TextView>(R.id.welcome_page_text_view_title)
            title_textView?.let {
                contentType?.let {
                    title_textView.setText(it.getTitleTextSourceId())
                }
            }
            val header_textView = view.findViewById<TextView>(R.id.welcome_page_text_view_title)
            header_textView?.let {
                contentType?.let {
                    header_textView.setText(it.getTitleTextSourceId())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val typeString = it.getString("CAROUSEL_CONTENT_TYPE_NAME_EXTRA")
            typeString?.let {
                // valueOf throws IllegalArgumentException if the stored name matches no constant,
                // so the name must come from newInstance.
                contentType = WelcomeCarouselContentType.valueOf(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.welcome_page_fragment, container, false)
        // onCreate has already run at this point, so contentType is set before configureView reads
        // it.
        configureView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
