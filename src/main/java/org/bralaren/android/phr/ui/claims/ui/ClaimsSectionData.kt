package org.bralaren.android.phr.ui.claims.ui

/**
 * What the claims sections show: a coverage row (provider and policy id), coverage sections made of
 * titled info rows, and explanation-of-benefit sections whose content is info rows, a cost card,
 * a not-covered notice or a set of cost breakdowns.
 */
data class CoverageWithId(val providerName: String, val policyId: String)

data class CoverageSectionData(val title: String, val subtitle: String?, val items: List<Any>)

data class ResourceSectionItem(val title: String, val value: String, val subtitle: String?)

data class EobSectionData(val title: String, val subtitle: String?, val content: EobSectionContent?)

sealed class EobSectionContent

/** Info rows; a null title or subtitle hides that line of the row. */
data class ResourceInfoContent(val rows: List<ResourceInfoRow>) : EobSectionContent()

data class ResourceInfoRow(val title: String?, val value: String, val subtitle: String?)

/** Cost lines as (label, amount) pairs. */
data class EobCostContent(val costs: List<Pair<String, String>>) : EobSectionContent()

object NotCoveredContent : EobSectionContent()

/** One (HTML caption, cost lines) pair per breakdown. */
data class CostBreakdownContent(val breakdowns: List<Pair<String, List<Pair<String, String>>>>) : EobSectionContent()
