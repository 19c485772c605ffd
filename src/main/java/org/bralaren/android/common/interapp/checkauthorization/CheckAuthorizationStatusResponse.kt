/*
 * Holds the status that answers a check-authorization-status request and writes it into a reply
 * Bundle under the AUTHORIZATION_STATUS key.
 */
package org.bralaren.android.common.interapp.checkauthorization

import android.os.Bundle
import org.bralaren.android.common.interapp.CommonHealthAuthorizationStatus

data class CheckAuthorizationStatusResponse(
    val authorizationStatus: CommonHealthAuthorizationStatus
) {
    /**
     * The status travels by constant name.
     */
    fun toBundle() = Bundle().apply {
        putString("AUTHORIZATION_STATUS", authorizationStatus.name)
    }
}
