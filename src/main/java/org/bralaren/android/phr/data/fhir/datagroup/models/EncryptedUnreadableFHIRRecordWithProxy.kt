/*
 * Pairs one unreadable encrypted record with a single proxy for it.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedUnreadableFHIRRecordWithProxy(
	val encryptedUnreadableFHIRRRecord: EncryptedUnreadableFHIRRecord,
	val proxy: DataProxyForUnreadableFHIRRecord
)
