/*
 * Builds the JSON bodies for storing and deleting an IPS bundle on a remote store, and reads the
 * store's create reply.
 */
package org.bralaren.android.phr.service.ips


import org.hl7.fhir.instance.model.api.IBaseBundle
import org.hl7.fhir.r4.model.Resource
import org.json.JSONObject
import org.bralaren.android.phr.data.fhir.ips.CreateSHLResponse

import timber.log.Timber

abstract class IPSMessageUtil private constructor() {
    companion object {
        fun toStoreJson(bundle: IBaseBundle, passCode: String, expiresAtInMillSec: Long): JSONObject {
            // The bundle must be an R4 Resource or the cast throws. If the JSON string is null,
            // data is null and the key is left out.
            val data = (bundle as Resource).toJsonString()?.let { JSONObject(it) }
            return JSONObject()
                .put("data", data)
                .put("exp", expiresAtInMillSec / 1000)
                .put("passcode", passCode)
        }

        fun toDeleteJson(id: String): JSONObject {
            return JSONObject()
                .put("id", id)
        }

        fun parseResponse(json: JSONObject): CreateSHLResponse {
            Timber.d("IPSMessageUtil parseResponse $json")
            // Both fields must be present strings, or get or the cast throws.
            val uri = json["shl"] as String
            val id = json["id"] as String
            return CreateSHLResponse(id, uri)
        }
    }
}
