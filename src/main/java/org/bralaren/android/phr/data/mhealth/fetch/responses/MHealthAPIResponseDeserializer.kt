/*
 * Turns raw response text into a typed API response for one request.
 */
package org.bralaren.android.phr.data.mhealth.fetch.responses

interface MHealthAPIResponseDeserializer {

    fun deserialize(value: String): BaseMHealthAPIResponse
}
