/*
 * Carries one FHIR resource's bytes and digest, together with its record identifier, FHIR version
 * and resource type name.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import ca.uhn.fhir.context.FhirVersionEnum

import org.bralaren.android.phr.data.Identifier

data class FHIRResourceData(
    val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
    val fhirVersion: FhirVersionEnum,
    val fhirResourceTypeString: String,
    val data: ByteArray,
    val digest: ByteArray
)
