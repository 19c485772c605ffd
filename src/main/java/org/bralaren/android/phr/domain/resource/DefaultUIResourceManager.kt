/*
 * Routes a FHIR resource to the first converter in an ordered list that reports it as supported,
 * then delegates building either the detail info or the summary info to that converter. The
 * companion builds the default list, grouped under DSTU2, STU3 and R4 comments, and that order
 * decides which converter handles a resource when more than one accepts it.
 */
package org.bralaren.android.phr.domain.resource

import android.content.Context
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.summary.converter.SummaryConverter
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.AllergyIntoleranceConverter
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.BaseResourceSummarizer
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.ConditionUIResourceGenerator
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.DiagnosticReportSummarizer
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.ImmunizationUIResourceGenerator
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.MedicationOrderUIResourceGenerator
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.MedicationStatementUIResourceGenerator
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.ObservationSummarizer
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.ProcedureUIResourceGenerator
import org.bralaren.android.phr.domain.resource.uigenerator.dstu2.ValueSetCodeLookup
import org.bralaren.android.phr.domain.resource.uigenerator.r4.ExplanationOfBenefitUIResourceGenerator
import org.bralaren.android.phr.domain.resource.uigenerator.stu3.CoverageUIResourceGenerator

/**
 * resourceGenerators is searched front to back on every call without sorting, so the order the
 * caller passes in is the priority order.
 */
class DefaultUIResourceManager(private val resourceGenerators: List<SummaryConverter>) :
    ResourceSummarizer {

    /**
     * Throws MissingSummaryException when no converter supports the resource, which includes an
     * empty list.
     */
    override suspend fun buildSummary(
        context: Context,
        resource: IBaseResource,
        providerFragment: ReferenceResolver,
    ): ResourceDetailInfo =
        (resourceGenerators.firstOrNull { it.isSupported(resource) }
            ?: throw SummaryException.MissingSummaryException()).buildSummary(context, resource, providerFragment)

    /**
     * Uses the same first-match rule as buildSummary, so detail and summary info come from the
     * same converter when isSupported answers consistently, and it throws MissingSummaryException
     * in the same cases.
     */
    override suspend fun buildSummaryInfo(
        context: Context,
        resource: IBaseResource,
        providerFragment: ReferenceResolver,
    ): ResourceSummaryInfo = (resourceGenerators.firstOrNull { it.isSupported(resource) }
            ?: throw SummaryException.MissingSummaryException()).buildSummaryInfo(context, resource, providerFragment)

    companion object {
        // Creates a new list on each call. The observation summarizer gets a value set lookup
        // built from a raw resource and the given context factory. The stu3 and r4 classes that
        // share simple names are written fully qualified to tell them apart. Because firstOrNull
        // stops at the first match, a converter placed after another that accepts the same
        // resource is never reached for it.
        fun createResourceGenerators(fhirContextFactory: FHIRContextFactory): List<SummaryConverter> =
            listOf(
                // DSTU2 resources
                AllergyIntoleranceConverter(),
                ConditionUIResourceGenerator(),
                DiagnosticReportSummarizer(),
                ImmunizationUIResourceGenerator(),
                MedicationOrderUIResourceGenerator(),
                MedicationStatementUIResourceGenerator(),
                ObservationSummarizer(ValueSetCodeLookup(R.raw.observation_interpretation_value_set, fhirContextFactory)),
                ProcedureUIResourceGenerator(),
                BaseResourceSummarizer(),

                // STU3 resources
                CoverageUIResourceGenerator(),
                org.bralaren.android.phr.domain.resource.uigenerator.stu3.ExplanationOfBenefitUIResourceGenerator(),

                // R4 resources
                org.bralaren.android.phr.domain.resource.uigenerator.r4.CoverageUIResourceGenerator(),
                ExplanationOfBenefitUIResourceGenerator(),
                org.bralaren.android.phr.domain.resource.uigenerator.r4.BaseResourceSummarizer()
            )
    }
}
