package org.bralaren.android.phr.ui.cloudconnection

import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection

/**
 * What the cloud connection detail screen shows: the connection, its partner's name and logo, and
 * the data types its read group shares.
 */
data class CloudConnectionDetailModel(
    val connection: CloudConnection,
    val partnerName: String,
    val partnerIconUrl: String,
    val dataTypes: Set<DataType>
)
