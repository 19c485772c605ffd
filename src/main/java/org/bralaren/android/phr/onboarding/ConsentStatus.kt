package org.bralaren.android.phr.onboarding

/**
 * Why the onboarding consent could not go ahead. A null status means it can.
 */
sealed class ConsentStatus {
    /** The required terms-of-use and privacy-policy consents are not both given. */
    object ConsentFailure : ConsentStatus()

    /** The device has no internet connection. */
    object ConnectionFailure : ConsentStatus()
}
