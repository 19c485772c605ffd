/*
 * Builds HAPI FHIR DSTU2 search queries for the VALighthouseDSTU2 data provider only, and turns
 * down Medications. applySearchParameters runs the base class's parameters first. It then limits
 * the query to the patient from the auth state and adds an optional lastUpdated lower bound. Last
 * comes the category criterion that the base class's companion supplies for the record type.
 * configureClient puts the injected interceptors on each client it is given.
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

class VALighthouseDSTU2QueryProvider (
    fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    manager: ConformanceDeviationManager?,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): HAPIDSTU2QueryProvider(fhirRestfulClientFactory, manager, ioDispatcher = ioDispatcher)

{
    /**
     * The bundle URL is used exactly as given, with no rewriting.
     */
    override fun prepareBundleUrl(bundleUrl: String): String {
        return bundleUrl
    }

    override fun isRecordTypeSupported(recordType: FHIRRecordType): Boolean {
        return when(recordType) {
            FHIRRecordType.Medications -> false
            else -> true
        }
    }

    override fun supportsDataProvider(dataProviderType: DataProviderType): Boolean {
        return when(dataProviderType) {
            DataProviderType.VALighthouseDSTU2 -> true
            else -> false
        }
    }

    /**
     * The base parameters go first, so every criterion added below is appended to them.
     */
    override suspend fun applySearchParameters(
        query: IQuery<Bundle>,
        lastUpdated: Date?,
        recordType: FHIRRecordType,
        authStateHolder: AuthStateHolder
    ) {

        super.applySearchParameters(query, lastUpdated, recordType, authStateHolder)

        val patientId = authStateHolder.patientId
        // A Patient resource is matched by its own _id. Every other type is matched through its
        // patient reference.
        if(recordType == FHIRRecordType.Patient) {
            query.where(createIdCriterion(patientId))
        } else {
            // This throws for any record type that createPatientCriterion does not list, so such a
            // type never reaches the lastUpdated or category steps.
            val patientCriterion = createPatientCriterion(recordType, patientId)
            if(patientCriterion != null) {
                query.where(patientCriterion)
            }
        }
        if(lastUpdated != null) {
            // There is a lower bound and no upper bound, so the search is open-ended toward the
            // present.
            val lastUpdatedDate = DateRangeParam(lastUpdated, null)
            query.lastUpdated(lastUpdatedDate)
        }

        // The criterion is added only when the base class maps this record type to one.
        val recordTypeCriterion = HAPIDSTU2QueryProvider.getCategoryCriterion(recordType)
        if(recordTypeCriterion != null) {
            query.where(recordTypeCriterion)
        }
    }
    override fun configureClient(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    companion object {
        /**
         * For Conditions with patientId "123", this yields the reference search patient=123.
         * Patient and Medications are among the types that fall to the throwing branch.
         */
        fun createPatientCriterion(recordType: FHIRRecordType, patientId: String) : ICriterion<*>? {
            return when(recordType) {
                FHIRRecordType.Allergies,
                FHIRRecordType.ClinicalVitals,
                FHIRRecordType.Conditions,
                FHIRRecordType.Immunizations,
                FHIRRecordType.DiagnosticReports,
                FHIRRecordType.LaboratoryResults,
                FHIRRecordType.MedicationOrders,
                FHIRRecordType.MedicationStatements,
                FHIRRecordType.Procedures -> ReferenceClientParam("patient").hasId(patientId)
                else -> throw Exception("Unknown patient filter")
            }
        }
        fun createIdCriterion(patientId: String) : ICriterion<*> {
            // This is an exact token match on _id, for example _id=123.
            return TokenClientParam("_id").exactly().code(patientId)
        }
    }
}
