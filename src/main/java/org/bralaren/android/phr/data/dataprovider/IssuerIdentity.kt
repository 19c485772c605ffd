/*
 * Room table mapping identity strings to the issuer they belong to; one issuer can have many
 * identities.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import org.bralaren.android.phr.data.Identifier
import java.util.Locale

/**
 * Deleting an issuer deletes its identities; the index on issuer_identity serves that cascade and
 * relation loading.
 */
@Entity(
  tableName = "issuer_identity_table",
  foreignKeys = [
    ForeignKey(
      entity = Issuer::class,
      parentColumns = ["identifier"],
      childColumns = ["issuer_identity"],
      onDelete = ForeignKey.CASCADE
    ),
  ],
  indices = [
    Index(value = ["issuer_identity"]),
  ]
)
data class IssuerIdentity(
  @PrimaryKey
  val identifier: String,
  @ColumnInfo("issuer_identity")
  val issuerIdentifier: Identifier<Issuer>,
) {
  /**
   * Locale.ROOT keeps the lowercasing independent of the device language.
   */
  val normalizedIdentifier get() = identifier.lowercase(Locale.ROOT)
}
