/*
 * Serializable holder for the list of manifest entries, one per file.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink

import kotlinx.serialization.Serializable

@Serializable
internal data class SMARTHealthLinkManifest(val files: List<SMARTHealthLinkManifestEntry>)
