/*
 * Holds the result part of a blood pressure response: a truncated flag and the list of readings
 * that the page class takes as its default resources. Equality compares both fields, the list
 * element by element through each reading's equals.
 */
package org.bralaren.android.phr.data.mhealth.shims.omron

import kotlinx.serialization.Serializable

/**
 * Data structure representing the result of an Omron mHealth fetch request
 */
@Serializable
class OmronBloodPressureAPIResultContainer(
    private val truncated: Boolean,
    val bloodPressure: List<OmronBloodPressureIndividualAPIResponse>
) {

    override fun equals(other: Any?): Boolean {
        if (this===other) return true
        if (other !is OmronBloodPressureAPIResultContainer) return false
        if (this.truncated != other.truncated) return false
        if (this.bloodPressure != other.bloodPressure) return false
        return true
    }

    /**
     * Mixes the same two fields as equals, in the same order.
     */
    override fun hashCode(): Int {
        var result: Int = truncated.hashCode()
        result = 31 * result + bloodPressure.hashCode()
        return result
    }

    override fun toString(): String {
        return "OmronBloodPressureAPIResultContainer(truncated=$truncated, bloodPressure=$bloodPressure)"
    }

}
