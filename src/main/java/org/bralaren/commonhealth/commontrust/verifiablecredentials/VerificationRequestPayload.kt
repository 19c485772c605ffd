/*
 * Marker interface with no members, implemented by SMARTHealthCardVerifiableCredential.Payload.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

interface VerificationRequestPayload
