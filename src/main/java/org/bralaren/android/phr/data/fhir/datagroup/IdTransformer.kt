package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId

/**
 * A transformer object to transform a set of [RecordIdWithReadDataGroupId] into a map of [Identifier<EncryptedFHIRRRecord>]
 * to the identifiers of the [ReadDataGroup]s it belongs to.
 */
internal object IdTransformer: (Set<RecordIdWithReadDataGroupId>)-> Map<Identifier<EncryptedFHIRRRecord>, Set<Identifier<ReadDataGroup>>> {
    /**
     * Example: {(r1, g1), (r1, g2), (r2, g1)} gives {r1: {g1, g2}, r2: {g1}}. A record becomes a
     * key only if it has at least one pair, so no value set is ever empty. Empty input gives an
     * empty map.
     */
    override fun invoke(input: Set<RecordIdWithReadDataGroupId>): Map<Identifier<EncryptedFHIRRRecord>, Set<Identifier<ReadDataGroup>>> {

        /**
         * Step 1:  Map each [RecordIdWithReadDataGroupId] entry to a pair of [Identifier<EncryptedFHIRRRecord>] and [Identifier<ReadDataGroup>].
         * Step 2:  Group pairs by the first entry (the [Identifier<EncryptedFHIRRRecord>]).
         * Step 3:  Map each [Identifier<EncryptedFHIRRRecord>] to the second element of all of the pairs which it belongs to.
         * Use a set for this to avoid duplicates.
         */
        return input.map { join ->
            Pair(join.recordId, join.readDataGroupId)
        }.groupBy (
            keySelector = { it.first },
            valueTransform = { it.second }
        ).mapValues { it.value.toSet() }

    }
}
