/*
 * Serializable manifest entry. The content type is required, and embedded and location are null
 * when they are left out.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink

import kotlinx.serialization.Serializable

@Serializable
internal data class SMARTHealthLinkManifestEntry(val contentType: String, val embedded: String? = null, val location: String? = null)
