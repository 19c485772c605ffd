/*
 * Builds the R4 IPS document Bundle of a user: the Composition first, then the user's Patient, then
 * for each section the records that its record types hold and that the strategy lets in, read page
 * by page. Each section gets its narrative from the strategy's generator. The three required
 * sections (allergies, medications, problems) stand even without records, in their empty form: the
 * IPS "no information" entry; other sections without records are left out. The record sources'
 * providers are named in the Composition's narrative, and the first is its custodian. Returns null
 * when the strategy was stopped.
 */
package org.bralaren.android.phr.data.fhir.ips.generator

import ca.uhn.fhir.context.FhirContext
import java.util.Date
import java.util.UUID
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Coding
import org.hl7.fhir.r4.model.Composition
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.IdType
import org.hl7.fhir.r4.model.MedicationStatement
import org.hl7.fhir.r4.model.Narrative
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Reference
import org.hl7.fhir.r4.model.Resource
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.ips.CompositionBuilder
import org.bralaren.android.phr.data.fhir.ips.DaoRegistry
import org.bralaren.android.phr.data.fhir.ips.addProviderNarrative
import org.bralaren.android.phr.data.fhir.ips.api.IIpsGenerationStrategy
import org.bralaren.android.phr.data.fhir.ips.api.IpsSectionEnum
import org.bralaren.android.phr.data.fhir.ips.setCustodian
import org.bralaren.android.phr.data.user.User

/**
 * Holds no mutable state of its own, so each call builds a new bundle. The stop flag lives in the
 * strategy, so once it is set, later calls also return null as soon as they reach a page read.
 */
internal class IpsGeneratorService(
    private val fhirContext: FhirContext,
    private val strategy: IIpsGenerationStrategy,
    private val daoRegistry: DaoRegistry,
    private val dataProviderRepository: SMARTDataProviderRepository
) {
    /**
     * The Patient is cast to the R4 type, so any other result throws before anything is built.
     * Stopping drops everything gathered so far, because the flag is checked only before page
     * reads; a run that reads no page finishes even when stopped.
     */
    suspend fun generateIps(userId: Identifier<User>): IBaseBundle? {
        val patient = daoRegistry.queryPatient(userId) as Patient
        val bundle = Bundle().apply {
            // The id and the identifier share one UUID: id u gives the identifier value urn:uuid:u
            // under the URI system.
            id = UUID.randomUUID().toString()
            type = Bundle.BundleType.DOCUMENT
            timestamp = Date()
            identifier.setSystem("urn:ietf:rfc:3986").value = "urn:uuid:$id"
        }
        val builder = CompositionBuilder(fhirContext)
        // Taking the Composition from the builder lets setCustodian and addProviderNarrative at
        // the end fill this same object. The cast holds only when fhirContext is R4.
        val composition = (builder.composition as Composition).apply {
            id = UUID.randomUUID().toString()
            status = Composition.CompositionStatus.FINAL
            type = CodeableConcept(Coding(LOINC, "60591-5", "Patient summary Document"))
            subject = Reference(patient.ref())
            date = Date()
            title = "International Patient Summary"
        }
        // The Composition goes in as the first entry, as a FHIR document bundle requires, and the
        // Patient second, before any section record.
        bundle.add(composition)
        bundle.add(patient)

        // mutableSetOf keeps insertion order, so the first provider is the source of the earliest
        // included record. added holds the refs already placed in the outer bundle.
        val providers = mutableSetOf<Identifier<DataProvider>>()
        val added = mutableSetOf<String>()
        for (sectionType in IpsSectionEnum.values()) {
            val resources = mutableListOf<Resource>()
            for (recordType in SectionRecordType.forSection(sectionType).filter(strategy::includesRecordType)) {
                val provider = daoRegistry.createBundleProvider(recordType, userId)
                // Reads in windows of PAGE_SIZE until a short page. With 120 records it reads
                // 0–50, then 50–100, then 100–150, which returns 20 and ends the loop. With 100
                // records, a third read returns nothing.
                var from = 0
                do {
                    if (strategy.isStopped) return null
                    val page = provider.getResources(from, from + PAGE_SIZE)
                    // A rejected or non-Resource entry leaves its provider unrecorded, so only
                    // providers that contributed a record can become the custodian.
                    page.filter { (_, r) -> r is Resource && strategy.shouldInclude(sectionType, r) }.forEach { (providerId, r) ->
                        providers += providerId
                        resources += r as Resource
                    }
                    from += PAGE_SIZE
                } while (page.size == PAGE_SIZE)
            }
            if (resources.isEmpty()) {
                // An optional section is skipped before addSection, so it never appears in the
                // Composition.
                if (!sectionType.required) continue
                resources += noInformation(sectionType, composition.subject)
            }
            val section = composition.addSection().apply {
                title = sectionType.title
                code = CodeableConcept(Coding(LOINC, sectionType.loincCode, sectionType.title))
            }
            // The section profile lets the narrative generator pick this section's template. The
            // collection holds only this section's records.
            val sectionBundle = Bundle().apply { meta.addProfile(sectionType.profile); type = Bundle.BundleType.COLLECTION }
            for (resource in resources) {
                // The id is set on the record object itself, so its reference, fullUrl and
                // duplicate key never rest on a missing id.
                if (resource.idElement.idPart == null) resource.id = UUID.randomUUID().toString()
                section.addEntry(Reference(resource.ref()))
                sectionBundle.addEntry().resource = resource
                // A record reached by several sections is referenced by each of them but added to
                // the document once.
                if (added.add(resource.ref())) bundle.add(resource)
            }
            section.text = Narrative().apply {
                status = Narrative.NarrativeStatus.GENERATED
                // When the generator gives no narrative, the text falls back to a div holding only
                // the title.
                divAsString = strategy.narrativeGenerator.generateResourceNarrative(fhirContext, sectionBundle) ?: "<div>${sectionType.title}</div>"
            }
        }

        // Ids with no known data provider are dropped. When none are left, no custodian is added.
        val providerList = providers.mapNotNull { dataProviderRepository.getDataProvider(it) }
        providerList.firstOrNull()?.let { first ->
            val custodian = Organization().apply { id = "Organization/${UUID.randomUUID()}"; name = first.name }
            builder.setCustodian(custodian)
            bundle.add(custodian)
        }
        builder.addProviderNarrative(providerList.map { it.name }.toSet())
        return bundle
    }

    private fun Bundle.add(resource: Resource) {
        addEntry().setFullUrl(resource.ref()).resource = resource
    }

    /**
     * Builds a relative reference from the type and the bare id: a Condition with id abc gives
     * Condition/abc. Any base URL or version in the id is left out.
     */
    private fun Resource.ref(): String = IdType(fhirType(), idElement.idPart).value

    /** The IPS entry telling that no information is known for a required section. */
    private fun noInformation(section: IpsSectionEnum, patient: Reference): Resource {
        fun absent(code: String, display: String) = CodeableConcept(Coding(ABSENT_UNKNOWN, code, display))
        // Only the three required sections reach this, so else means PROBLEM_LIST and yields a
        // Condition.
        return when (section) {
            IpsSectionEnum.ALLERGY_INTOLERANCE -> AllergyIntolerance().apply { code = absent("no-allergy-info", "No information about allergies"); this.patient = patient }
            IpsSectionEnum.MEDICATION_SUMMARY -> MedicationStatement().apply {
                // R4 makes MedicationStatement.status mandatory, so the no-information record uses
                // UNKNOWN.
                status = MedicationStatement.MedicationStatementStatus.UNKNOWN
                medication = absent("no-medication-info", "No information about medications"); subject = patient
            }
            else -> Condition().apply { code = absent("no-problem-info", "No information about problems"); subject = patient }
        }.apply { id = UUID.randomUUID().toString() }
    }

    companion object {
        private const val PAGE_SIZE = 50
        private const val LOINC = "http://loinc.org"
        private const val ABSENT_UNKNOWN = "http://hl7.org/fhir/uv/ips/CodeSystem/absent-unknown-uv-ips"
    }
}
