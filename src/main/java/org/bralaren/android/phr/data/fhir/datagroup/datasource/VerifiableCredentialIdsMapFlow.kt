/*
 * Presents a flow of string lists as a flow of credential identifier lists by wrapping each
 * downstream collector.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential

class VerifiableCredentialIdsMapFlow(
    private val upstream: Flow<List<String>>
) : Flow<List<Identifier<EncryptedVerifiableCredential>>> {
    override suspend fun collect(
        collector: FlowCollector<List<Identifier<EncryptedVerifiableCredential>>>
    ) {
        // Each collect call starts its own collection of the upstream flow, so the conversion runs
        // lazily and separately for each collector.
        upstream.collect(
            VerifiableCredentialIdsMapCollector(collector, this)
        )
    }
}
