/*
 * Bundles optional code, category and date-range filters, each defaulting to null.
 */
package org.bralaren.commonhealth.commontrust.models

data class FilterParameters(val codeParams: CodeParameters? = null, val categoryParam: CategoryParameters? = null, val dateRangeParameters: DateRangeParameters? = null)
