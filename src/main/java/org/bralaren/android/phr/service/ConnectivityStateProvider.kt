/*
 * Checks whether the active network offers internet access and reports it as one of three
 * connectivity states.
 */
package org.bralaren.android.phr.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import timber.log.Timber

class ConnectivityStateProvider : ConnectivityStatusProvider {
    override fun getNetworkState(context: Context): ConnectivityState {
        // Holds three outcomes: true when the capability is present, false when it is absent or no
        // capabilities are returned, and null when the lookup throws.
        val networkCapabilities = try {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(activeNetwork)

            if (capabilities != null) {
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else false
        } catch (t: Throwable) {
            Timber.e(t, "Exception getting network capabilities")
            null
        }

        // A failed lookup maps to UNKNOWN rather than DISCONNECTED.
        return when (networkCapabilities) {
            null -> ConnectivityState.UNKNOWN
            true -> ConnectivityState.CONNECTED_TO_INTERNET
            false -> ConnectivityState.DISCONNECTED
        }
    }
}
