/*
 * A category filter for a FHIR search: the token search parameter to match and the categories it
 * accepts, any one of which matches.
 */
package org.bralaren.commonhealth.commontrust.models

data class CategoryParameters(val searchParameter: String, val categories: List<String>)
