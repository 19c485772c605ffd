/*
 * Room relation result: an issuer with every IssuerIdentity whose issuer_identity equals its
 * identifier.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Embedded
import androidx.room.Relation

data class IssuerWithIdentities(
  @Embedded val issuer: Issuer,
  @Relation(
    parentColumn = "identifier",
    entityColumn = "issuer_identity",
  )
  val identities: List<IssuerIdentity>
)
