/*
 * Represents a user-details JSON record as a kotlinx.serialization data class that implements
 * BaseMHealthIndividualResource, with "userid" supplying the identifier.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import java.util.Date
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource

/**
 * None of the nine properties has a default, so decoding fails if any listed key is missing.
 */
@Serializable
data class IHealthIndividualUserDetails(
    @SerialName("HeightUnit") val heightUnit: Double,
    @SerialName("WeightUnit") val weightUnit: Double,
    @SerialName("dateofbirth") val dateOfBirth: Double,
    @SerialName("gender") val gender: String,
    @SerialName("height") val height: Double,
    @SerialName("logo") val logoUrl: String,
    @SerialName("nickname") val nickName: String,
    @SerialName("userid") override val identifier: String,
    @SerialName("weight") val weight: Double
) : BaseMHealthIndividualResource {

    // Not part of the serialized payload; always null for this resource.
    @Transient
    override val date: Date? = null

    /**
     * Returns this object re-encoded as JSON through its generated serializer, which leaves out
     * the transient date.
     */
    override val type: String
        get() {
        return Json.encodeToString(serializer(), this)

    }


}
