/*
 * Room join row linking a Site, by its identifier, to one of its data source gateways.
 */
package org.bralaren.commonhealth.commontrust.models

import androidx.room.Entity

@Entity(primaryKeys = ["siteId", "dataSourceGatewayId"])
data class SiteAndDataSourceGatewayJoin(
    val siteId: String,
    val dataSourceGatewayId: Long
)
