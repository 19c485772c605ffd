/*
 * A newly created DID: its short and long identifiers, and its keys for EC and RSA encryption,
 * signing, update and recovery.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

data class DIDRecord(
    val identifiers: DidDocument,
    val ecEncryptionKey: DidKey,
    val rsaEncryptionKey: DidKey,
    val signingKey: DidKey,
    val updateKey: DidKey,
    val recoveryKey: DidKey
)
