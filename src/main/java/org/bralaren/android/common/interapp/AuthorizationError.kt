package org.bralaren.android.common.interapp

/**
 * Errors reported to the client app under AuthorizationRedirectUriKeys.ERROR, by constant name.
 */
enum class AuthorizationError {
    BAD_REQUEST,
    CLIENT_APPLICATION_VALIDATION_FAILED,
    DEVICE_ROOTED,
    GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED
}
