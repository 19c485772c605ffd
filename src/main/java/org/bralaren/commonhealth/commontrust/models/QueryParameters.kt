/*
 * Mutable query settings: a resource type string, a patient-id flag, and optional code, category
 * and last-updated filters.
 */
package org.bralaren.commonhealth.commontrust.models

import java.util.Date

data class QueryParameters(
    var resourceTypeString: String,
    var includePatientId: Boolean,
    var codeParams: CodeParameters?,
    var categoryParam: CategoryParameters?,
    var lastUpdated: Date?,
)
