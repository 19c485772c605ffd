/*
 * Carries the fetched manifest JSON, decoded link and scanned URL into the completed state; the
 * handler sets originalLink only for http-prefixed links.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink

import kotlinx.serialization.json.JsonObject

import org.bralaren.commonhealth.commontrust.models.DecodedSMARTHealthLink

data class EncryptedSMARTHealthLinkCompletedPayload(
    val manifestJsonObject: JsonObject,
    val decodedSmartHealthLink: DecodedSMARTHealthLink,
    val shlURL: String,
    val originalLink: String?,
)
