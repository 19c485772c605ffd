/*
 * Describes one data source gateway as a mutable record. It holds the gateway's identity and
 * display text, and the client settings used to reach its FHIR endpoint: clientId, baseUri, scope
 * and the public-client flag. It also holds certificate pinning, consent and disclaimer text,
 * created and modified timestamps, and two minimum refresh intervals in seconds. Only the optional
 * display text, privacy link, visible (false) and certPins (empty) have defaults, so every other
 * property must be passed when it is constructed.
 */
package org.bralaren.commonhealth.commontrust.models

import java.util.Date

/**
 * Every property is a var and feeds the generated equals and hashCode, so changing one after the
 * object is in a hash-based collection changes its hash.
 */
data class DataSourceGateway(
    /* system generated identifier */
    var identifier: String,
    /* human-readable name of available gateway */
    var name: String,
    /* text description of gateway */
    var description: String? = null,
    /* logo png that displays to the user */
    var logoUri: String? = null,
    /* thumbnail logo png that displays to the user */
    var thumbnailLogoUri: String? = null,
    /* client_id for this application with the gateway */
    var clientId: String,
    /* fhir endpoint for data access */
    var baseUri: String,
    /* scopes needed to access data */
    var scope: String,
    /* The type of the data source gateway */
    var gatewayType: String,
    /* optional link to a privacy policy */
    var privacyPolicyUri: String? = null,
    /* Message displayed over these data sources as part of the consent flow */
    var consentMessage: String,
    /* disclaimer title */
    var disclaimerTitle: String? = null,
    /* disclaimer text */
    var disclaimerText: String? = null,
    /* Created Date */
    var created: Date,
    /* Modified Date */
    var modified: Date,
    /* visibility */
    var visible: Boolean = false,
    /* authentication */
    var authenticationAllowed: Boolean,
    var enforceCertPinning: Boolean,
    var certPins: List<CertPin> = listOf(),
    var isPublicClient: Boolean,
    var passiveMinRefreshIntervalInSeconds: Long,
    var activeMinRefreshIntervalInSeconds: Long
)
