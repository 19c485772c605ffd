/*
 * Models one page of a blood pressure fetch: the serialized status code and result container, with
 * resources defaulting to the container's readings and nextFetch defaulting to null. Equality,
 * hashing and the text form use only status and result, so pages built with different resources or
 * nextFetch arguments still compare equal.
 */
package org.bralaren.android.phr.data.mhealth.shims.omron

import kotlinx.serialization.Serializable
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIPageResponse
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource

/**
 * A [BaseMHealthAPIPageResponse] that wraps fetch responses from the Omron Blood Pressure API endpoints.
 * @property status (Int): Status code associated with Omron API response.
 */
@Serializable
class OmronBloodPressureAPIResponsePage(
    private val status: Int,
    private val result: OmronBloodPressureAPIResultContainer,
    override val results: List<BaseMHealthIndividualResource> = result.bloodPressure,
    override val pageToken: String? = null
): BaseMHealthAPIPageResponse {

    override fun equals(other: Any?): Boolean {
        if (this===other) return true
        if (other !is OmronBloodPressureAPIResponsePage) return false
        if (this.status != other.status) return false
        if (this.result != other.result) return false
        return true
    }

    /**
     * Combines status and result with the usual 31 multiplier, matching the two fields equals
     * checks, so equal pages always hash alike.
     */
    override fun hashCode(): Int {
        var result1 = status
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString(): String {
        return "OmronBloodPressureAPIResponsePage(status=$status, result=$result)"
    }
}
