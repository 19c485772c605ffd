/*
 * A user's DID in its two forms: the short identifier and the long identifier that carries the
 * initial state. id is the DID as it is shown and matched, its short form.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

data class DidDocument(
    val shortIdentifier: String,
    val longIdentifier: String
) {
    val id: String
        get() = shortIdentifier
}
