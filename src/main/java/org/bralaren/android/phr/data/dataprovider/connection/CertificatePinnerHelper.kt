/*
 * Builds the OkHttp certificate pinner for a data provider. It applies no pinning when the
 * provider does not enforce it, and the provider's configured pins when it has any. Otherwise it
 * pins the base URI host so that no certificate matches.
 */
package org.bralaren.android.phr.data.dataprovider.connection

import android.net.Uri
import okhttp3.CertificatePinner
import org.bralaren.android.phr.data.dataprovider.DataProvider

class CertificatePinnerHelper {
    companion object {
        fun createCertificatePinner(provider: DataProvider): CertificatePinner {
            if (!provider.isEnforceCertPinning) {
                return CertificatePinner.DEFAULT
            }

            val builder = CertificatePinner.Builder()
            if (provider.certPins.isNotEmpty()) {
                // Each pin is keyed by its own hostname pattern, and OkHttp leaves hosts that
                // match no pattern unpinned.
                provider.certPins.forEach { builder.add(it.hostname_pattern, it.pin) }
            } else {
                // No pins configured: pin the base host to a placeholder so no certificate matches
                builder.add(
                    (Uri.parse(provider.baseURI).host ?: throw Exception("malformed base url")),
                    "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="
                )
            }

            return builder.build()
        }
    }
}
