/*
 * Implements the repository contract by forwarding every call, argument for argument, to the one
 * FHIRFetchDataSource given at construction. No method adds caching, retries, error handling or
 * changes to the data, so results, nulls and any thrown exceptions reach the caller exactly as the
 * data source produces them. The class keeps no state of its own beyond that one reference, so it
 * behaves the same no matter how many callers share it.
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

/**
 * Holds only the delegate, so swapping in a different FHIRFetchDataSource implementation changes
 * all fetch behaviour without touching callers of the repository.
 */
class DefaultFHIRFetchDataSourceRepository(
    private val fhirFetchDataSource : FHIRFetchDataSource
) : FHIRFetchDataSourceRepository {
    /**
     * Arguments are passed by name, so reordering parameters here cannot silently swap the
     * health-card request and holder, and a null fhirRecordType goes through unchanged.
     */
    override suspend fun fetchSearchParameters(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        healthCardsRequest: HealthCardsRequest,
        healthCardsHolder: HealthCardsHolder,
        fhirRecordType: String?
    ): IBaseParameters {
        return fhirFetchDataSource.fetchSearchParameters(
            dataProvider = dataProvider,
            authState = authState,
            authStateHolder = authStateHolder,
            healthCardsRequest = healthCardsRequest,
            healthCardsHolder = healthCardsHolder,
            fhirRecordType = fhirRecordType
        )
    }

    override suspend fun fetchParameters(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IBaseParameters {
        return fhirFetchDataSource.fetchParameters(
            dataProvider = dataProvider,
            authState = authState,
            authStateHolder = authStateHolder
        )
    }

    /**
     * A null result from the data source is returned as null, not turned into an error.
     */
    override suspend fun fetchPatientResource(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IBaseResource? {
        return fhirFetchDataSource.fetchPatientResource(
            dataProvider = dataProvider,
            authState = authState,
            authStateHolder = authStateHolder
        )
    }

    override suspend fun fetchPage(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        fullUrl: String
    ): FHIRPageResponse {
        return fhirFetchDataSource.fetchPage(
            fhirRecordType = fhirRecordType,
            dataProvider = dataProvider,
            authState = authState,
            authStateHolder = authStateHolder,
            fullUrl = fullUrl
        )
    }

    /**
     * The meaning and order of the two strings in the Pair come from the data source; this method
     * does not inspect or reorder them.
     */
    override suspend fun fetchIdentifiers(
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): Pair<String, String> {
        return fhirFetchDataSource.fetchIdentifiers(
            dataProvider = dataProvider,
            authState = authState,
            authStateHolder = authStateHolder
        )
    }

    /**
     * since is handed through without conversion, so its time zone and precision are whatever the
     * caller supplied.
     */
    override suspend fun fetchPageSince(
        fhirRecordType: FHIRRecordType,
        dataProvider: DataProvider,
        authState: AuthorizationService,
        authStateHolder: AuthStateHolder,
        since: Date
    ): FHIRPageResponse {
        return fhirFetchDataSource.fetchPageSince(
            fhirRecordType = fhirRecordType,
            dataProvider = dataProvider,
            authState = authState,
            authStateHolder = authStateHolder,
            since = since
        )
    }
}
