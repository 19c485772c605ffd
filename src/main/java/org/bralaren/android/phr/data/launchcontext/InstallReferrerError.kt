/*
 * Groups install referrer failures as a sealed exception family. Each of its four subclasses takes
 * an optional message, so a when over them can be exhaustive.
 */
package org.bralaren.android.phr.data.launchcontext

sealed class InstallReferrerError(message: String?): Exception(message) {
    class RetryNeeded(message: String? = null, ): InstallReferrerError(message)
    class FeatureUnsupportedOnDevice(message: String? = null): InstallReferrerError(message)
    class UnknownError(message: String? = null): InstallReferrerError(message)
    class MalformedReferrerUrl(message: String? = null): InstallReferrerError(message)
}
