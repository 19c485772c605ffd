/*
 * A page of iHealth blood-pressure readings. Its page token is the cleaned NextPageUrl, so a blank
 * or malformed link yields null.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIPageResponse

@Serializable
data class IHealthBPResponsePage(
    @SerialName("NextPageUrl")
    val nextPageUrl: String,
    @SerialName("BPDataList")
    private val resources: List<IHealthIndividualBPDataPoint>
): BaseMHealthAPIPageResponse {
    /**
     * Computed at construction and also serialized as "nextFetch". A decoded "nextFetch" field
     * would replace the computed value.
     */
    @SerialName("nextFetch")
    private val nextFetch: String? = nextPageUrl.normalizeUrl()

    override val pageToken: String?
        get() = nextFetch

    override val results: List<*>
        get() = resources
}
