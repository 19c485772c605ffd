/*
 * Holds a list of codes that together describe one concept.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class CodableConcept(
    val codes: List<Code>,
)
