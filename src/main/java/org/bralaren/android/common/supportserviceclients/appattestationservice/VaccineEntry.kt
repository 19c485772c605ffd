/*
 * Holds one vaccine record from serialized data, identified by its integer cvx_code.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/**
 * Only cvx_code must be present. Each description and name field that is missing from the input
 * decodes as null.
 */
@Serializable
data class VaccineEntry(
    @SerialName("cvx_code")
    val cvx_code: Int,
    @SerialName("vaccine_group_name")
    val vaccine_group_name: String? = null,
    @SerialName("cvx_short_description")
    val cvx_short_description: String? = null,
    @SerialName("commonhealth_description")
    val commonhealth_description: String? = null,
    @SerialName("manufacturer_name")
    val manufacturer_name: String? = null,
)
