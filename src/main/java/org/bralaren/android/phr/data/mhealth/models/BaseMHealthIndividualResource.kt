/*
 * A single record from an API response, exposing its date, type string and identifier.
 */
package org.bralaren.android.phr.data.mhealth.models

import java.util.Date
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIResponse

interface BaseMHealthIndividualResource : BaseMHealthAPIResponse {
    val date: Date?

    val type: String

    val identifier: String
}
