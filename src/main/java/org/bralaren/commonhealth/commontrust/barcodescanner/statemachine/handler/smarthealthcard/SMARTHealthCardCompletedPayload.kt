/*
 * The compact JWS of a SMART Health Card whose QR code or codes were scanned in full.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthcard

data class SMARTHealthCardCompletedPayload(val jws: String)
