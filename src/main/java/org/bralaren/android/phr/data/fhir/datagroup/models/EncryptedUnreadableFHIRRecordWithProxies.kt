/*
 * Groups one unreadable encrypted record with every proxy attached to it.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedUnreadableFHIRRecordWithProxies(
	val encryptedUnreadableFHIRRRecord: EncryptedUnreadableFHIRRecord,
	val proxies: List<DataProxyForUnreadableFHIRRecord>
)
