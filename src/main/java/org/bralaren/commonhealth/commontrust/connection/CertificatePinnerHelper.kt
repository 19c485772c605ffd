/*
 * Builds the OkHttp certificate pinner for one data source gateway from its enforcement flag and
 * its configured pins. With enforcement off it returns OkHttp's default pinner, which pins
 * nothing. With pins present it adds each host and pin pair. With enforcement on but no pins it
 * takes the first branch below.
 */
package org.bralaren.commonhealth.commontrust.connection

import android.net.Uri

import okhttp3.CertificatePinner

import org.bralaren.commonhealth.commontrust.models.DataSourceGateway

class CertificatePinnerHelper {
    companion object {
        fun buildCertificatePinner(dataSourceGateway: DataSourceGateway): CertificatePinner {
            return if (dataSourceGateway.enforceCertPinning) {
                // A base URI with no parsable host throws a generic Exception here rather than
                // yielding a pinner.
                if (dataSourceGateway.certPins.isEmpty()) {
                    // Pinning is enforced but no pins are configured: pin the base host to a
                    // placeholder hash so that no certificate can match.
                    val baseUrlHost = Uri.parse(dataSourceGateway.baseUri).host
                        ?: throw Exception("malformed base url")

                    val certificatePinner = CertificatePinner.Builder()
                        .add(
                            baseUrlHost,
                            "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="
                        )
                        .build()
                    certificatePinner
                } else {
                    val builder = CertificatePinner.Builder()
                    // Several pins for one host are all kept, and OkHttp accepts a connection when
                    // any one of them matches the certificate chain.
                    dataSourceGateway.certPins.forEach {
                        builder.add(it.host, it.pin)
                    }
                    builder.build()
                }
            } else {
                CertificatePinner.DEFAULT
            }
        }
    }
}
