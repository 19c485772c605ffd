/*
 * Lists the meal-timing values a measurement can report, each paired with its spelled-out Open
 * mHealth text.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TemporalRelationshipToMeal (val openMHealthName: String) {
    @SerialName("fasting") FASTING("fasting"),
    @SerialName("not fasting") NOT_FASTING("not fasting"),
    @SerialName("before meal") BEFORE_MEAL("before meal"),
    @SerialName("after meal") AFTER_MEAL("after meal"),
    @SerialName("before breakfast") BEFORE_BREAKFAST("before breakfast"),
    @SerialName("after breakfast") AFTER_BREAKFAST("after breakfast"),
    @SerialName("before lunch") BEFORE_LUNCH("before lunch"),
    @SerialName("after lunch") AFTER_LUNCH("after lunch"),
    @SerialName("before dinner") BEFORE_DINNER("before dinner"),
    @SerialName("after dinner") AFTER_DINNER("after dinner"),
    @SerialName("2 hours postprandial") TWO_HOURS_POSTPRANDIAL("2 hours postprandial"),
    @SerialName("with meal") WITH_MEAL("with meal"),
    @SerialName("with food") WITH_FOOD("with food"),
    @SerialName("unknown") UNKNOWN("unknown");

    /**
     * BEFORE_MEAL prints and serializes as "before meal".
     */
    override fun toString() = openMHealthName

}
