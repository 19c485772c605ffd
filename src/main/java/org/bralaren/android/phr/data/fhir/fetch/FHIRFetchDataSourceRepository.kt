/*
 * Mirrors the FHIRFetchDataSource contract method for method, giving callers a repository type to
 * depend on instead of the data source itself. DefaultFHIRFetchDataSourceRepository implements it
 * by delegating with named arguments, so parameter names and types here must stay in step with
 * FHIRFetchDataSource for that forwarding to compile. Only the declaration order differs:
 * fetchIdentifiers comes before fetchPageSince, which has no effect on callers.
 */
package org.bralaren.android.phr.data.fhir.fetch

import java.util.Date
import net.openid.appauth.AuthorizationService
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest

interface FHIRFetchDataSourceRepository {
    /**
     * fhirRecordType is a nullable String here, unlike the FHIRRecordType taken by the page
     * methods.
     */
    suspend fun fetchSearchParameters(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        healthCardsRequest: HealthCardsRequest,
        healthCardsHolder: HealthCardsHolder,
        fhirRecordType: String?
    ): IBaseParameters

    suspend fun fetchParameters(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IBaseParameters

    suspend fun fetchPatientResource(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IBaseResource?

    suspend fun fetchPage(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        fullUrl: String
    ): FHIRPageResponse

    suspend fun fetchIdentifiers(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): Pair<String, String>

    suspend fun fetchPageSince(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        since: Date
    ): FHIRPageResponse
}
