/*
 * Serializable credential claim holding the credential's type list, read from the JSON key "type",
 * and its subject.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SMARTHealthCardJWTVC(
    @SerialName("type")
    val types: List<String>,
    val credentialSubject: SMARTHealthCardJWTCredentialSubject,
)
