/*
 * Describes one blood pressure reading decoded from JSON, with the reading time read from the
 * dateTime key through OmronUTCDateTimeSerializer. The numeric id becomes the resource identifier
 * by default, and the type property re-encodes the whole record as JSON text with the same
 * generated serializer. Equality and hashing use every constructor field except identifier.
 */
package org.bralaren.android.phr.data.mhealth.shims.omron

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import java.util.Date

/**
 * A serialization class for Blood Pressure data gotten from the Omron API
 * @property bloodPressureUnits String: the unit of measurement
 */
@Serializable
class OmronBloodPressureIndividualAPIResponse(
                                                          private val id: Long,
                                                          @SerialName("dateTime")
                                                          @Serializable(with = OmronUTCDateTimeSerializer::class)
                                                          override val date: Date,
                                                          val diastolic: Int,
                                                          val systolic: Int,
                                                          private val bloodPressureUnits: String,
                                                          val pulse: Int,
                                                          val pulseUnits: String,
                                                          val deviceType: String,
                                                          override val identifier: String = id.toString()
) : BaseMHealthIndividualResource {

    companion object {
        /**
         * The shared default Json instance, so encoding uses default settings and leaves out
         * properties still equal to their defaults, such as an identifier equal to the id text.
         */
        @OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
        private val jsonFormatter: Json by lazy { Json }
    }

    // JSON encoding of this record
    override val type: String
        get() {
            // Builds a new string on every access; type has no backing field, so it is not part of
            // the encoded output and encoding never calls this getter again.
            return jsonFormatter
                .encodeToString(serializer(), this)
        }

    /**
     * identifier is not compared, so records with the same id and readings but different
     * identifier values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this===other) return true
        if (other !is OmronBloodPressureIndividualAPIResponse) return false
        if (this.id != other.id) return false
        if (this.date != other.date) return false
        if (this.diastolic != other.diastolic) return false
        if (this.systolic != other.systolic) return false
        if (this.bloodPressureUnits != other.bloodPressureUnits) return false
        if (this.pulse != other.pulse) return false
        if (this.pulseUnits != other.pulseUnits) return false
        if (this.deviceType != other.deviceType) return false
        return true
    }

    /**
     * Mixes the same eight fields as equals, multiplying by 31 before each; Int fields are added
     * directly and overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result: Int = id.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + diastolic
        result = 31 * result + systolic
        result = 31 * result + bloodPressureUnits.hashCode()
        result = 31 * result + pulse
        result = 31 * result + pulseUnits.hashCode()
        result = 31 * result + deviceType.hashCode()
        return result
    }

    override fun toString(): String {
        return "OmronBloodPressureIndividualAPIResponse(id=$id, date=$date, diastolic=$diastolic, systolic=$systolic, bloodPressureUnits=$bloodPressureUnits, pulse=$pulse, pulseUnits=$pulseUnits, deviceType=$deviceType)"
    }

}
