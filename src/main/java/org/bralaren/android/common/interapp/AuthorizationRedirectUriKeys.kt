package org.bralaren.android.common.interapp

/**
 * Query parameter names of the redirect URI that ends an authorization flow.
 */
enum class AuthorizationRedirectUriKeys(val paramKey: String) {
    CODE_CHALLENGE("code_challenge"),
    STATUS("status"),
    TOKEN("token"),
    ERROR("error")
}
