package org.bralaren.android.phr.ui.authorization

/**
 * The values of an authorization launch intent: the request token, the requesting app and how the
 * authorization was started.
 */
data class AuthorizationData(
    val token: String,
    val clientAppId: String,
    val authorizationIdentifier: String,
    val authorizationSource: String,
)
