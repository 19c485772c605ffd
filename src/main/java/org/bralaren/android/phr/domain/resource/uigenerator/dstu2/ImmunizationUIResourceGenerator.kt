/*
 * Turns a DSTU2 FHIR Immunization into localized strings for display: a list of labeled detail
 * rows, a title, a status text and a type label. The detail list always starts with a status row,
 * then adds date, dose, site, route and performer rows only when the resource has them and their
 * text comes out non-null, and ends with rows built from the vaccine code. The title is the first
 * value of the summary pair, so it falls back to the "unknown immunization" string whenever the
 * summary does.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2

import android.content.Context
import org.hl7.fhir.dstu2.model.Immunization
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem
import org.bralaren.android.phr.util.toLocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class ImmunizationUIResourceGenerator : DSTU2UIResourceGenerator<Immunization>() {

    override fun isSupported(resource: IBaseResource): Boolean = resource is Immunization

    override suspend fun getResourceDetailEntries(
        context: Context,
        resource: Immunization,
        resolver: ReferenceResolver
    ): List<ResourceDetailItem> = buildList {

        // A localized MEDIUM style follows the device locale, so the same date reads differently
        // per language; it is created once per call and reused for the administered date.
        val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

        // The status row is added unconditionally, so it is always the first entry even when no
        // other field is present.
        this.add(
            ResourceDetailItem(
                context.getString(R.string.status),
                getStatus(context, resource, resolver)
            )
        )

        if (resource.hasDate()) {
            this.add(
                ResourceDetailItem(
                    context.getString(R.string.date_administered),
                    dateFormatter.format(resource.date.toLocalDate())
                )
            )
        }

        if (resource.hasDoseQuantity()) {
            // Having a dose quantity is not enough: when the formatter returns null the dosage row
            // is dropped.
            formatQuantityWithUnit(resource.doseQuantity)
                ?.let {
                    this.add(
                        ResourceDetailItem(
                            context.getString(R.string.dosage),
                            it
                        )
                    )
                }
        }

        if (resource.hasSite()) {
            // Site and route follow the same rule, adding a row only when the concept yields text.
            getCodeableConceptText(resource.site)
                ?.let {
                    this.add(
                        ResourceDetailItem(
                            context.getString(R.string.body_site),
                            it
                        )
                    )
                }
        }

        if (resource.hasRoute()) {
            getCodeableConceptText(resource.route)
                ?.let {
                    this.add(
                        ResourceDetailItem(
                            context.getString(R.string.route),
                            it
                        )
                    )
                }
        }

        if (resource.hasPerformer()) {
            // Inside buildList, plain this is the list being built, so the generator is named
            // explicitly to reach its own method.
            this@ImmunizationUIResourceGenerator.getReferenceDisplay(resource.performer)
                ?.let {
                    this.add(
                        ResourceDetailItem(
                            context.getString(R.string.performer),
                            it
                        )
                    )
                }
        }

        if (resource.hasVaccineCode()) {
            // Vaccine code rows go last and may add several entries at once.
            this.addAll(toDetailItems(context, resource.vaccineCode))
        }
    }

    override suspend fun getResourceDetailTitle(
        context: Context,
        resource: Immunization,
        resolver: ReferenceResolver
    ): String = this.getResourceSummaryValues(context, resource, resolver).first

    override suspend fun getStatus(
        context: Context,
        resource: Immunization,
        resolver: ReferenceResolver
    ): String? {
        // Any result other than true, including null from invokeOrNull, falls through to the
        // reported check.
        val wasNotGiven = invokeOrNull { resource.wasNotGiven }
        if (wasNotGiven == true) {
            return context.getString(R.string.was_not_given)
        }

        // Reported true gives "reported"; false or null gives "administered".
        return context.getString(
            if (invokeOrNull { resource.reported } == true) {
                R.string.reported
            } else {
                R.string.administered
            }
        )
    }

    override suspend fun getResourceSummaryValues(
        context: Context,
        resource: Immunization,
        resolver: ReferenceResolver
    ): Pair<String, String?> {
        val defaultPair = Pair(context.getString(R.string.unknown_immunization), null)

        // A missing or empty vaccine code returns the default without asking for concept text.
        if (!resource.hasVaccineCode() || resource.vaccineCode.isEmpty) {
            return defaultPair
        }

        // The second value of the pair is null on every path.
        return getCodeableConceptText(resource.vaccineCode)?.let { Pair(it, null) } ?: defaultPair
    }

    override suspend fun getResourceType(context: Context, resource: Immunization, resolver: ReferenceResolver): String {
        return context.getString(R.string.immunization)
    }
}
