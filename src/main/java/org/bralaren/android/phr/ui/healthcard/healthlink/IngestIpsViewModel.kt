/*
 * Turns a decrypted health link's IPS bundle into a screen model, then stores its records for the
 * current user. loadIps parses the payload as an R4 Bundle, keeps each entry that infers to a
 * record type other than Patient, counts those records by DataType, builds the link's card summary
 * and publishes all of it through modelState. insertIps takes the same input and a model back,
 * registers a hidden data provider for the link, plans one insertion per record in the model, runs
 * the plans and then sets insertDone. insertIps stores only the records of the model it is given,
 * so it needs the model that loadIps built.
 */
package org.bralaren.android.phr.ui.healthcard.healthlink

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ca.uhn.fhir.context.FhirVersionEnum
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.launch
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.android.phr.data.healthcards.SHLBundle
import org.bralaren.android.phr.data.healthcards.toSHLCardSummary
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Composition
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Resource

/** A health link's IPS as its ingest screen shows it: the records it holds, counted by data type, and the link. */
class IngestIpsModel(
    val records: List<Pair<Resource, FHIRRecordType>>,
    private val counts: Map<DataType, Int>,
    private val shlSummary: SHLCardSummary?,
) {
    /**
     * Never actually null, and empty only when records is empty, because dataType sends every
     * record to some DataType, OTHER at the least.
     */
    fun counts(): Map<DataType, Int>? = counts

    /**
     * False exactly when the bundle held no storable record.
     */
    fun hasCounts(): Boolean = counts.isNotEmpty()

    /**
     * Null only if the model was built without a summary; loadIps always passes one.
     */
    fun shlSummary(): SHLCardSummary? = shlSummary
}

/**
 * Reads the IPS bundle of a health link and stores its records for the current user, as the
 * records of a data provider that stands for the link (one per link, so taking it in again
 * updates them).
 */
class IngestIpsViewModel(
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository,
    private val dataGroupRepository: DataGroupRepository,
    private val fhirContextFactory: FHIRContextFactory,
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
) : ViewModel() {

    /**
     * Written only on the main thread by loadIps; modelState is the read-only view the screen
     * observes.
     */
    private val model = MutableLiveData<IngestIpsModel>()
    val modelState: LiveData<IngestIpsModel> = model

    /** True once the records are stored. */
    val insertDone = MutableLiveData<Boolean>()

    /**
     * Runs synchronously and sets model.value, which LiveData accepts only on the main thread.
     * Parse errors are not caught here, so they reach the caller.
     */
    fun loadIps(context: Context, ips: IngestIpsInput.Payload) {
        val bundle = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4).newJsonParser()
            .parseResource(Bundle::class.java, ips.payload.manifestJsonObject.toString())
        // Bundle order is kept; the summary below reads a title and a date only when the first
        // entry is a Composition.
        val resources = bundle.entry.map { it.resource }
        // The document's own parts (composition, patient, authors) are no records; nor is what no record type takes.
        val records = resources.mapNotNull { resource ->
            runCatching { resource.inferRecordType() }.getOrNull()?.takeIf { it != FHIRRecordType.Patient }?.let { resource to it }
        }
        // The decoded link supplies the URL, the fallback label and the expiration for the
        // summary.
        val link = ips.payload.decodedSmartHealthLink
        // The title is the Composition's title, else the link label, else empty. The date is the
        // Composition's date in ms, else 0. The expiration is in seconds and becomes ms, so 90
        // turns into 90000, and a missing one gives 0. The names come from the first Patient and
        // the first Organization, and are empty when there is none.
        val summary = SHLBundle(
            SHLType.IPS, link.url, (resources.firstOrNull() as? Composition)?.title ?: link.label.orEmpty(),
            ips.payload.originalLink ?: ips.payload.shlURL, (resources.firstOrNull() as? Composition)?.date?.time ?: 0L,
            (link.expiration ?: 0L) * 1000,
            resources.filterIsInstance<Patient>().firstOrNull()?.nameFirstRep?.nameAsSingleString.orEmpty(),
            resources.filterIsInstance<Organization>().firstOrNull()?.name.orEmpty(), null, null,
        )
        // Two immunizations and one Condition marked resolved give {IMMUNIZATION=2,
        // RESOLVED_PROBLEM=1}. The summary's expiry and issue dates are handed back to
        // toSHLCardSummary.
        model.value = IngestIpsModel(records, records.groupingBy { dataType(it.first, it.second) }.eachCount(),
            summary.toSHLCardSummary(summary.expiresDate, summary.issuedDate))
    }

    /**
     * With either argument null nothing is stored and insertDone keeps its old value.
     */
    fun insertIps(ips: IngestIpsInput.Payload?, model: IngestIpsModel?, context: Context) {
        if (ips == null || model == null) return
        // The work is bound to this ViewModel, so it is cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch {
            // With no signed-in user the launch ends quietly and insertDone is never set.
            val user = getCurrentUserUseCase.getCurrentUser() ?: return@launch
            // The provider's id is a name-based UUID of the link URL, so the same link maps to the
            // same provider each time. Its name is the summary's issuer, else its title when the
            // issuer is empty, else empty.
            val provider = linkProvider(ips.payload.decodedSmartHealthLink.url, model.shlSummary()?.run { issuer.ifEmpty { title } }.orEmpty())
            // The provider is imported before any plan, because each plan names it as the records'
            // source.
            dataProviderRepository.importDataProviders(listOf(provider))
            // One read state is taken and shared by the whole batch of insertions.
            val readState = dataGroupRepository.getReadDataGroupState()
            // Every record in this ingest gets the same timestamp.
            val now = Date()
            // One plan per record, in the model's order, all under the current user's identifier.
            val plans = model.records.map { (resource, recordType) ->
                fhirRecordsDataStoreRepository.planInsertion(
                    ResourceWithDataAndDigest.create(resource, fhirContextFactory), recordType, now, provider, user.identifier, false, false
                )
            }
            // Inserts every plan in one call; the callback passed here does nothing.
            fhirRecordsDataStoreRepository.insertPlans(plans, {}, readState)
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            insertDone.value = true
        }
    }

    /**
     * Maps a record to the row it is counted under; record types not listed fall into OTHER.
     */
    private fun dataType(resource: Resource, recordType: FHIRRecordType): DataType = when (recordType) {
        FHIRRecordType.Immunizations -> DataType.IMMUNIZATION
        FHIRRecordType.LaboratoryResults -> DataType.LAB_RESULT
        FHIRRecordType.ClinicalVitals -> DataType.VITAL_SIGN
        FHIRRecordType.MedicationRequests, FHIRRecordType.Medications -> DataType.MEDICATION_ORDER_OR_STATEMENT
        // A Condition is resolved only if its clinicalStatus has the coding with system
        // condition-clinical and code "resolved". Any other status, or none, counts as a problem
        // or health concern.
        FHIRRecordType.Conditions ->
            if ((resource as Condition).clinicalStatus.hasCoding("http://terminology.hl7.org/CodeSystem/condition-clinical", "resolved")) DataType.RESOLVED_PROBLEM
            else DataType.PROBLEM_OR_HEALTH_CONCERN
        // Coverage and claims both count as insurance.
        FHIRRecordType.Coverage, FHIRRecordType.ExplanationOfBenefit -> DataType.INSURANCE
        else -> DataType.OTHER
    }

    /** The R4 source that a link's records are kept under; not in the directory, nothing to sign in to. */
    private fun linkProvider(url: String, name: String) = Date().let { now ->
        DataProvider(
            identifier = Identifier.fromUuid(UUID.nameUUIDFromBytes(url.toByteArray())), name = name, description = null,
            logoUri = null, clientId = "", baseURI = url, scope = "",
            providerTypeString = DataProviderType.SMARTSandboxR4.dataProviderTypeString,
            privacyPolicyUri = null, consentMessage = null, disclaimerTitle = null, disclaimerText = null,
            createdDate = now, modifiedDate = now, isVisible = false, isAuthenticationAllowed = false,
            isDeactivated = false, isClearData = false, invalidateBeforeDate = null, clearDataBeforeDate = null,
            isEnforceCertPinning = false, certPins = emptyList(), isPublicClient = true,
            minActiveAllowedRefreshIntervalSeconds = 0, minPassiveAllowedRefreshIntervalSeconds = 0,
        )
    }
}
