/*
 * Holds one blood pressure reading as systolic and diastolic numeric attributes plus the time
 * frame they cover, serialized under snake_case keys.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthNumericAttribute

@Serializable
data class OpenMHealthBloodPressureSchema(
    @SerialName("systolic_blood_pressure")
    val systolicBloodPressure: OpenMHealthNumericAttribute,
    @SerialName("diastolic_blood_pressure")
    val diastolicBloodPressure: OpenMHealthNumericAttribute,
    @SerialName("effective_time_frame")
    val effectiveTimeFrame: OpenMHealthTimeframeSchema
) : OpenMHealthSchema {
    /**
     * These identity fields are transient with fixed defaults, so they stay constant for the class
     * and are left out of the encoded JSON; only the three constructor properties are serialized.
     */
    @Transient
    override val namespace: String = "omh"

    @Transient
    override val name: String = "blood-pressure"

    @Transient
    override val version: String = "3.1"
}
