/*
 * Lists the meal-timing values a measurement can report, each paired with its spelled-out Open
 * mHealth text.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.Serializable

@Serializable
enum class TemporalRelationshipToMeal (val openMHealthName: String) {
    FASTING("fasting"),
    NOT_FASTING("not fasting"),
    BEFORE_MEAL("before meal"),
    AFTER_MEAL("after meal"),
    BEFORE_BREAKFAST("before breakfast"),
    AFTER_BREAKFAST("after breakfast"),
    BEFORE_LUNCH("before lunch"),
    AFTER_LUNCH("after lunch"),
    BEFORE_DINNER("before dinner"),
    AFTER_DINNER("after dinner"),
    TWO_HOURS_POSTPRANDIAL("2 hours postprandial"),
    WITH_MEAL("with meal"),
    WITH_FOOD("with food"),
    UNKNOWN("unknown");

    /**
     * BEFORE_MEAL prints as "before meal", but the generated serializer still writes the constant
     * name, such as "BEFORE_MEAL".
     */
    override fun toString() = openMHealthName

}
