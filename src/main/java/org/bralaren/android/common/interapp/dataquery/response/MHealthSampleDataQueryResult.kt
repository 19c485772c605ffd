/*
 * Holds one mobile-health sample returned by a data query, with value semantics: equality, hash
 * and string form are all built from the same five private fields.
 */
package org.bralaren.android.common.interapp.dataquery.response

import java.util.UUID
import org.bralaren.android.common.interapp.scope.DataType

class MHealthSampleDataQueryResult protected constructor(): SampleDataQueryResult() {
    //what kinds of key value pairs do we need here
    //do we just fake the FHIRQuery and VerifiableRecordQueryResult objects to
    //match our own internal data store?
    private lateinit var resourceType: DataType.OMHealthResource
    private lateinit var json: String
    private lateinit var chId: UUID
    private lateinit var convertedOpenMHealthJson: String
    private var createDateRaw: Long = 0

    /**
     * All lateinit fields must already be assigned, because reading an unassigned one throws
     * UninitializedPropertyAccessException.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MHealthSampleDataQueryResult) return false
        if (resourceType != other.resourceType) return false
        if (json != other.json) return false
        if (chId != other.chId) return false
        if (convertedOpenMHealthJson != other.convertedOpenMHealthJson) return false
        return createDateRaw == other.createDateRaw
    }

    override fun hashCode(): Int {
        // Uses a 31-multiplier fold in the same field order as equals, so equal instances hash
        // alike. For example, if every component hash is 1, the result is
        // (((1*31+1)*31+1)*31+1)*31+1 = 954305.
        return (((resourceType.hashCode() * 31 + json.hashCode()) * 31 + chId.hashCode()) * 31 +
            convertedOpenMHealthJson.hashCode()) * 31 + createDateRaw.hashCode()
    }

    override fun toString(): String {
        return "MHealthSampleDataQueryResult(resourceType=$resourceType, json=$json, chId=$chId, " +
            "convertedOpenMHealthJson=$convertedOpenMHealthJson, createDateRaw=$createDateRaw)"
    }
}
