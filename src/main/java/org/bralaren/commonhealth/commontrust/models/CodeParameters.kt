/*
 * A code filter for a FHIR search: the token search parameter to match, the code system, and the
 * codes it accepts, any one of which matches.
 */
package org.bralaren.commonhealth.commontrust.models

data class CodeParameters(val searchParameter: String, val system: String, val codes: List<String>)
