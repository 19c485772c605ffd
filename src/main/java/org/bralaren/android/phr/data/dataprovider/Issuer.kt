/*
 * Room table of issuers with names, logos, timestamps and an active flag; their alternate
 * identifiers live in IssuerIdentity rows.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.bralaren.android.phr.data.Identifier
import java.util.Date

@Entity(
  tableName = "issuer_table",
)
data class Issuer(
  @PrimaryKey
  val identifier: Identifier<Issuer>,
  val name: String,
  val createdDate: Date,
  val modifiedDate: Date,
  val logoUri: String?,
  val thumbnailLogoUri: String?,
  val active: Boolean,
)
