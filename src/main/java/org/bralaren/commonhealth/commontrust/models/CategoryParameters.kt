/*
 * A category filter for a FHIR search: the token search parameter to match and the category code
 * it must carry.
 */
package org.bralaren.commonhealth.commontrust.models

data class CategoryParameters(val searchParameter: String, val category: String)
