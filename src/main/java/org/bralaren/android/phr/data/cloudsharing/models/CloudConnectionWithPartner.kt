/*
 * Room query result that embeds a connection together with its cloud sharing partner in one row.
 */
package org.bralaren.android.phr.data.cloudsharing.models

import androidx.room.Embedded

data class CloudConnectionWithPartner(
    @Embedded
    val connection: CloudConnection,
    @Embedded
    val partner: CloudSharingPartner
)
