/*
 * Adds Timber debug logging of each outgoing FHIR request and its headers, with Authorization
 * values replaced, before the HAPI FHIR LoggingInterceptor does its own logging.
 */
package org.bralaren.commonhealth.commontrust.connection

import ca.uhn.fhir.okhttp.client.OkHttpRestfulRequest
import ca.uhn.fhir.rest.client.api.IHttpRequest
import ca.uhn.fhir.rest.client.interceptor.LoggingInterceptor

import timber.log.Timber

class OKHTTPLoggingInterceptor(verbose: Boolean) :
    LoggingInterceptor(verbose) {

    override fun interceptRequest(theRequest: IHttpRequest?) {
        theRequest?.let {
            // This cast throws ClassCastException for any request type other than
            // OkHttpRestfulRequest, so only OkHttp-based clients can use this interceptor.
            val okHttpRestfulRequest = it as OkHttpRestfulRequest

            Timber.d("Client request, $okHttpRestfulRequest")
            // Credentials are not written to the log
            val loggedHeaders = okHttpRestfulRequest.allHeaders?.mapValues { (name, values) ->
                if (name.equals("Authorization", ignoreCase = true)) listOf("<redacted>") else values
            }
            Timber.d("Client request headers: $loggedHeaders")
        }

        // The base class is still called when the request is null.
        super.interceptRequest(theRequest)
    }
}
