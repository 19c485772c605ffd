/*
 * Room relation result that pairs one Site with its gateways through the
 * SiteAndDataSourceGatewayJoin table.
 */
package org.bralaren.commonhealth.commontrust.models

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class SiteWithDataSourceGateways(
    @Embedded
    var site: Site,
    @Relation(
        parentColumn = "identifier",
        entityColumn = "id",
        associateBy = Junction(
            value = SiteAndDataSourceGatewayJoin::class,
            parentColumn = "siteId",
            entityColumn = "dataSourceGatewayId"
        )
    )
    var dataSourceGateways: List<DataSourceGateway>
)
