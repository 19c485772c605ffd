/*
 * Marker interface with no members, implemented by SMARTHealthCardVerifiableCredential.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

interface VerifiableCredential
