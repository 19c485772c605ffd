/*
 * Binds the profile form to EditAccountProfileViewModel. Text watchers, the date picker and the
 * gender dropdown feed edits into the view model, which publishes attributeChanges that the
 * fragment writes back into the fields. On save the view model builds a ProfileResult. A failure
 * only shows the error text; a success is stored either through the activity-scoped
 * OnboardingViewModel or through this screen's own view model, depending on the mode.
 */
package org.bralaren.android.phr.onboarding.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import kotlinx.coroutines.launch
import org.bralaren.android.phr.R
import org.bralaren.android.phr.onboarding.OnboardingViewModel
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.ui.util.ViewModelFactories

/**
 * Collects the user's name, date of birth and gender. In CREATE mode saving creates the user and
 * continues onboarding with the screen lock; in EDIT mode it updates the current user and goes
 * back.
 */
class EditAccountProfileFragment : Fragment() {

    /**
     * The mode from the navigation arguments decides both how start fills the form and what saving
     * does and where it leads.
     */
    private val args: EditAccountProfileFragmentArgs by navArgs()
    private val viewModel: EditAccountProfileViewModel by viewModels { ViewModelFactories.create(this) }
    /**
     * Activity-scoped, so it outlives this fragment and is the same instance that other fragments
     * of the activity get.
     */
    private val onboardingViewModel: OnboardingViewModel by activityViewModels { ViewModelFactories.create(this) }

    /**
     * These are assigned in onCreateView; using them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var givenNameEditText: EditText
    private lateinit var familyNameEditText: EditText
    private lateinit var dobTextView: TextView
    private lateinit var genderTextView: AutoCompleteTextView
    private lateinit var errorTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_account_profile, container, false)
        givenNameEditText = view.findViewById(R.id.edit_profile_given_name)
        familyNameEditText = view.findViewById(R.id.edit_profile_family_name)
        dobTextView = view.findViewById(R.id.edit_profile_dob)
        genderTextView = view.findViewById(R.id.edit_profile_gender)
        errorTextView = view.findViewById(R.id.edit_profile_error)

        givenNameEditText.addTextChangedListener(viewModel.getGivenNameWatcher())
        familyNameEditText.addTextChangedListener(viewModel.getFamilyNameWatcher())
        dobTextView.setOnClickListener { viewModel.showDatePicker(requireContext()) }
        genderTextView.setAdapter(viewModel.createGenderAdapter(requireContext(), android.R.layout.simple_list_item_1))
        genderTextView.onItemClickListener = viewModel.getItemClickListener()
        view.findViewById<Button>(R.id.edit_profile_save_button).setOnClickListener { onSaveClicked() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed; every
        // change in each emitted list is applied in order.
        viewModel.attributeChanges.observe(viewLifecycleOwner) { changes -> changes.forEach(::showChange) }
        // This runs on every view creation, so start is called again when the user comes back to
        // this screen.
        viewModel.start(args.mode, requireContext())
    }

    private fun showChange(change: PiiUpdate) {
        // The text fields publish their own edits, so they are only written when the text differs.
        when (change.attribute) {
            EditProfileAttribute.GivenName -> setIfDifferent(givenNameEditText, change.displayValue)
            EditProfileAttribute.FamilyName -> setIfDifferent(familyNameEditText, change.displayValue)
            // Date and gender are not typed by the user, so they are written unconditionally;
            // passing false to setText keeps the dropdown from filtering and opening.
            EditProfileAttribute.Dob -> dobTextView.text = change.displayValue
            EditProfileAttribute.Gender -> genderTextView.setText(change.displayValue, false)
            else -> {}
        }
    }

    private fun setIfDifferent(editText: EditText, text: String?) {
        // Writing the same text would still reset the cursor and fire the watcher, feeding the
        // edit back to the view model.
        if (editText.text.toString() != text) {
            editText.setText(text)
        }
    }

    private fun onSaveClicked() {
        val result = viewModel.buildResult()
        // Any result other than Success, whatever its kind, shows the same error text and saves
        // nothing.
        if (result !is ProfileResult.Success) {
            errorTextView.visibility = View.VISIBLE
            return
        }
        // Hides the error left by an earlier failed attempt.
        errorTextView.visibility = View.GONE
        // The save runs in the view's lifecycle scope, so it is cancelled if the view is destroyed
        // first, and navigation happens only after the save returns.
        viewLifecycleOwner.lifecycleScope.launch {
            if (args.mode == EditAccountProfileMode.CREATE) {
                // createUser has to finish before the screen moves on to the lock setup.
                onboardingViewModel.createUser(result.profileInfo)
                FragmentNavigation.navigate(
                    this@EditAccountProfileFragment,
                    EditAccountProfileFragmentDirections.createLockInfoAction()
                )
            } else {
                viewModel.updateUserProfile(result.profileInfo)
                // EDIT mode returns to the previous screen instead of moving forward.
                findNavController().popBackStack()
            }
        }
    }
}
