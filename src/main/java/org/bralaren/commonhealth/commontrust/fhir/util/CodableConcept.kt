/*
 * Groups a list of Coding values, with value equality from the data class.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.bralaren.commonhealth.commontrust.fhir.service.serialization.Coding

data class CodableConcept(val codes: List<Coding>)
