/*
 * Holds a serializable health-link record and turns it into an SHLBundle, resolving the stored
 * type string to an SHLType.
 */
package org.bralaren.android.phr.data.healthcards

import kotlinx.serialization.Serializable
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

@Serializable
internal data class LegacyStoredSHL(
  val expiresAt: Long,
  val shl: String,
  val issuedAt: Long,
  val title: String,
  val id: String,
  val type: String,
  val issuer: String,
  val name: String,
  val logo: String? = null,
  val planName: String? = null,
) {
  fun toBundle(): SHLBundle {
    // Throws IllegalArgumentException when fromTypeString returns null for the type. The other
    // fields pass positionally, so their order must match SHLBundle's constructor.
    return SHLBundle(
      SHLType.fromTypeString(type) ?: throw IllegalArgumentException("Unknown Type $type"),
      id,
      title,
      shl,
      issuedAt,
      expiresAt,
      name,
      issuer,
      logo,
      planName,
    )
  }
}
