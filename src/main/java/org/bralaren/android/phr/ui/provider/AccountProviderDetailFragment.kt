/*
 * Feeds the shared provider detail screen from navigation arguments: it parses the provider
 * identifier, shows the notification bar only during reauthentication, and sends record viewing to
 * the provider updates destination.
 */
package org.bralaren.android.phr.ui.provider

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider

class AccountProviderDetailFragment : ProviderDetailFragment() {
    private var navDirections : NavDirections? = null

    override fun getProviderIdentifier(): Identifier<DataProvider> {
        val args: AccountProviderDetailFragmentArgs by navArgs()
        return Identifier.parse(args.providerId)
    }

    override fun getVerifiedDirections(): NavDirections? {
        return navDirections
    }

    override fun shouldShowNotificationBar(): Boolean {
        val args: AccountProviderDetailFragmentArgs by navArgs()
        return args.isInReauthFlow
    }

    override fun getRecordsDirections(providerId: Identifier<DataProvider>): NavDirections {
        return AccountProviderDetailFragmentDirections.factory.toProviderUpdates(providerId.toString())
    }
}
