/*
 * The answer to a SIOPRequest: the signed id_token of the DID holder, sent to the request's
 * client_id together with the request's state.
 */
package org.bralaren.commonhealth.verifiablecredentials.siop.models

data class SIOPResponse(
    val clientId: String,
    val idToken: String,
    val state: String?
)
