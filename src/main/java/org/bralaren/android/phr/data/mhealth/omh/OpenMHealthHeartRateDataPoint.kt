/*
 * Pairs an OpenMHealth header with a heart rate body as a serializable data point whose data type
 * is always HEART_RATE.
 */
package org.bralaren.android.phr.data.mhealth.omh

import kotlinx.serialization.Serializable
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeaderSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeartRateSchema

/**
 * Being a data class, its equality and copy use only header and body.
 */
@Serializable
data class OpenMHealthHeartRateDataPoint(
    override val header: OpenMHealthHeaderSchema,
    val body: OpenMHealthHeartRateSchema
): OpenMHealthDataPoint{
    // Computed, so it is not part of the serialized form
    override val dataType : MHealthDataType
        get() = MHealthDataType.HEART_RATE
}
