/*
 * Describes one HTTP request that is ready to send, with its URI, method, untyped headers and
 * optional body, plus the deserializer that turns the response text into a typed response.
 */
package org.bralaren.android.phr.data.mhealth.fetch

import android.net.Uri
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.mhealth.fetch.responses.MHealthAPIResponseDeserializer

data class MHealthPreparedFetch(
    val uri: Uri,
    val dataType: MHealthDataType,
    val providerIdentifier: Identifier<DataProvider>,
    val apiResponseDeserialization: MHealthAPIResponseDeserializer,
    val headers: Map<String, String>,
    val method: Method,
    val body: String? = null
) {
    enum class Method {
        GET,
        POST
    }
}
