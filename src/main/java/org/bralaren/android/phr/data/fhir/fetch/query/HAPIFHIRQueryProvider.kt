/*
 * Defines the contract that each data-provider-specific query layer implements.
 * HAPIFHIRQueryProviderFactory calls supportsDataProvider on each implementation to pick one.
 * Callers then use the chosen provider to obtain OAuth details, build search, read, patient and
 * operation requests, follow paging links and sort returned resources into record types. The
 * request-building methods suspend and take the data provider, an AuthorizationService and an
 * AuthStateHolder. They return HAPI request builders that the caller still has to execute.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

import ca.uhn.fhir.context.FhirContext
import ca.uhn.fhir.rest.gclient.IOperationUntypedWithInput
import ca.uhn.fhir.rest.gclient.IQuery
import ca.uhn.fhir.rest.gclient.IReadExecutable

import java.util.Date

import net.openid.appauth.AuthorizationService

import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.instance.model.api.IBaseParameters
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest

interface HAPIFHIRQueryProvider {

    /**
     * The factory picks the first provider in its list that returns true, so if two providers
     * claim the same type, list order decides which one is used.
     */
    fun supportsDataProvider(dataProviderType: DataProviderType): Boolean

    /**
     * May return null; callers have to handle a provider for which no URIs are produced.
     */
    suspend fun getOAuthUris(dataProvider: DataProvider): SMARTDataProviderOAuthURIs?

    suspend fun getScopes(dataProvider: DataProvider): List<String>

    /**
     * Returns the URL of the next page of a search bundle, or null when there is none.
     */
    fun getNextLink(bundle: IBaseBundle): String?

    suspend fun createSearchQuery(
        dataProvider: DataProvider,
        authorizationConnectorClient: AuthorizationService,
        authStateHolder: AuthStateHolder,
        recordType: FHIRRecordType,
        since: Date?
    ): IQuery<IBaseBundle>

    /**
     * Pairs each resource in a bundle with a record type, given the record type that was searched
     * for.
     */
    fun extractTypedResources(
        fhirContext: FhirContext,
        bundle: IBaseBundle,
        recordType: FHIRRecordType
    ): List<Pair<IBaseResource, FHIRRecordType>>

    /**
     * Lists the references held by a resource, each paired with a record type.
     */
    fun extractReferences(resource: IBaseResource): List<Pair<IBaseReference, FHIRRecordType>>

    /**
     * Determine what FHIRRecordType the resource matches
     *
     * A resource could have multiple matches
     */
    fun pairResourcesWithTypes(resource: IBaseResource): List<Pair<IBaseResource, FHIRRecordType>>

    /**
     * Builds a search for the patient with the given id, independent of any record type.
     */
    suspend fun createPatientQuery(
        dataProvider: DataProvider,
        authorizationConnectorClient: AuthorizationService,
        authStateHolder: AuthStateHolder,
        patientId: String
    ): IQuery<IBaseBundle>

    /**
     * Reads one resource by id, taking its type from a FHIRRecordType; createReadRequest below
     * takes a raw resource type name instead.
     */
    suspend fun createTypedReadRequest(
        dataProvider: DataProvider,
        authorizationConnectorClient: AuthorizationService,
        authStateHolder: AuthStateHolder,
        id: String,
        recordType: FHIRRecordType
    ): IReadExecutable<out IBaseResource>

    suspend fun createReadRequest(
        dataProvider: DataProvider,
        authorizationConnectorClient: AuthorizationService,
        authStateHolder: AuthStateHolder,
        id: String,
        resourceType: String
    ): IReadExecutable<out IBaseResource>

    /**
     * Builds a health cards operation call from the request and holder; shLinks may be null.
     */
    suspend fun createCredentialOperation(
        dataProvider: DataProvider,
        authorizationConnectorClient: AuthorizationService,
        authStateHolder: AuthStateHolder,
        request: HealthCardsRequest,
        healthWalletHolder: HealthCardsHolder,
        shLinks: String?
    ): IOperationUntypedWithInput<out IBaseParameters>

    /**
     * Builds an operation request for server metadata, using the same authorization inputs as the
     * other requests.
     */
    suspend fun createMetadataOperation(
        dataProvider: DataProvider,
        authorizationConnectorClient: AuthorizationService,
        authStateHolder: AuthStateHolder
    ): IOperationUntypedWithInput<out IBaseParameters>

}
