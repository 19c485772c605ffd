/*
 * Observes a Boolean and, on true, runs the fragment's authorization request in the view model's
 * coroutine scope, but only while the fragment's indicatorShown flag is set. AppAuth and
 * AuthException failures become long toasts, while anything else is logged and rethrown. In every
 * path the flag is cleared and the progress bar hidden.
 */
package org.bralaren.android.phr.ui.provider

import android.view.View
import timber.log.Timber
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import org.bralaren.android.phr.provider.auth.AuthException

class AuthorizationStateObserver(val fragment: ProviderDetailFragment) : Observer<Boolean> {
    override fun onChanged(canBeginAuthorization: Boolean) {
        // Both conditions must hold. Once the finally block clears indicatorShown, a repeated true
        // value starts no second request until the flag is set again.
        if (canBeginAuthorization && fragment.indicatorShown) {
            // Launched in viewModelScope, so the request's lifetime follows the view model, not
            // the fragment's view.
            fragment.authViewModel.viewModelScope.launch {
                try {
                    fragment.authViewModel.performAuthorizationRequest(fragment.requireContext())
                } catch (e: AuthorizationException) {
                    // AppAuth's AuthorizationException carries an errorDescription, which is shown
                    // here in place of localizedMessage.
                    Toast.makeText(
                            fragment.requireContext(),
                            "The following error occurred: ${e.errorDescription}.\n" +
                                    "Please try again. If the problems persists, please contact support.",
                            Toast.LENGTH_LONG)
                            .show()
                } catch (e: AuthException.RedirectException) {
                    // Redirect failures get their own wording, which distinguishes them from the
                    // general AuthException toast below.
                    Toast.makeText(
                            fragment.requireContext(),
                            "An error occurred during authorization: ${e.localizedMessage}.\n" +
                                    "Please try again. If the problems persists, please contact support.",
                            Toast.LENGTH_LONG)
                            .show()
                } catch (e: AuthException) {
                    Toast.makeText(
                            fragment.requireContext(),
                            "The following error occurred: ${e.localizedMessage}.\n" +
                                    "Please try again. If the problems persists, please contact support.",
                            Toast.LENGTH_LONG)
                            .show()
                } catch (e: Throwable) {
                    // Anything else goes to Timber.e and is rethrown, not swallowed; the finally
                    // block still runs.
                    Timber.e(e, "Unhandled exception in authorization")
                    throw e
                } finally {
                    // Runs after success, after a toast and before a rethrow alike, so the
                    // indicator state always resets.
                    fragment.indicatorShown = false
                    fragment.progressBar.visibility = View.GONE
                }
            }
        }
    }
}
