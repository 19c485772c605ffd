/*
 * Prepares DSTU2 search queries for the two sandbox provider types accepted by
 * supportsDataProvider, with Medications marked unsupported. applySearchParameters first lets the
 * superclass add its parameters. It then restricts the query to the patient in the
 * AuthStateHolder, optionally to resources changed since a date, and to any category criterion
 * from the base class. configureClient attaches the injected interceptors to each client it
 * receives.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

import ca.uhn.fhir.rest.client.api.IClientInterceptor
import ca.uhn.fhir.rest.client.api.IGenericClient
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

class SMARTITDSTU2SandboxQueryProvider(
    fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    manager: ConformanceDeviationManager?,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HAPIDSTU2QueryProvider(fhirRestfulClientFactory, manager, ioDispatcher = ioDispatcher) {

    /**
     * The bundle URL is returned exactly as given.
     */
    override fun prepareBundleUrl(bundleUrl: String) = bundleUrl

    /**
     * Medications is the only type rejected; all others, including Patient, are accepted.
     */
    override fun isRecordTypeSupported(recordType: FHIRRecordType) = when (recordType) {
        FHIRRecordType.Medications -> false
        else -> true
    }

    override fun supportsDataProvider(dataProviderType: DataProviderType) = when (dataProviderType) {
        DataProviderType.SMARTSandboxDSTU2, DataProviderType.SMARTSandboxDSTU2NoProcedures -> true
        else -> false
    }

    override suspend fun applySearchParameters(
        query: IQuery<Bundle>,
        lastUpdated: Date?,
        recordType: FHIRRecordType,
        authState: AuthStateHolder
    ) {
        // The superclass parameters go on before the patient, date and category filters below.
        super.applySearchParameters(query, lastUpdated, recordType, authState)
        val patientId = authState.patientId

        // A Patient query matches the resource id itself; patientId "abc" becomes _id=abc.
        if (recordType == FHIRRecordType.Patient) {
            val idParamCriterion = createIdCriterion(patientId)
            query.where(idParamCriterion)
        } else {
            // Types outside createPatientCriterion's list make it throw, so only those listed
            // types can pass through this branch.
            val patientParamCriterion = createPatientCriterion(recordType, patientId)
            if (patientParamCriterion != null) {
                query.where(patientParamCriterion)
            }
        }

        if (lastUpdated != null) {
            // The range is bounded only from below: results are those updated at or after
            // lastUpdated, and a null date skips this filter.
            query.lastUpdated(DateRangeParam(lastUpdated, null))
        }

        // The category filter is supplied by the base class and added only when it is non-null.
        val typeCriterion = getCategoryCriterion(recordType)
        if (typeCriterion != null) {
            query.where(typeCriterion)
        }
    }

    override fun configureClient(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    companion object {

        /**
         * The listed types produce patient=<patientId>; any other type, such as Medications or
         * Patient, throws an Exception instead of yielding null.
         */
        fun createPatientCriterion(recordType: FHIRRecordType, patientId: String) = when (recordType) {
            FHIRRecordType.Allergies,
            FHIRRecordType.ClinicalVitals,
            FHIRRecordType.Conditions,
            FHIRRecordType.Immunizations,
            FHIRRecordType.DiagnosticReports,
            FHIRRecordType.LaboratoryResults,
            FHIRRecordType.MedicationOrders,
            FHIRRecordType.MedicationStatements,
            FHIRRecordType.Procedures ->
                ReferenceClientParam("patient").hasId(patientId)
            else -> throw Exception("Unknown patient filter")
        }

        /**
         * Exact match on the _id token, applied for the Patient record type.
         */
        fun createIdCriterion(patientId: String) =
            TokenClientParam("_id").exactly().code(patientId)

    }

}
