/*
 * Bundles one encrypted record with its data proxies and its hashed code rows.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedFHIRRecordWithProxies(
    val encryptedFHIRRRecord: EncryptedFHIRRRecord,

    val proxies: List<DataProxyForFHIRRecord>,

    val hashedCodes: List<EncryptedFHIRRecordHashedCode>
)
