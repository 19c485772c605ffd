/*
 * Builds DSTU2 search queries for the Cerner sandbox data provider on top of
 * HAPIDSTU2QueryProvider. The base class's search parameters go on first. This class then narrows
 * each query to the authenticated patient, adds an optional lower bound on last-updated time and
 * adds any category criterion the base class supplies. The companion object builds the two kinds
 * of patient filter: an _id match for Patient searches and a patient reference for the listed
 * clinical types. Clients passed to configureClient get the injected interceptors registered, and
 * Medications is reported as unsupported.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

import ca.uhn.fhir.rest.client.api.IClientInterceptor
import ca.uhn.fhir.rest.client.api.IGenericClient
import ca.uhn.fhir.rest.gclient.ICriterion
import ca.uhn.fhir.rest.gclient.IQuery
import ca.uhn.fhir.rest.gclient.ReferenceClientParam
import ca.uhn.fhir.rest.gclient.TokenClientParam
import ca.uhn.fhir.rest.param.DateRangeParam

import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

import org.hl7.fhir.dstu2.model.Bundle
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder

class CernerDSTU2QueryProvider(
    fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    conformanceDeviationManager: ConformanceDeviationManager?,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HAPIDSTU2QueryProvider(
    fhirRestfulClientFactory,
    conformanceDeviationManager,
    ioDispatcher = ioDispatcher
) {

    companion object {

        /**
         * Every listed clinical type uses the same patient reference filter; any other type, such
         * as Medications, throws instead of returning a criterion.
         */
        fun patientCriterion(recordType: FHIRRecordType, patientId: String): ICriterion<*> {
            return when(recordType) {
                FHIRRecordType.Allergies -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.ClinicalVitals -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.Conditions -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.Immunizations -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.DiagnosticReports -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.LaboratoryResults -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.MedicationOrders -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.MedicationStatements -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.Procedures -> ReferenceClientParam("patient").hasId(patientId)
                else -> throw Exception("Unknown patient filter")
            }
        }

        /**
         * Exact token match on _id, used when the resource being searched is the patient itself.
         */
        fun idCriterion(patientId: String) = TokenClientParam("_id").exactly().code(patientId)
    }

    override fun supportsDataProvider(dataProviderType: DataProviderType): Boolean {
        return dataProviderType == DataProviderType.CernerSandboxDSTU2
    }

    override suspend fun applySearchParameters(
        searchRequest: IQuery<Bundle>,
        since: Date?,
        resource: FHIRRecordType,
        authStateHolder: AuthStateHolder
    ) {
        // The base parameters are applied first, and the criteria below are added to the same
        // query object.
        super.applySearchParameters(searchRequest, since, resource, authStateHolder)

        val patientId = authStateHolder.patientId

        // Patient is routed to the _id criterion, so it never reaches patientCriterion, which has
        // no branch for it and would throw.
        if(resource == FHIRRecordType.Patient) {
            searchRequest.where(idCriterion(patientId))
        } else {
            val patientCriterion = patientCriterion(resource, patientId)
            if(patientCriterion != null) {
                searchRequest.where(patientCriterion)
            }
        }

        // With since set, only resources last updated from that date onward are requested, with no
        // upper bound; a null since adds no time filter.
        if(since != null) {
            searchRequest.lastUpdated(DateRangeParam(since, null))
        }
        // The category criterion comes from the base class and is skipped when it yields null.
        getCategoryCriterion(resource)?.let { searchRequest.where(it) }

    }

    /**
     * Next-page URLs are used exactly as the server returned them.
     */
    override fun prepareBundleUrl(bundleUrl: String): String {
        return bundleUrl
    }

    /**
     * Registers all injected interceptors on the client passed in.
     */
    override fun configureClient(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    /**
     * Every record type except Medications is treated as searchable against this provider.
     */
    override fun isRecordTypeSupported(recordType: FHIRRecordType): Boolean {
        return when(recordType) {
            FHIRRecordType.Medications -> false
            else -> true
        }
    }

}
