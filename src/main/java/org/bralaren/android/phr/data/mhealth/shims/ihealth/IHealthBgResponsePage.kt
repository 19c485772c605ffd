/*
 * A page of iHealth blood-glucose readings. getPageToken returns the cleaned NextPageUrl, or null
 * when that link is blank or not a web URL.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIPageResponse

@Serializable
data class IHealthBgResponsePage(
    @SerialName("NextPageUrl")
    val nextPageUrl: String,
    @SerialName("BGDataList")
    private val resources: List<IHealthIndividualBgDataPoint>
): BaseMHealthAPIPageResponse {
    /**
     * Written out under "nextFetch". When decoding, that field overrides the value derived from
     * nextPageUrl.
     */
    @SerialName("nextFetch")
    private val nextFetch: String? = nextPageUrl.normalizeUrl()

    override val pageToken: String?
        get() = nextFetch

    override val results: List<*>
        get() = resources
}
