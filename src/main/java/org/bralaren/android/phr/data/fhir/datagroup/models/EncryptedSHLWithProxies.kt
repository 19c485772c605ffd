/*
 * Pairs one encrypted SHL with all the proxy rows that reference it.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

data class EncryptedSHLWithProxies(
    val encryptedSHL: EncryptedSHL,
    val proxies: List<DataProxyForEncryptedSHL>
)
