/*
 * Holds one blood glucose reading decoded from an iHealth JSON object, with each property bound to
 * the key named in its SerialName. The measurement date and time zone supply a date that is
 * computed once on first use, and the type property re-encodes the object to JSON each time it is
 * read. Equality, hashing and the text form span all eleven constructor properties and leave the
 * derived date out.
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
 * Model for iHealth blood glucose data point responses in the Individual Response Type sets.
 */

@Serializable
class IHealthIndividualBgDataPoint(

    @SerialName("BG")
    val bloodGlucose: Int,

    @SerialName("DataID")
    override val identifier: String,

    @SerialName("DinnerSituation")
    val dinnerSituation: String,

    @SerialName("DrugSituation")
    private val drugSituation: String,

    @SerialName("Lat")
    private val latitude: Double,

    @SerialName("Lon")
    private val longitude: Double,

    @SerialName("MDate")
    val measurementDate: Int,

    @SerialName("Note")
    private val note: String,

    @SerialName("LastChangeTime")
    private val lastChangeTime: Int,

    @SerialName("DataSource")
    val dataSource: String,

    @SerialName("TimeZone")
    val timeZone: String

) : BaseMHealthIndividualResource {

    /**
     * Built lazily from MDate and TimeZone through IHealthResourceMapper.toDate and kept after the
     * first read; Transient keeps it out of the JSON that type produces.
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
        if (other !is IHealthIndividualBgDataPoint) { return false }

        if (this.bloodGlucose != other.bloodGlucose) return false
        if (this.identifier != other.identifier) return false
        if (this.dinnerSituation != other.dinnerSituation) return false
        if (this.drugSituation != other.drugSituation) return false
        // Using compareTo instead of == means a NaN latitude or longitude equals NaN and 0.0 is
        // unequal to -0.0, in line with Double.hashCode.
        if (this.latitude.compareTo(other.latitude) != 0) return false
        if (this.longitude.compareTo(other.longitude) != 0) return false
        if (this.measurementDate != other.measurementDate) return false
        if (this.note != other.note) return false
        if (this.lastChangeTime != other.lastChangeTime) return false
        if (this.dataSource != other.dataSource) return false
        if (this.timeZone != other.timeZone) return false

        return true

    }

    /**
     * Starts from the raw glucose value, then for each further field multiplies by 31 before
     * adding that field's hash, over the same fields as equals; for example, a glucose value of
     * 120 becomes 3720 plus the identifier hash, and overflow wraps around.
     */
    override fun hashCode(): Int {
        var result = bloodGlucose
        result = 31 * result + identifier.hashCode()
        result = 31 * result + dinnerSituation.hashCode()
        result = 31 * result + drugSituation.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + measurementDate
        result = 31 * result + note.hashCode()
        result = 31 * result + lastChangeTime
        result = 31 * result + dataSource.hashCode()
        result = 31 * result + timeZone.hashCode()
        return result
    }

    override fun toString(): String {
        return "IHealthIndividualBgDataPoint(bloodGlucose=$bloodGlucose, identifier=$identifier, dinnerSituation=$dinnerSituation, drugSituation=$drugSituation, latitude=$latitude, longitude=$longitude, measurementDate=$measurementDate, note=$note, lastChangeTime=$lastChangeTime, dataSource=$dataSource, timeZone=$timeZone)"
    }

}
