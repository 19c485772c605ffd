/*
 * Bundles what the authorization contract launches: the prepared authorization intent, plus the
 * gateway, user alias and AuthState that go with it.
 */
package org.bralaren.commonhealth.commontrust.auth

import android.content.Intent
import net.openid.appauth.AuthState
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway

data class CommonTrustAuthorizationRequest(
    val dataSourceGateway: DataSourceGateway,
    val userAlias: String,
    val authState: AuthState,
    val authorizationIntent: Intent
)
