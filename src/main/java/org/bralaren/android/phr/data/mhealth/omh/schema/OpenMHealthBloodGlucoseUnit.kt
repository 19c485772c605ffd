/*
 * Glucose units, serialized by constant name; unit holds a separate text form.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.Serializable

@Serializable
enum class OpenMHealthBloodGlucoseUnit(val unit: String) {
    MGDL("mg/dL"),
    MMOLL("mmol/L")
}
