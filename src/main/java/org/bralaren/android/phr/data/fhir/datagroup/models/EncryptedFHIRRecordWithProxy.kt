/*
 * Pairs one encrypted FHIR record with the single proxy that goes with it.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedFHIRRecordWithProxy(
    val encryptedFHIRRRecord: EncryptedFHIRRRecord,
    val proxy: DataProxyForFHIRRecord
)
