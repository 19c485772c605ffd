/*
 * Turns an STU3 ExplanationOfBenefit into the title, summary and detail rows shown for a claim.
 * getItems reads the resource's fields in a fixed order and appends a label/value
 * ResourceDetailItem for each field whose text can be built. Fields that are absent, or whose
 * reads throw inside HELPERS.invokeOrNull, add no row. Only the insurance row needs the
 * ReferenceResolver, to fetch the linked Coverage; every other row comes from the resource itself.
 * Titles and summaries fall back to localized strings, and date text uses a formatter that the
 * companion object keeps across all instances.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.stu3

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import org.hl7.fhir.dstu3.model.Coverage
import org.hl7.fhir.dstu3.model.ExplanationOfBenefit
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode
import org.bralaren.android.phr.data.fhir.util.getCHFhirClaimTypeCode
import org.bralaren.android.phr.data.fhir.util.primaryDate
import org.bralaren.android.phr.data.fhir.util.toCHMoney
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem

/**
 * isSupported accepts only ExplanationOfBenefit. Most field reads go through HELPERS.invokeOrNull,
 * so a read that throws is treated like a missing value.
 */
class ExplanationOfBenefitUIResourceGenerator: STU3UIResourceGenerator<ExplanationOfBenefit>() {
    companion object {
        // Built on first use from the localized claims date pattern, then reused
        private var cachedDateFormat: SimpleDateFormat? = null

        /**
         * On the first call the formatter is built from this context's pattern and the default
         * locale. Later calls return that same object and ignore the context they are given.
         */
        private fun getClaimDateFormatter(context: Context): SimpleDateFormat {
            var format = cachedDateFormat
            if (format == null) {
                format = SimpleDateFormat(context.getString(R.string.claims_date_format), Locale.getDefault())
                cachedDateFormat = format
            }
            return format
        }
    }

    /**
     * Builds one "type with amount" line for a financial entry. The amount comes from the first
     * field present, checked in this order: allowed money, allowed count, used money, used count.
     * For example, an entry with both allowed money 50 and used money 20 shows only the 50. It
     * returns null when the type has no text or no amount is set, so the caller's mapNotNull drops
     * that entry.
     */
    private fun formatBenefitBalance(context: Context, balance: ExplanationOfBenefit.BenefitComponent): String? {
        val type = HELPERS.invokeOrNull { balance.type }?.let { HELPERS.codeableConceptText(it) }
        val amount = when {
            balance.hasAllowedMoney() -> HELPERS.invokeOrNull { balance.allowedMoney }?.toCHMoney()?.format()
            balance.hasAllowedUnsignedIntType() -> HELPERS.invokeOrNull { balance.allowedUnsignedIntType }?.valueAsString
            balance.hasUsedMoney() -> HELPERS.invokeOrNull { balance.usedMoney }?.toCHMoney()?.format()
            balance.hasUsedUnsignedIntType() -> HELPERS.invokeOrNull { balance.usedUnsignedIntType }?.valueAsString
            else -> null
        }

        return if (type != null && amount != null)
            context.getString(R.string.benefit_balance_name_with_amount, type, amount)
        else null
    }


    override fun isSupported(resource: IBaseResource): Boolean = resource is ExplanationOfBenefit

    override suspend fun getItems(
        context: Context,
        eob: ExplanationOfBenefit,
        resolver: ReferenceResolver
    ): List<ResourceDetailItem> = mutableListOf<ResourceDetailItem>().apply {
        // The order of the add calls sets the order in which rows appear. Each block adds nothing
        // when its field is missing or unreadable.
        HELPERS.invokeOrNull { eob.type }?.let { type ->
            HELPERS.codeableConceptText(type)?.let { typeText ->
                add(
                    ResourceDetailItem(
                        context.getString(R.string.type),
                        typeText
                    )
                )
            }
        }

        // Each subtype with text adds its own row, so three coded subtypes give three rows that
        // all share the subtype label.
        HELPERS.invokeOrNull { eob.subType }?.forEach { subtype ->
            HELPERS.codeableConceptText(subtype)?.let { subtypeText ->
                add(
                    ResourceDetailItem(
                        context.getString(R.string.subtype),
                        subtypeText
                    )
                )
            }
        }

        // The status row is always added, because getSummaryDate never returns null. It falls back
        // to the unknown-status string.
        add(ResourceDetailItem(context.getString(R.string.status), getSummaryDate(context, eob, resolver)))

        if (eob.hasInsurance()) {
            // Only the single coverage reference is followed. If the resolver returns anything
            // other than a Coverage, the as? cast gives null and no insurance row is added.
            HELPERS.invokeOrNull { eob.insurance }?.let { insurance ->
                HELPERS.invokeOrNull { insurance.coverage }?.let {
                    (resolver.resolveReference(it, FHIRRecordType.Coverage) as? Coverage)?.let { coverage ->
                        val network = HELPERS.invokeOrNull { coverage.network }
                        if (network != null) {
                            // A Coverage that has a network shows the network name; only a Coverage
                            // without a network shows its type text.
                            add(ResourceDetailItem(context.getString(R.string.insurance), network))
                            // This return leaves only the innermost let lambda, the coverage one.
                            // It skips the type fallback below so that the insurance row is added
                            // once.
                            return@let
                        }

                        HELPERS.invokeOrNull { coverage.type }?.let { coverageType ->
                            HELPERS.codeableConceptText(coverageType)?.let { coverageTypeString ->
                                add(
                                    ResourceDetailItem(
                                        context.getString(R.string.insurance),
                                        coverageTypeString
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

        if (eob.hasPayment()) {
            // The conversion to money runs inside invokeOrNull, so a failure in toCHMoney also
            // drops the payment row instead of throwing.
            HELPERS.invokeOrNull { eob.payment }?.let { payment ->
                HELPERS.invokeOrNull { payment.amount?.toCHMoney() }?.let { paymentMoney ->
                    add(
                        ResourceDetailItem(
                            context.getString(R.string.payment),
                            paymentMoney.format()
                        )
                    )
                }
            }
        }

        if (eob.hasTotalCost()) {
            // As with payment, a total cost that is present but cannot be converted adds no row.
            HELPERS.invokeOrNull { eob.totalCost?.toCHMoney() }?.let { totalCost ->
                add(
                    ResourceDetailItem(
                        context.getString(R.string.total_cost),
                        totalCost.format()
                    )
                )
            }
        }

        if (eob.hasBenefitBalance()) {
            // Each benefit balance whose category has text becomes one row, labelled with that
            // category. Its formattable financial entries are joined by blank lines, after a
            // leading newline so the list starts below the label. For example, entries A and B
            // give "\nA\n\nB". A category with no formattable entries adds no row.
            HELPERS.invokeOrNull { eob.benefitBalance }?.forEach { benefitBalance ->
                HELPERS.invokeOrNull { benefitBalance.category }?.let { HELPERS.codeableConceptText(it) }?.let { type ->
                    var balances = HELPERS.invokeOrNull { benefitBalance.financial }?.mapNotNull {
                        formatBenefitBalance(context, it)
                    } ?: emptyList()
                    if (balances.isNotEmpty())
                        add(ResourceDetailItem(
                            context.getString(R.string.benefit_balance_by_type, type),
                            "\n" + balances.joinToString("\n\n")))
                }
            }
        }

        if (eob.hasBillablePeriod()) {
            HELPERS.invokeOrNull { eob.billablePeriod }?.let { billablePeriod ->
                HELPERS.periodToString(billablePeriod)?.let { billablePeriodString ->
                    add(
                        ResourceDetailItem(
                            context.getString(R.string.billable_period),
                            billablePeriodString
                        )
                    )
                }
            }
        }

        if (eob.hasDiagnosis()) {
            // Diagnoses given as references map to null and are filtered out. Only the first
            // diagnosis with codeable-concept text is shown.
            HELPERS.invokeOrNull { eob.diagnosis }?.map { diagnosis ->
                when {
                    diagnosis.hasDiagnosisCodeableConcept() -> HELPERS.invokeOrNull { diagnosis.diagnosisCodeableConcept }
                        ?.let { HELPERS.codeableConceptText(it) }
                    else -> null
                }
            }?.filterNotNull()?.firstOrNull()?.let { diagnosis ->
                add(
                    ResourceDetailItem(
                        context.getString(R.string.diagnosis),
                        diagnosis
                    )
                )
            }
        }

        if (eob.hasCareTeam()) {
            // Members lacking either a role or a provider are skipped. The first remaining member
            // that yields text supplies the row. That text is the provider's display if it has
            // one, else its identifier formatted by HELPERS. If the identifier lacks a system or a
            // value, the member gives null.
            HELPERS.invokeOrNull { eob.careTeam }?.map { care ->
                when {
                    care.hasRole() && care.hasProvider() -> when {
                        care.provider.hasDisplay() -> care.provider.display
                        !care.provider.identifier.hasSystem() || !care.provider.identifier.hasValue() -> null
                        else -> care.provider.identifier.let {
                            HELPERS.formatIdentifier(
                                context,
                                it.system,
                                it.value
                            )
                        }
                    }
                    else -> null
                }
            }?.filterNotNull()?.firstOrNull()?.let { careTeam ->
                add(
                    ResourceDetailItem(
                        context.getString(R.string.care_team),
                        careTeam
                    )
                )
            }
        }

        if (eob.hasFacility()) {
            // The display takes priority over the identifier. An identifier is used only when it
            // has both a system and a value; otherwise no facility row is added.
            HELPERS.invokeOrNull { eob.facility }?.let { facility ->
                when {
                    facility.hasDisplay() -> facility.display
                    facility.hasIdentifier() && facility.identifier.hasSystem() && facility.identifier.hasValue() -> facility.identifier.let {
                        HELPERS.formatIdentifier(
                            context,
                            it.system,
                            it.value
                        )
                    }
                    else -> null
                }?.let { facilityText ->
                    add(
                        ResourceDetailItem(context.getString(R.string.facility), facilityText)
                    )
                }
            }
        }

        if (eob.hasProcedure()) {
            // Procedures coded as references return null early and are dropped. The first
            // procedure whose codeable concept has text is the one shown.
            HELPERS.invokeOrNull { eob.procedure }?.mapNotNull { procedure ->
                if (!procedure.hasProcedureCodeableConcept()) return@mapNotNull null
                HELPERS.invokeOrNull { procedure.procedureCodeableConcept }?.let {
                    HELPERS.codeableConceptText(it)
                }
            }?.firstOrNull()?.let { procedure ->
                add(
                    ResourceDetailItem(
                        context.getString(R.string.procedure),
                        procedure
                    )
                )
            }
        }

        when {
            // A hospitalization period is shown as text. Without one, a claim whose type code is
            // INSTITUTIONAL still gets a hospitalization row reading "none", while other claim
            // types get no row.
            eob.hasHospitalization() -> HELPERS.invokeOrNull { eob.hospitalization }?.let { hospitalization ->
                HELPERS.periodToString(hospitalization)?.let { hospitalizationString ->
                    add(
                        ResourceDetailItem(
                            context.getString(R.string.hospitalization),
                            hospitalizationString
                        )
                    )
                }
            }
            else -> when(eob.getCHFhirClaimTypeCode()) {
                CHFhirClaimTypeCode.INSTITUTIONAL -> add(
                    ResourceDetailItem(
                        context.getString(R.string.hospitalization),
                        context.getString(R.string.generic_none)
                    )
                )
                else -> { }
            }
        }
    }

    /**
     * The title is the type's text. The generic explanation-of-benefits string is used when the
     * type is missing or has no text.
     */
    override suspend fun getTitle(
        context: Context,
        eob: ExplanationOfBenefit,
        resolver: ReferenceResolver
    ): String =
        HELPERS.invokeOrNull { eob.type }?.let { HELPERS.codeableConceptText(it) }
            ?: context.getString(R.string.explanation_of_benefits)

    /**
     * Returns the status enum's display text, or the unknown-status string when the status is
     * unset or its read fails. getItems uses this value for its status row.
     */
    override suspend fun getSummaryDate(
        context: Context,
        eob: ExplanationOfBenefit,
        resolver: ReferenceResolver
    ): String = HELPERS.invokeOrNull { eob.status }?.display ?: context.getString(R.string.unknown_status)

    /**
     * The second value of the pair is always null. The first is the type's text, or the
     * unknown-EOB string when there is none.
     */
    override suspend fun getSummaryFields(
        context: Context,
        eob: ExplanationOfBenefit,
        resolver: ReferenceResolver
    ): Pair<String, String?> {
        // The same type text as getTitle, but with a different fallback string.
        val display = HELPERS.invokeOrNull { eob.type }?.let {
            HELPERS.codeableConceptText(it)
        } ?: context.getString(R.string.unknown_eob)

        return Pair(display, null)
    }

    /**
     * The summary carries the same title as the detail.
     */
    override suspend fun getSummaryTitle(
        context: Context,
        eob: ExplanationOfBenefit,
        resolver: ReferenceResolver
    ): String = getTitle(context, eob, resolver)

    /**
     * Formats primaryDate with the shared claims formatter. When primaryDate gives null, the
     * result is the explanation-of-benefits string instead of a date.
     */
    suspend fun getDateText(
        context: Context,
        eob: ExplanationOfBenefit,
        resolver: ReferenceResolver
    ): String = eob.primaryDate()?.let {
        getClaimDateFormatter(context).format(it)
    } ?: context.getString(R.string.explanation_of_benefits)
}
