/*
 * Models a SIOP request read from JSON: seven required strings, a required nested registration
 * object, and an optional state string and claims map that stay null when absent.
 */
package org.bralaren.commonhealth.verifiablecredentials.siop.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SIOPRequest(
    val iss:String,
    @Json(name = "response_type") val responseType:String,
    @Json(name = "client_id") val clientId:String,
    val scope:String,
    @Json(name = "response_mode") val responseMode:String,
    @Json(name = "response_context") val responseContext:String,
    val nonce:String,
    val state:String?,
    val registration:SIOPRequestRegistration,
    val claims:Map<String,Any>?
)
