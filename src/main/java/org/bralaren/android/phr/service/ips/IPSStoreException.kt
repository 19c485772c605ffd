/*
 * Exception that wraps a failed IPS store request with its message and cause.
 */
package org.bralaren.android.phr.service.ips

class IPSStoreException(message: String, throwable: Throwable) : Exception(message, throwable)
