/*
 * Mutable issuer record with timestamps, optional logos, an active flag and identities.
 */
package org.bralaren.commonhealth.commontrust.models

import java.util.Date

data class Issuer(
    var identifier: String,
    var name: String,
    var created: Date,
    var modified: Date,
    var logoUri: String?,
    var thumbnailLogoUri: String?,
    var active: Boolean,
    var identities: List<IssuerIdentifier>
) {
    /**
     * Empty companion allows extensions on Issuer.
     */
    companion object
}
