/*
 * Mutable site record with timestamps, optional logos, three display lines, search metadata and an
 * authentication flag.
 */
package org.bralaren.commonhealth.commontrust.models

import java.util.Date

data class Site(
    var identifier: String,
    var dataSourceGatewayIds: List<Long>,
    var createdDate: Date,
    var modifiedDate: Date,
    var logoUri: String?,
    var thumbnailLogoUri: String?,
    var topLine: String,
    var middleLine: String?,
    var bottomLine: String?,
    var searchMetadata: List<String>,
    var authenticationAllowed: Boolean
) {
    /**
     * Empty companion allows extensions on Site.
     */
    companion object
}
