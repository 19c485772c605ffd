/*
 * Defines the stored row linking one app to one user, with its key material, consent identifiers
 * and expiry, plus two checks that take the consents and the current time from the caller.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

/**
 * Deleting a ReadDataGroup row deletes the connections that reference it, and the unique index
 * allows at most one connection per app_id and user_id pair.
 */
@Entity(
  tableName = "connection_table",
  foreignKeys = [
    ForeignKey(
      entity = ReadDataGroup::class,
      parentColumns = arrayOf("identifier"),
      childColumns = arrayOf("read_data_group_id"),
      onDelete = ForeignKey.CASCADE
    )
  ],
  indices = [Index(value=["app_id","user_id"],unique=true)]
)
/**
 * The four key fields are ByteArray, so data-class equals and hashCode compare them by reference,
 * not by content.
 */
data class Connection(
  @PrimaryKey
  @ColumnInfo(name = "identifier")
  val identifier: Identifier<Connection>,
  @ColumnInfo(name = "app_id")
  val appId: String,
  @ColumnInfo(name = "user_id")
  val userIdentifier: Identifier<User>,
  @ColumnInfo(name = "read_data_group_id")
  val readDataGroupIdentifier: Identifier<ReadDataGroup>,

  @ColumnInfo(name = "client_connection_public_signing_key")
  val clientConnectionPublicSigningKeysetHandleBytes: ByteArray,
  @ColumnInfo(name = "client_connection_public_encryption_key")
  val clientConnectionPublicEncryptionKeysetHandleBytes: ByteArray,
  @ColumnInfo(name = "ch_connection_private_signing_key")
  val commonHealthConnectionPrivateSigningKeysetHandleBytes: ByteArray,
  @ColumnInfo(name = "ch_connection_private_encryption_key")
  val commonHealthConnectionPrivateEncryptionKeysetHandleBytes: ByteArray,

  @ColumnInfo(name = "auth_consent_identifiers")
  val authorizationConsentIdentifiers: Set<Identifier<AuthorizationConsent>>,
  @ColumnInfo(name = "expiration")
  val expiration: Date
){

  // Keeps only consented entries and returns the scopes of the one with the latest createDate, or
  // an empty set when none consented or its scope request is null; consents at times 1 (consented,
  // {a}), 3 (consented, {b}) and 5 (canceled) give {b}.
  fun latestConsentScopes(authConsents: List<AuthorizationConsent>): Set<Scope> {
    return authConsents
      .fold(mutableListOf<AuthorizationConsent>(), { consents, item ->
        when(item.userResponse) {
          UserAuthorizationResponse.consented -> consents.add(item)
          UserAuthorizationResponse.canceled -> Unit
        }
        consents
      })
      .maxByOrNull { it.createDate}?.scopeRequest?.scopes ?: emptySet()
  }

  // Strictly later only: a now equal to expiration still counts as not expired.
  fun isExpired(now: Date): Boolean {
    return now > expiration
  }
}
