/*
 * Groups a list of Coding values, with value equality from the data class.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

data class CodableConcept(val codes: List<Coding>)
