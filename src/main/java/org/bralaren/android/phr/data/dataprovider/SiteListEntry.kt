/*
 * Holds one site entry with its identifier, full provider objects, timestamps, logo URIs, three
 * display lines, search terms and an authentication flag.
 */
package org.bralaren.android.phr.data.dataprovider

import java.util.Date
import org.bralaren.android.phr.data.Identifier

data class SiteListEntry(
    val identifier: Identifier<Site>,
    val providers: List<DataProvider>,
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
