/*
 * Wraps one response JWT string and moves it into and out of a Bundle under the
 * DATA_QUERY_RESPONSE_JWT key, which toBundle writes and fromBundle reads.
 */
package org.bralaren.android.common.interapp.dataquery.response

import android.os.Bundle
import org.bralaren.android.common.interapp.InterappException

class DataQueryResponse(
    private val dataQueryResponseUriJWT: String
) {
    fun getJwt(): String {
        return dataQueryResponseUriJWT
    }

    fun toBundle(): Bundle {
        return Bundle().apply {
            putString("DATA_QUERY_RESPONSE_JWT", dataQueryResponseUriJWT)
        }
    }

    companion object {
        fun fromBundle(bundle: Bundle): DataQueryResponse? {
            // A Bundle without that key yields null, not an error.
            return bundle.getString("DATA_QUERY_RESPONSE_JWT")?.let {
                try {
                    DataQueryResponse(it)
                } catch (e: Exception) {
                    throw InterappException.BadRequest()
                }
            }
        }
    }
}
