/*
 * Builds the per-host lists of SHA-256 public-key pins used for certificate pinning. create
 * matches each requested host, ignoring case, against a fixed set of wildcard host patterns and
 * maps it to that host's own pin followed by the shared backup and extra pins. An unrecognized
 * host makes create throw, and getHostKeys hands back the finished map.
 */
package org.bralaren.android.common.supportserviceclients

import java.util.Locale

class CertificatePinningConfiguration private constructor(
    private val hostKeys: Map<String, List<String>>
) {
    companion object {
        /**
         * Calls create with the common health host when the companion is first initialized, so a
         * host missing from the when below fails during class initialization.
         */
        init {
            create(
                listOf(
                    Hosts.commonHealthHost
                )
            )
        }

        fun create(hosts: List<String>): CertificatePinningConfiguration {
            val hostKeys = hosts.map { host ->
                val normalizedHost = host.lowercase(Locale.ROOT)

                // Matching uses the lowercased host, so "*.CommonHealth.org" selects
                // commonHealthPin, but the map key keeps the caller's original spelling.
                val hostKeyPin = when (normalizedHost) {
                    Hosts.commonHealthHost -> KeyHashes.commonHealthPin
                    Hosts.tcpTestHost -> KeyHashes.tcpTestPin
                    else -> throw Exception("Unrecognized host")
                }

                // Each list holds seven pins: the host's own pin first, then the five backups and
                // the one extra; if hosts names the same host twice, toMap keeps the last pair.
                host to listOf(hostKeyPin) + KeyHashes.backupPins + KeyHashes.extraPins
            }.toMap()

            return CertificatePinningConfiguration(hostKeys)
        }
    }

    fun getHostKeys(): Map<String, List<String>> = hostKeys

    private class Hosts {
        companion object {
            val commonHealthHost = "*.commonhealth.org"
            val tcpTestHost = "*.tcptest.org"
        }
    }

    private class KeyHashes {
        companion object {
            val commonHealthPin = "sha256/zeb+fqFH4vQvbO3V6RT/P3yuFgnhwiKipiP/HOO7AdE="
            val tcpTestPin = "sha256/THJ5nFYTqbzJNzF7v4fvNwaDClS87uBsdwShvSrNyQA="

            val backupPins = listOf(
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=",
                "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=",
                "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=",
                "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I="
            )

            val extraPins = listOf(
                "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA="
            )
        }
    }
}
