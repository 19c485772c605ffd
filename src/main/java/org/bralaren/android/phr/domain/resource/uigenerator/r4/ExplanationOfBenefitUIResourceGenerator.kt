/*
 * Turns a FHIR R4 ExplanationOfBenefit into labelled rows and summary strings for display.
 * getItems builds the detail list in a fixed order: type, subtype, status, insurance, payment,
 * totals, benefit balances, billable period, diagnosis, care team, facility and procedure. It adds
 * a row only when the source field yields text. Coverage references are resolved through the
 * ReferenceResolver, and formatBenefitBalance renders each financial entry of a benefit balance.
 * Title and summary fall back to string resources, and getDateText formats the primary date with a
 * formatter cached in the companion object and shared by all instances.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.r4

import android.content.Context

import java.text.SimpleDateFormat
import java.util.Locale

import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.Coverage
import org.hl7.fhir.r4.model.ExplanationOfBenefit
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.util.primaryDate
import org.bralaren.android.phr.data.fhir.util.toCHMoney
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem

class ExplanationOfBenefitUIResourceGenerator : R4UIResourceGenerator<ExplanationOfBenefit>() {
	companion object {
		/**
		 * Shared by every instance; it keeps the pattern read from the first Context passed in and
		 * the default locale at that moment, so later calls reuse both.
		 */
		private var claimDateFormat: SimpleDateFormat? = null

		// Lazily creates the claim date formatter once and caches it
		private fun getClaimDateFormatter(context: Context): SimpleDateFormat =
			claimDateFormat ?: SimpleDateFormat(context.getString(R.string.claims_date_format), Locale.getDefault()).also { claimDateFormat = it }
	}

	/**
	 * Builds "name with amount" text for one financial entry. Only the first present value is
	 * used, checked in the order allowed money, allowed count, used money, used count; an entry
	 * with both allowed and used money shows only the allowed amount.
	 */
	private fun formatBenefitBalance(context: Context, balance: ExplanationOfBenefit.BenefitComponent): String? {
		val balanceName = HELPERS.invokeOrNull { balance.type }?.let { HELPERS.codeableConceptText(it) }
		val balanceValue = when {
			balance.hasAllowedMoney() -> HELPERS.invokeOrNull { balance.allowedMoney }?.toCHMoney()?.format()
			balance.hasAllowedUnsignedIntType() -> HELPERS.invokeOrNull { balance.allowedUnsignedIntType }?.valueAsString
			balance.hasUsedMoney() -> HELPERS.invokeOrNull { balance.usedMoney }?.toCHMoney()?.format()
			balance.hasUsedUnsignedIntType() -> HELPERS.invokeOrNull { balance.usedUnsignedIntType }?.valueAsString
			else -> null
		}
		// A null result lets the mapNotNull in getItems drop this entry.
		if(balanceName == null || balanceValue == null) return null

		return context.getString(R.string.benefit_balance_name_with_amount, balanceName, balanceValue)
	}

	override fun isSupported(resource: IBaseResource): Boolean = (resource is ExplanationOfBenefit)

	override suspend fun getItems(
		context: Context,
		resource: ExplanationOfBenefit,
		resolver: ReferenceResolver
	): List<ResourceDetailItem> {
		// Rows show in the order they are added below, so moving a block moves its row on screen.
		val items = mutableListOf<ResourceDetailItem>()
		HELPERS.invokeOrNull { resource.type }?.let { HELPERS.codeableConceptText(it) }?.let{ items.add(ResourceDetailItem(context.getString(R.string.type), it)) }
		HELPERS.invokeOrNull { resource.subType }?.let { HELPERS.codeableConceptText(it) }?.let{ items.add(ResourceDetailItem(context.getString(R.string.subtype), it)) }
		// The status row is always added; getSummaryDate supplies the status display or the
		// unknown-status text.
		items.add(
			ResourceDetailItem(
				context.getString(R.string.status),
				getSummaryDate(context, resource, resolver)
			)
		)
		if(resource.hasInsurance()) {
			HELPERS.invokeOrNull { resource.insurance }?.forEach {
				val coverageResource = resolver.resolveReference(it.coverage, FHIRRecordType.Coverage)
				// This lambda parameter shadows the outer resource, so inside the block resource
				// is the resolved object, not the ExplanationOfBenefit.
				coverageResource?.let { resource ->
					if(resource !is Coverage) return@let
					// A Coverage that has a network shows the network name, one without shows its
					// type text; a coverage that does not resolve to a Coverage is skipped. Each
					// insurance entry can add its own row, so several insurance rows may appear.
					val network = HELPERS.invokeOrNull { resource.network }
					if(network != null) {
						items.add(ResourceDetailItem(context.getString(R.string.insurance), network))
						return@let
					}
					val type = HELPERS.invokeOrNull { resource.type } ?: return@let
					val display = HELPERS.codeableConceptText(type) ?: return@let
					items.add(
						ResourceDetailItem(
							context.getString(R.string.insurance),
							display
						)
					)
				}
			}
		}
		if(resource.hasPayment()) {
			HELPERS.invokeOrNull { resource.payment }?.let {
				// If the amount is missing or cannot be converted, no payment row is added.
				HELPERS.invokeOrNull { it.amount?.toCHMoney() }?.let { money ->
					items.add(
						ResourceDetailItem(
							context.getString(R.string.payment),
							money.format()
						)
					)
				}
			}
		}
		if(resource.hasTotal()) {
			// Each total with both a category text and a convertible amount becomes one line.
			// Lines are joined with blank lines and prefixed with a newline so the list starts
			// below the label. If no line survives, no total row appears.
			HELPERS.invokeOrNull { resource.total }?.let { totals ->
				totals.mapNotNull {
					if(!it.hasAmount() || !it.hasCategory()) return@mapNotNull null
					val category = HELPERS.codeableConceptText(it.category) ?: return@mapNotNull null
					val amount = it.amount.toCHMoney()?.format() ?: return@mapNotNull null
					context.getString(R.string.total_cost_item, category, amount)
				}.takeIf { it.isNotEmpty() }?.joinToString("\n\n")?.let {
					items.add(ResourceDetailItem(context.getString(R.string.total_cost), "\n" + it))
				}
			}
		}
		if(resource.hasBenefitBalance()) {
			// Adds one row per benefit balance, labelled with its category text. A balance is
			// dropped when it has no category text or none of its financial entries formats, and
			// nothing is added when every balance is dropped.
			HELPERS.invokeOrNull { resource.benefitBalance }?.mapNotNull { balance ->
				val balanceName = HELPERS.invokeOrNull { balance.category }?.let { HELPERS.codeableConceptText(it) } ?: return@mapNotNull null
				val totals = HELPERS.invokeOrNull { balance.financial }?.mapNotNull { formatBenefitBalance(context, it) }?.takeIf { it.isNotEmpty() }?.joinToString("\n\n") ?: return@mapNotNull null
				ResourceDetailItem(
					context.getString(R.string.benefit_balance_by_type, balanceName) ,
					"\n" + totals
				)
			}?.takeIf { it.isNotEmpty() }?.let { items.addAll(it) }
		}
		if(resource.hasBillablePeriod()) {
			HELPERS.invokeOrNull { resource.billablePeriod }?.let { HELPERS.periodToString(it) }?.let {
				items.add(
					ResourceDetailItem(
						context.getString(R.string.billable_period),
						it
					)
				)
			}
		}
		if(resource.hasDiagnosis()) {
			HELPERS.invokeOrNull { resource.diagnosis }?.let { diagnoses ->
				diagnoses.mapNotNull {
					// Only the first diagnosis given as a codeable concept with text is shown;
					// diagnoses given in another form are skipped.
					if(!it.hasDiagnosisCodeableConcept()) return@mapNotNull null
					(HELPERS.invokeOrNull { it.diagnosisCodeableConcept })?.let { HELPERS.codeableConceptText(it) }
				}.firstOrNull()?.let {
					items.add(
						ResourceDetailItem(
							context.getString(R.string.diagnosis),
							it
						)
					)
				}
			}
		}
		if(resource.hasCareTeam()) {
			HELPERS.invokeOrNull { resource.careTeam }?.let { care ->
				care.mapNotNull {
					// Shows the first care team member that has both a role and a provider. The
					// provider's display wins; otherwise its identifier is used, and only when it
					// has both system and value.
					if(!it.hasRole() || !it.hasProvider()) return@mapNotNull null
					if(it.provider.hasDisplay()) return@mapNotNull it.provider.display

					if(!it.provider.hasIdentifier() || !it.provider.identifier.hasSystem() || !it.provider.identifier.hasValue()) return@mapNotNull null
					HELPERS.formatIdentifier(context, it.provider.identifier.system, it.provider.identifier.value)
				}.firstOrNull()?.let {
					items.add(
						ResourceDetailItem(
							context.getString(R.string.care_team),
							it
						)
					)
				}
			}
		}
		if(resource.hasFacility()) {
			HELPERS.invokeOrNull { resource.facility }?.let {
				// Same precedence as the care team: the display text first, then an identifier
				// with both system and value; with neither, no facility row is added.
				val display = when {
					it.hasDisplay() -> it.display
					it.hasIdentifier() -> {
						if (!it.identifier.hasSystem() || !it.identifier.hasValue()) null else {
							HELPERS.formatIdentifier(context, it.identifier.system, it.identifier.value)
						}
					}
					else -> null
				} ?: return@let
				items.add(ResourceDetailItem(
					context.getString(R.string.facility),
					display
				))
			}
		}
		if(resource.hasProcedure()) {
			HELPERS.invokeOrNull { resource.procedure }?.let { procedures ->
				procedures.mapNotNull {
					// As with diagnosis, only the first procedure given as a codeable concept with
					// text is shown.
					if(!it.hasProcedureCodeableConcept()) return@mapNotNull null
					HELPERS.invokeOrNull { it.procedureCodeableConcept }?.let { HELPERS.codeableConceptText(it) }
				}.firstOrNull()?.let {
					items.add(
						ResourceDetailItem(
							context.getString(R.string.procedure),
							it
						)
					)
				}
			}
		}
		return items
	}

	/**
	 * Uses the type text as the title, or the generic explanation-of-benefits string when the type
	 * is missing or has no text.
	 */
	override suspend fun getTitle(
		context: Context,
		resource: ExplanationOfBenefit,
		resolver: ReferenceResolver
	): String =
		HELPERS.invokeOrNull { resource.type }?.let { HELPERS.codeableConceptText(it) } ?: context.getString(
			R.string.explanation_of_benefits
		)

	/**
	 * Returns the status display text. When the status cannot be read it returns the
	 * unknown-status string, which getItems also shows as the status row.
	 */
	override suspend fun getSummaryDate(
		context: Context,
		resource: ExplanationOfBenefit,
		resolver: ReferenceResolver
	): String {
		var text = context.getString(R.string.unknown_status)
		HELPERS.invokeOrNull { resource.status }?.let { text = it.display }
		return text
	}

	/**
	 * The first value is the type text, or the unknown string when there is none; the second value
	 * is always null.
	 */
	override suspend fun getSummaryFields(
		context: Context,
		resource: ExplanationOfBenefit,
		resolver: ReferenceResolver
	): Pair<String, String?> = (HELPERS.invokeOrNull { resource.type }?.let { HELPERS.codeableConceptText(it) } ?: context.getString(
		R.string.unknown_eob)) to null

	/**
	 * The summary carries the same title as the detail.
	 */
	override suspend fun getSummaryTitle(
		context: Context,
		resource: ExplanationOfBenefit,
		resolver: ReferenceResolver
	): String = getTitle(context, resource, resolver)

	/**
	 * Formats the resource's primary date with the shared formatter. When there is no date, it
	 * returns the generic explanation-of-benefits string instead of an empty value.
	 */
	suspend fun getDateText(
		context: Context,
		resource: ExplanationOfBenefit,
		resolver: ReferenceResolver
	): String =
		resource.primaryDate()?.let {
			// The formatter is built on the first call and then reused, so its pattern and locale
			// are the ones in effect at that time.
			getClaimDateFormatter(context).format(it)
		} ?: context.getString(R.string.explanation_of_benefits)
}
