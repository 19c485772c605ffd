/*
 * Serializable Open mHealth data point that pairs a header with a blood-glucose body and
 * implements OpenMHealthDataPoint.
 */
package org.bralaren.android.phr.data.mhealth.omh

import kotlinx.serialization.Serializable
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthBloodGlucoseSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeaderSchema

@Serializable
data class OpenMHealthBloodGlucoseDataPoint(
    override val header: OpenMHealthHeaderSchema,
    val body: OpenMHealthBloodGlucoseSchema,
) : OpenMHealthDataPoint {
    /**
     * The getter has no backing field, so this is never serialized and always reports
     * BLOOD_GLUCOSE whatever the body holds.
     */
    override val dataType: MHealthDataType
        get() = MHealthDataType.BLOOD_GLUCOSE
}
