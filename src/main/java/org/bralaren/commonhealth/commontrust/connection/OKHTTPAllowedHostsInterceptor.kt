/*
 * Rejects any OkHttp request whose URL host is not on a fixed allow-list, by throwing before the
 * request goes on; allowed requests pass through unchanged. Entries are either exact host names or
 * wildcard entries starting with "*.".
 */
package org.bralaren.commonhealth.commontrust.connection

import okhttp3.Interceptor
import okhttp3.Response

class OKHTTPAllowedHostsInterceptor(private val allowedHosts: Set<String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestHost = chain.request().url.host

        if (isHostInList(allowedHosts, requestHost)) {
            return chain.proceed(chain.request())
        } else {
            throw HostNotFoundException("$requestHost not found in the list of allowed hosts")
        }

    }

    class HostNotFoundException(s: String) : Exception(s)

    companion object {
        /**
         * An empty set rejects every request. Example: "*.example.org" accepts "example.org" and
         * "api.example.org" but not "myexample.org", because the suffix check includes the dot.
         */
        private fun isHostInList(allowedHosts: Set<String>, requestHost: String): Boolean {
            if (allowedHosts.isNotEmpty()) {
                allowedHosts.forEach { allowedHost ->
                    if (
                        if (allowedHost.startsWith("*.")) {
                            // Wildcard entries match the domain itself and its subdomains
                            val domain = allowedHost.substring(2)
                            requestHost == domain || requestHost.endsWith(".$domain")
                        } else {
                            allowedHost == requestHost
                        }
                    ) {
                        // forEach is inline, so this return leaves isHostInList itself, and the
                        // first match ends the scan.
                        return true
                    }
                }
            }
            return false
        }
    }
}
