/*
 * Room query result that embeds a consent and its connection in one row, the shape uploadData
 * takes.
 */
package org.bralaren.android.phr.data.cloudsharing.models

import androidx.room.Embedded

data class CloudConnectionWithConsent(
    @Embedded
    val consent: CloudAuthorizationConsent,
    @Embedded
    val connection: CloudConnection
)
