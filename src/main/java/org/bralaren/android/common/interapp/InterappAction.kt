/*
 * Names each intent action of the inter-app protocol. Senders set actionString as the intent's
 * action, and parsers such as CheckAuthorizationStatusRequest.fromIntent reject an intent with
 * BadRequest when its action differs.
 */
package org.bralaren.android.common.interapp

/**
 * Intent actions of the inter-app protocol. Both apps must use the same actionString.
 */
enum class InterappAction(val actionString: String) {
    /**
     * Each string is one shared prefix plus the constant's own name. The string, not the constant,
     * is what crosses between apps, so changing it stops the other app from matching the action.
     */
    BEGIN_AUTHORIZATION_REQUEST("org.bralaren.android.interapp.action.BEGIN_AUTHORIZATION_REQUEST"),
    COMPLETE_AUTHORIZATION_REQUEST("org.bralaren.android.interapp.action.COMPLETE_AUTHORIZATION_REQUEST"),
    CHECK_AUTHORIZATION_STATUS_REQUEST("org.bralaren.android.interapp.action.CHECK_AUTHORIZATION_STATUS_REQUEST"),
    SINGLE_AUTHORIZATION_REQUEST("org.bralaren.android.interapp.action.SINGLE_AUTHORIZATION_REQUEST"),
    SEAMLESS_ONBOARDING_REQUEST("org.bralaren.android.interapp.action.SEAMLESS_ONBOARDING_REQUEST"),
    DATA_QUERY("org.bralaren.android.interapp.action.DATA_QUERY"),
    CLOSE_CONNECTION_REQUEST("org.bralaren.android.interapp.action.CLOSE_CONNECTION_REQUEST"),
    CHANGE_NOTIFICATION_SUBSCRIPTIONS("org.bralaren.android.interapp.action.CHANGE_NOTIFICATION_SUBSCRIPTIONS"),
    NONCE_REQUEST("org.bralaren.android.interapp.action.NONCE_REQUEST"),
    REFRESH_DATASOURCES_REQUEST("org.bralaren.android.interapp.action.REFRESH_DATASOURCES_REQUEST"),
    IDENTITY_TOKEN_REQUEST("org.bralaren.android.interapp.action.IDENTITY_TOKEN_REQUEST"),
    CONNECTED_INTERAPP_NOTIFICATION("org.bralaren.android.interapp.action.CONNECTED_INTERAPP_NOTIFICATION")
}
