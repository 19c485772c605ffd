/*
 * Room table of sites with provider ids, logos, display lines, search terms and an authentication
 * flag.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.bralaren.android.phr.data.Identifier
import java.util.Date

/**
 * topLine is required while middleLine and bottomLine may be null; the list columns need a Room
 * type converter.
 */
@Entity(tableName = "site_table")
data class Site(
  @PrimaryKey
  val identifier: Identifier<Site>,
  val providerIds: List<Identifier<DataProvider>>,
  val createdDate: Date,
  val modifiedDate: Date,
  val logoUri: String?,
  val thumbnailLogoUri: String?,
  val topLine: String,
  val middleLine: String?,
  val bottomLine: String?,
  val searchMetadata: List<String>,
  val authenticationAllowed: Boolean
)
