/*
 * Pairs a glucose amount with its unit; amounts are whole numbers only.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.Serializable

@Serializable
data class OpenMHealthBloodGlucoseValue(
    val value: Int,
    val unit: OpenMHealthBloodGlucoseUnit,
)
