/*
 * Declares the low-level contract for fetching FHIR data from a DataProvider, where every
 * operation is a suspend function that takes the provider plus an AuthorizationService and an
 * AuthStateHolder for authorizing requests. Results come back as FHIR base types, a Pair of
 * strings, or FHIRPageResponse pages. fetchPage takes a full URL and fetchPageSince takes a Date,
 * and both return a page. DefaultFHIRFetchDataSourceRepository forwards to this interface
 * unchanged.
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

interface FHIRFetchDataSource {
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

    /**
     * The return type is nullable, so implementations can report that no patient resource was
     * found as null rather than by throwing.
     */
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

    suspend fun fetchPageSince(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        since: Date
    ): FHIRPageResponse

    suspend fun fetchIdentifiers(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): Pair<String, String>
}
