/*
 * Holds one blood glucose reading with its meal timing and time frame, serialized under snake_case
 * keys; meal timing is free text, so any string passes.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class OpenMHealthBloodGlucoseSchema(
    @SerialName("blood_glucose")
    val openMHealthBloodGlucoseValue: OpenMHealthBloodGlucoseValue,
    @SerialName("temporal_relationship_to_meal")
    val temporalRelationshipToMeal: String,
    @SerialName("effective_time_frame")
    val effectiveTimeFrame: OpenMHealthTimeframeSchema,
) : OpenMHealthSchema {
    /**
     * Transient with defaults, so namespace, name and version are fixed for the class and never
     * written to or read from JSON.
     */
    @Transient
    override val namespace: String = "omh"

    @Transient
    override val name: String = "blood-glucose"

    @Transient
    override val version: String = "3.1"
}
