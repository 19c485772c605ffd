/*
 * Holds a manifest result, either valid JSON or an expired link.
 */
package org.bralaren.commonhealth.commontrust.util

import kotlinx.serialization.json.JsonObject

sealed class SHLinkManifest {
    data class Valid(val manifestJsonObject: JsonObject): SHLinkManifest()
    data object Expired: SHLinkManifest()
}
