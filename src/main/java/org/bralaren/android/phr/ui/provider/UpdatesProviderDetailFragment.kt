/*
 * Specializes ProviderDetailFragment for the updates flow. Navigation arguments supply the
 * provider id and whether the reauthentication notification bar shows. Both the verified and the
 * records directions lead to updates screens.
 */
package org.bralaren.android.phr.ui.provider

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider

class UpdatesProviderDetailFragment : ProviderDetailFragment() {
    private val verifiedNavDirections: NavDirections = AccountProviderDetailNavigation.toMainUpdates()

    override fun getVerifiedDirections(): NavDirections = verifiedNavDirections

    override fun getProviderIdentifier(): Identifier<DataProvider> {
            // The providerId argument is read and parsed from its string form on each call.
            val args = navArgs<UpdatesProviderDetailFragmentArgs>()
            return Identifier.parse(args.value.providerId)
        }

    override fun shouldShowNotificationBar(): Boolean =
        navArgs<UpdatesProviderDetailFragmentArgs>().value.isInReauthFlow

    override fun getRecordsDirections(providerId: Identifier<DataProvider>): NavDirections =
        AccountProviderDetailNavigation.toProviderUpdates(providerId.toString())

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
