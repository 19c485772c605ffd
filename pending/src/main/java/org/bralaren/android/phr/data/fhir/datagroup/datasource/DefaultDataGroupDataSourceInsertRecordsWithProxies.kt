/*
 * Runs the insertion of data groups, their encrypted credentials and the proxy rows as one call
 * through a TransactionRunner, from a suspend function.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import kotlinx.coroutines.coroutineScope
import org.bralaren.android.phr.data.TransactionRunner
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup

/**
 * Insert the given list to the database with the given proxies.
 */
internal suspend fun insertRecordsWithProxies(
    transactionRunner: TransactionRunner,
    records: List<Pair<WriteDataGroup, List<EncryptedVerifiableCredential>>>,
    proxies: List<Pair<WriteDataGroup, List<DataProxyForEncryptedVerifiableCredential>>>,
    salts: List<String>,
    unreadableCredentials: (List<String>) -> Unit,
) {
    // coroutineScope suspends the caller until the block and any coroutines it starts have
    // finished; insertRecordsWithProxiesBlock gets all four arguments unchanged.
    coroutineScope {
        transactionRunner.run {
            insertRecordsWithProxiesBlock(records, proxies, salts, unreadableCredentials)
        }
    }
}
