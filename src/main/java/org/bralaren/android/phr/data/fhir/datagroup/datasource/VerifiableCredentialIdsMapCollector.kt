/*
 * Adapts a downstream collector of credential identifiers so that it can receive lists of strings.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential

class VerifiableCredentialIdsMapCollector(
    private val collector: FlowCollector<List<Identifier<EncryptedVerifiableCredential>>>,
    outer: VerifiableCredentialIdsMapFlow
) : FlowCollector<List<String>> {
    /**
     * Each incoming list is converted element by element with Identifier.parse, keeping its order,
     * and sent downstream as one list.
     */
    override suspend fun emit(value: List<String>) {
        collector.emit(value.map {
            Identifier.parse(it)
        })
    }
}
