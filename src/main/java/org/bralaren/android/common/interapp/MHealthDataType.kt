/*
 * Lists mHealth data types, each tagged with an integer stableValue that fromStableValue maps back
 * to its constant, and exposes a string and a drawable resource id for display. PATIENT_DETAILS
 * has neither resource, so both getters throw IllegalArgumentException for it; callers must filter
 * it out before reading them.
 */
package org.bralaren.android.common.interapp

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.serialization.Serializable
import org.bralaren.android.common.R
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope

/**
 * Available data types for mHealth types: for example [Heart Rate, Blood Pressure, etc.]
 */
@Serializable
enum class MHealthDataType(val stableValue: Int) {
  /**
   * stableValue is independent of declaration order; keep each one unique, because fromStableValue
   * returns the first matching branch and a duplicate would make a later constant unreachable.
   */
  PATIENT_DETAILS(0),

  HEART_RATE(1),
  BLOOD_PRESSURE(2),
  BLOOD_GLUCOSE(3),

  ;
  @get:StringRes
  val stringResId: Int
    get() = when (this) {
      HEART_RATE -> R.string.heart_rate
      BLOOD_PRESSURE -> R.string.blood_pressure
      BLOOD_GLUCOSE -> R.string.blood_glucose
      PATIENT_DETAILS -> throw IllegalArgumentException("No icon for patient details")
    }

  @get:DrawableRes
  val drawableResId: Int
    get() = when (this) {
      HEART_RATE -> R.drawable.ic_heart_rate
      BLOOD_PRESSURE -> R.drawable.ic_blood_pressure
      BLOOD_GLUCOSE -> R.drawable.ic_blood_glucose
      PATIENT_DETAILS -> throw IllegalArgumentException("No icon for patient details")
    }

  /**
   * Whether a read data group with these allowed scopes holds readings of this type: a group
   * without scopes (the user's own) holds every type, any other only the types its read scopes name.
   */
  fun isAllowedBy(scopes: Set<Scope>?) = scopes == null || scopes.any {
    it.access == Scope.Access.READ && it.dataType == when (this) {
      HEART_RATE -> DataType.OMHealthResource.HeartRate
      BLOOD_PRESSURE -> DataType.OMHealthResource.BloodPressure
      BLOOD_GLUCOSE -> DataType.OMHealthResource.BloodGlucose
      PATIENT_DETAILS -> null
    }
  }

  companion object {
    /**
     * Unknown values return null rather than throwing. For example, 3 gives BLOOD_GLUCOSE and 7
     * gives null.
     */
    fun fromStableValue(stableValue: Int) = when (stableValue) {
      HEART_RATE.stableValue -> HEART_RATE
      BLOOD_PRESSURE.stableValue -> BLOOD_PRESSURE
      PATIENT_DETAILS.stableValue -> PATIENT_DETAILS
      BLOOD_GLUCOSE.stableValue -> BLOOD_GLUCOSE
      else -> null
    }
  }
}
