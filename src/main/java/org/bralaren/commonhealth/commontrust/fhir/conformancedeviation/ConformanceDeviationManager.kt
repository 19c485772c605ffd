/*
 * Declares how to resolve a gateway's OAuth endpoints and how to report whether it has a
 * conformance deviation. FHIRContextFactory uses that report to turn off FHIR server validation.
 */
package org.bralaren.commonhealth.commontrust.fhir.conformancedeviation

import org.bralaren.commonhealth.commontrust.fhir.DataSourceGatewayOAuthURIs
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway

interface ConformanceDeviationManager {
    data class AUDOverride(private var aud: String? = null)

    interface Provider

    fun resolveOAuthURIs(dataSourceGateway: DataSourceGateway): DataSourceGatewayOAuthURIs
    fun hasConformanceDeviation(dataSourceGateway: DataSourceGateway): Boolean

}
