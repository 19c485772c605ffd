/*
 * Serializable Open mHealth data point that pairs a header with a blood-pressure body and
 * implements OpenMHealthDataPoint.
 */
package org.bralaren.android.phr.data.mhealth.omh

import kotlinx.serialization.Serializable
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthBloodPressureSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeaderSchema

@Serializable
data class OpenMHealthBloodPressureDataPoint(
    override val header: OpenMHealthHeaderSchema,
    val body: OpenMHealthBloodPressureSchema,
) : OpenMHealthDataPoint {
    /**
     * The getter has no backing field, so this is never serialized and always reports
     * BLOOD_PRESSURE whatever the body holds.
     */
    override val dataType: MHealthDataType
        get() = MHealthDataType.BLOOD_PRESSURE
}
