/*
 * Holds one blood pressure reading decoded from an iHealth JSON object, with each property bound
 * to the JSON key named in its SerialName. The measurement date and time zone feed a date that is
 * computed lazily, and the type property re-encodes the whole object back to JSON on every access.
 * Equality, hashing and the text form all cover every constructor property, so two readings
 * decoded from identical JSON compare equal, while the derived date takes no part in them.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import java.util.Date

/**
 * Model for iHealth blood pressure data point responses in the Individual Response Type sets.
 */

@Serializable
class IHealthIndividualBPDataPoint(

    @SerialName("DataID")
    override val identifier: String,

    @SerialName("BPL")
    private val whoLevel: Int,

    @SerialName("DataSource")
    val dataSource: String,

    @SerialName("HP")
    val systolic: Int,

    @SerialName("HR")
    val heartRate: Int,

    @SerialName("IsArr")
    private val isArrhythmia: Int,

    @SerialName("LP")
    val diastolic: Int,

    @SerialName("LastChangeTime")
    private val lastChangeTime: Int,

    @SerialName("Lat")
    private val latitude: Double,

    @SerialName("Lon")
    private val longitude: Double,

    @SerialName("MDate")
    val measurementDate: Int,

    @SerialName("Note")
    private val note: String,

    @SerialName("TimeZone")
    val timeZone: String

) : BaseMHealthIndividualResource {

    /**
     * Computed on first read by passing the MDate value and the TimeZone string to
     * IHealthResourceMapper.toDate, then cached for the object's lifetime; marked Transient so it
     * is not written into the JSON that type produces.
     */
    @Transient
    override val date: Date by lazy {
        IHealthResourceMapper.toDate(measurementDate, timeZone)
    }

    // JSON encoding of this data point
    override val type: String
        get() = Json.encodeToString(this)

    override fun equals(other: Any?): Boolean {

        if (this === other) { return true }
        if (other !is IHealthIndividualBPDataPoint) { return false }

        if (this.identifier != other.identifier) return false
        if (this.whoLevel != other.whoLevel) return false
        if (this.dataSource != other.dataSource) return false
        if (this.systolic != other.systolic) return false
        if (this.heartRate != other.heartRate) return false
        if (this.isArrhythmia != other.isArrhythmia) return false
        if (this.diastolic != other.diastolic) return false
        if (this.lastChangeTime != other.lastChangeTime) return false
        // Doubles are compared with compareTo rather than ==, so two NaN coordinates count as
        // equal and 0.0 differs from -0.0, which matches how Double.hashCode treats them.
        if (this.latitude.compareTo(other.latitude) != 0) return false
        if (this.longitude.compareTo(other.longitude) != 0) return false
        if (this.measurementDate != other.measurementDate) return false
        if (this.note != other.note) return false
        if (this.timeZone != other.timeZone) return false

        return true

    }

    /**
     * Folds each field into the running value with the multiplier 31, over the same fields equals
     * checks, so equal readings always hash alike; Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + whoLevel
        result = 31 * result + dataSource.hashCode()
        result = 31 * result + systolic
        result = 31 * result + heartRate
        result = 31 * result + isArrhythmia
        result = 31 * result + diastolic
        result = 31 * result + lastChangeTime
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + measurementDate
        result = 31 * result + note.hashCode()
        result = 31 * result + timeZone.hashCode()
        return result
    }

    /**
     * Prints every field, including the private note and coordinates.
     */
    override fun toString(): String {
        return "IHealthIndividualBPDataPoint(identifier=$identifier, whoLevel=$whoLevel, dataSource=$dataSource, systolic=$systolic, heartRate=$heartRate, isArrhythmia=$isArrhythmia, diastolic=$diastolic, lastChangeTime=$lastChangeTime, latitude=$latitude, longitude=$longitude, measurementDate=$measurementDate, note=$note, timeZone=$timeZone)"
    }

}
