/*
 * Holds the pair parsed from the result intent; each is extracted separately and either may be
 * null.
 */
package org.bralaren.commonhealth.commontrust.auth

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

data class CommonTrustAuthorizationResponse(
    val response: AuthorizationResponse?,
    val exception: AuthorizationException?
)
