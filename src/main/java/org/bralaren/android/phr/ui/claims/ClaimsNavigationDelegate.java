/*
 * Callback that lets a claims category fragment hand off a navigation action.
 */
package org.bralaren.android.phr.ui.claims;

public interface ClaimsNavigationDelegate {
    void onNavigate(ClaimsBrowserIndividualCategoryFragment fragment, ClaimsNavigationAction action);
}
