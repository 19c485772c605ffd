/*
 * Holds a fetched SHL manifest with its decoded link and scanned URL; unlike the encrypted
 * variant, originalLink defaults to null.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink

import kotlinx.serialization.json.JsonObject

import org.bralaren.commonhealth.commontrust.models.DecodedSMARTHealthLink

data class DecryptedSMARTHealthLinkCompletedPayload(
    val manifestJsonObject: JsonObject,
    val decodedSmartHealthLink: DecodedSMARTHealthLink,
    val shlURL: String,
    val originalLink: String? = null,
)
