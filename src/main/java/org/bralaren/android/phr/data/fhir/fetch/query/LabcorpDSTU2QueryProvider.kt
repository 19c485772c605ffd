/*
 * Configures HAPI FHIR DSTU2 searches for the Labcorp data provider, on top of
 * HAPIDSTU2QueryProvider. applySearchParameters first applies the base class parameters and then
 * narrows each search to the authenticated patient. Patient records are matched by their own _id
 * and diagnostic reports by their patient reference; any other type makes the search throw.
 * Searches can also be limited to records updated since the last fetch and to the category
 * criterion from getCategoryCriterion. Interceptors given at construction are registered on each
 * client passed to configureClient, and bundle URLs are used as given.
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

import org.hl7.fhir.dstu2.model.Bundle
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.fhir.FHIRRestfulClientFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder

/**
 * Only the interceptor list is kept here; the factory, deviation manager and dispatcher go
 * straight to the base class.
 */
class LabcorpDSTU2QueryProvider(
    fhirRestfulClientFactory: FHIRRestfulClientFactory,
    private val clientInterceptors: List<IClientInterceptor>,
    conformanceDeviationManager: ConformanceDeviationManager?,
    ioDispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
): HAPIDSTU2QueryProvider(
    fhirRestfulClientFactory,
    conformanceDeviationManager,
    ioDispatcher = ioDispatcher
) {
    companion object {
        /**
         * Only diagnostic reports can be filtered by the "patient" reference; other record types are rejected.
         */
        fun createPatientFilter(
            recordType: FHIRRecordType,
            patientId: String
        ): ICriterion<*>? {
            return when(recordType) {
                // For patient id 123 this builds the criterion patient=123, matching reports whose
                // patient reference has that id.
                FHIRRecordType.DiagnosticReports -> ReferenceClientParam("patient").hasId(patientId)
                else -> throw Exception("Unknown patient filter")
            }
        }

        /**
         * Labcorp supports the _id token filter
         */
        fun createIdFilter(patientId: String): ICriterion<*> {
            // An exact token match on _id, so a Patient search returns at most the one resource
            // with that id.
            return TokenClientParam("_id").exactly().code(patientId)
        }
    }

    /**
     * Medications are reported unsupported and every other record type is reported supported.
     */
    override fun isRecordTypeSupported(recordType: FHIRRecordType): Boolean {
        return when(recordType) {
            FHIRRecordType.Medications -> false
            else -> true
        }
    }

    override fun supportsDataProvider(dataProviderType: DataProviderType): Boolean {
        return when (dataProviderType) {
            DataProviderType.LabcorpDSTU2 -> true
            else -> false
        }
    }

    override fun prepareBundleUrl(bundleUrl: String): String {
        return bundleUrl
    }

    override suspend fun applySearchParameters(
        query: IQuery<Bundle>,
        sincePreviousFetch: Date?,
        recordType: FHIRRecordType,
        authState: AuthStateHolder
    ) {
        // The base class parameters go on first, and the filters below are added to the same query
        // after them.
        super.applySearchParameters(query, sincePreviousFetch, recordType, authState)
        val patientId = authState.patientId
        // Patient searches match the resource's own id; every other type goes to
        // createPatientFilter, which throws for anything but DiagnosticReports.
        if (recordType == FHIRRecordType.Patient) {
            val idFilter: ICriterion<*> = createIdFilter(patientId)
            query.where(idFilter)
        } else {
            val patientFilter: ICriterion<*>? = createPatientFilter(recordType, patientId)
            if(patientFilter !== null) {
                query.where(patientFilter)
            }
        }
        // The range has a lower bound and no upper bound, so a previous fetch at 10:00 keeps only
        // records updated at 10:00 or later.
        if(sincePreviousFetch !== null) {
            query.lastUpdated(DateRangeParam(sincePreviousFetch, null))
        }
        // The category criterion is added only when the base class returns one for this record
        // type.
        val profileFilter = getCategoryCriterion(recordType)
        if(profileFilter !== null) {
            query.where(profileFilter)
        }
    }

    /**
     * Each client passed in gets the full interceptor list from the constructor.
     */
    override fun configureClient(client: IGenericClient) {
        client.interceptorService.registerInterceptors(clientInterceptors)
    }
}
