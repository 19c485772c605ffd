package org.bralaren.android.phr.ui.healthcard.healthlink

/**
 * The kinds of health data that DataTypeCountsCard counts, one row each.
 */
enum class DataType {
    IMMUNIZATION,
    BODY_MEASUREMENT,
    CODED_VALUE,
    LAB_RESULT,
    SOCIAL_HISTORY,
    VITAL_SIGN,
    CLINICAL_NOTE,
    MEDICATION_ORDER_OR_STATEMENT,
    MEDICAL_DEVICE,
    RESOLVED_PROBLEM,
    PROBLEM_OR_HEALTH_CONCERN,
    INSURANCE,
    OTHER
}
