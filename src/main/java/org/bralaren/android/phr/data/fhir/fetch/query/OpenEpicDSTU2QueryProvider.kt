/*
 * Builds DSTU2 search queries for the data provider types accepted by supportsDataProvider,
 * reporting Medications as unsupported. After the superclass applies its own parameters,
 * applySearchParameters narrows each query to the patient held in the AuthStateHolder. It can also
 * restrict the query to resources updated since a given date and adds any category criterion the
 * base class returns. configureClient registers the injected interceptors on each client it is
 * handed.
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

class OpenEpicDSTU2QueryProvider(
    fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    manager: ConformanceDeviationManager?,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HAPIDSTU2QueryProvider(fhirRestfulClientFactory, manager, ioDispatcher = ioDispatcher) {

    /**
     * The bundle URL is passed through untouched; no rewriting is done for these providers.
     */
    override fun prepareBundleUrl(bundleUrl: String) = bundleUrl

    /**
     * Only Medications is rejected; every other record type, Patient included, is reported
     * supported.
     */
    override fun isRecordTypeSupported(recordType: FHIRRecordType) = when (recordType) {
        FHIRRecordType.Medications -> false
        else -> true
    }

    override fun supportsDataProvider(dataProviderType: DataProviderType) = when (dataProviderType) {
        DataProviderType.OpenEpicDSTU2, DataProviderType.OpenEpicDSTU2NoProcedures,
        DataProviderType.EpicSandboxDSTU2 -> true
        else -> false
    }

    override suspend fun applySearchParameters(
        query: IQuery<Bundle>,
        lastUpdated: Date?,
        recordType: FHIRRecordType,
        authState: AuthStateHolder
    ) {
        // Base class parameters are applied first, and the filters below are added to the same
        // query after them.
        super.applySearchParameters(query, lastUpdated, recordType, authState)
        val patientId = authState.patientId

        // A Patient query is filtered by its own resource id rather than by a patient reference;
        // for example, patientId "123" yields _id=123.
        if (recordType == FHIRRecordType.Patient) {
            val idParamCriterion = createIdCriterion(patientId)
            query.where(idParamCriterion)
        } else {
            // createPatientCriterion throws for any type outside its list, so a non-Patient type
            // reaching here must be one of those listed.
            val patientParamCriterion = createPatientCriterion(recordType, patientId)
            if (patientParamCriterion != null) {
                query.where(patientParamCriterion)
            }
        }

        if (lastUpdated != null) {
            // The range has only a lower bound, so it matches resources updated at or after
            // lastUpdated; a null date adds no filter at all.
            query.lastUpdated(DateRangeParam(lastUpdated, null))
        }

        // The category criterion comes from the base class and is added only when non-null.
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
         * Every listed type maps to patient=<patientId>; any other type, such as Medications or
         * Patient, throws a plain Exception rather than returning null.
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
         * Exact token match on the resource id, used for the Patient record type.
         */
        fun createIdCriterion(patientId: String) =
            TokenClientParam("_id").exactly().code(patientId)

    }

}
