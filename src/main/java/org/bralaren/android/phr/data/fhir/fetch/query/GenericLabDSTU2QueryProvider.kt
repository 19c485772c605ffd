/*
 * Builds DSTU2 search queries for the generic lab data provider in the same order as the Cerner
 * provider: base parameters first, then a patient filter, an optional last-updated lower bound and
 * any category criterion. Only diagnostic reports and laboratory results can be filtered by
 * patient reference, while Patient searches match by _id instead. Injected interceptors are
 * registered on the client passed to configureClient.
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

class GenericLabDSTU2QueryProvider(
    fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    conformanceDeviationManager: ConformanceDeviationManager?,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HAPIDSTU2QueryProvider(
    fhirRestfulClientFactory,
    conformanceDeviationManager,
    ioDispatcher = ioDispatcher
)  {

    companion object {

        /**
         * Only DiagnosticReports and LaboratoryResults map to a patient reference; any other
         * non-Patient type throws here, and applySearchParameters lets that exception propagate.
         */
        fun patientCriterion(recordType: FHIRRecordType, patientId: String): ICriterion<*> {
            return when(recordType) {
                FHIRRecordType.DiagnosticReports -> ReferenceClientParam("patient").hasId(patientId)
                FHIRRecordType.LaboratoryResults -> ReferenceClientParam("patient").hasId(patientId)
                else -> throw Exception("Unknown patient filter")
            }
        }

        /**
         * Exact token match on _id for searches of the Patient resource itself.
         */
        fun idCriterion(patientId: String) = TokenClientParam("_id").exactly().code(patientId)

    }

    override fun supportsDataProvider(dataProviderType: DataProviderType): Boolean {
        return dataProviderType == DataProviderType.GenericLabDSTU2
    }

    override suspend fun applySearchParameters(
        searchRequest: IQuery<Bundle>,
        since: Date?,
        resource: FHIRRecordType,
        authStateHolder: AuthStateHolder
    ) {
        // The base parameters go on first, and the filters below extend the same query.
        super.applySearchParameters(searchRequest, since, resource, authStateHolder)

        val patientId = authStateHolder.patientId

        // Patient bypasses patientCriterion, which has no branch for it.
        if(resource == FHIRRecordType.Patient) {
            searchRequest.where(idCriterion(patientId))
        } else {
            val patientCriterion = patientCriterion(resource, patientId)
            if(patientCriterion != null) {
                searchRequest.where(patientCriterion)
            }
        }

        // Requests only resources updated at or after since, with an open upper end; no time
        // filter is added when since is null.
        if(since != null) {
            searchRequest.lastUpdated(DateRangeParam(since, null))
        }
        // Adds the base class's category criterion for this type, if there is one.
        getCategoryCriterion(resource)?.let { searchRequest.where(it) }

    }

    /**
     * Paging URLs pass through unchanged.
     */
    override fun prepareBundleUrl(bundleUrl: String): String {
        return bundleUrl
    }

    /**
     * Registers all injected interceptors on the given client.
     */
    override fun configureClient(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }

    /**
     * Every type but Medications is reported as supported.
     */
    override fun isRecordTypeSupported(recordType: FHIRRecordType): Boolean {
        return when(recordType) {
            FHIRRecordType.Medications -> false
            else -> true
        }
    }

}
