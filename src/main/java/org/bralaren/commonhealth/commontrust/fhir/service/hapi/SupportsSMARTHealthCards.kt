/*
 * Reports whether a data source supports SMART Health Cards by asking the service to fetch that
 * source's SMART configuration.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import kotlinx.coroutines.CoroutineScope
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway

internal suspend fun CoroutineScope.supportsSMARTHealthCards(
    service: BaseHAPIFHIRService,
    gateway: DataSourceGateway
): Boolean {
    // The result is true only when capabilities contains the exact string "health-cards", and any
    // failure from the fetch goes straight to the caller.
    return service.fetchSMARTConfiguration(gateway).capabilities.contains("health-cards")
}
