/*
 * Holds a provider identifier together with its OAuth authorize and token endpoint URIs.
 */
package org.bralaren.commonhealth.commontrust.fhir

import android.net.Uri

data class DataSourceGatewayOAuthURIs(
    val providerIdentifier: String,
    val authorizeUri: Uri,
    val tokenUri: Uri,
)
