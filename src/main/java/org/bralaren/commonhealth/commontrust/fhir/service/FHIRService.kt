/*
 * Reads a patient's data from one data source gateway: the patient resource, the resources a
 * query selects, and the SMART Health Cards the server issues.
 */
package org.bralaren.commonhealth.commontrust.fhir.service

import org.bralaren.commonhealth.commontrust.auth.AuthStateHolder
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway
import org.bralaren.commonhealth.commontrust.models.FHIRResource
import org.bralaren.commonhealth.commontrust.models.FilterParameters
import org.bralaren.commonhealth.commontrust.models.QueryParameters
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential

interface FHIRService {
    suspend fun fetchPatientResource(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
    ): FHIRResource

    suspend fun fetchResources(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        queryParameters: QueryParameters,
        filterParameters: FilterParameters?,
    ): List<FHIRResource>

    suspend fun fetchHealthCards(
        dataSourceGateway: DataSourceGateway,
        authStateHolder: AuthStateHolder,
        credentialType: List<String>,
    ): List<SMARTHealthCardVerifiableCredential>
}
