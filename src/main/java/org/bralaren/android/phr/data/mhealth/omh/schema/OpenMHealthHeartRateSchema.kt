/*
 * Defines a heart-rate body whose two fields are serialized under snake_case keys, and supplies
 * the namespace, name and version that createSchemaId joins into a header schema id.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthNumericAttribute

@Serializable
data class OpenMHealthHeartRateSchema(
    @SerialName("heart_rate")
    val heartRate: OpenMHealthNumericAttribute,
    @SerialName("effective_time_frame")
    val effectiveTimeFrame: OpenMHealthTimeframeSchema,
) : OpenMHealthSchema {
    /**
     * Transient keeps these identity values out of the serialized body, so only heart_rate and
     * effective_time_frame are written.
     */
    @Transient
    override val namespace = "omh"

    @Transient
    private val schemaName = "heart-rate"

    override val name: String
        get() = schemaName

    @Transient
    private val schemaVersion = "2.0"

    override val version: String
        get() = schemaVersion
}
