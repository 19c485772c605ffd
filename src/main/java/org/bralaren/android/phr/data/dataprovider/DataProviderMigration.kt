/*
 * Room table recording, for each user and data provider, a move from one FHIR version string to
 * another and when it happened.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import java.util.Date

/**
 * The composite key allows one row per provider and user, the unique index leads with user_id so
 * lookups by user alone can use it, and deleting a user removes their rows.
 */
@Entity(
  tableName = "data_provider_migration_table",
  primaryKeys = ["data_provider_identifier", "user_id"],
  foreignKeys = [
    ForeignKey(
      entity = User::class,
      parentColumns = ["identifier"],
      childColumns = ["user_id"],
      onDelete = ForeignKey.CASCADE
    ),
  ],
  indices = [
    Index(unique = true, value = ["user_id", "data_provider_identifier"]),
  ]
)
data class DataProviderMigration(
  @ColumnInfo(name = "data_provider_identifier") val dataProviderIdentifier: Identifier<DataProvider>,
  @ColumnInfo(name = "user_id") val userIdentifier: Identifier<User>,
  val previousFHIRVersion: String,
  val newFHIRVersion: String,
  val createDate: Date
)
