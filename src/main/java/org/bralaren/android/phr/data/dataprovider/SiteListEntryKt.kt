/*
 * Converts between site representations: a service SiteDirectoryEntry becomes a SiteListEntry,
 * which in turn becomes a Site for storage, with fields copied across by name.
 */
@file:JvmName("SiteListEntryKt")

package org.bralaren.android.phr.data.dataprovider

import org.bralaren.android.common.supportserviceclients.appattestationservice.SiteDirectoryEntry
import org.bralaren.android.phr.data.Identifier

/**
 * Keeps only each provider's identifier, so the Site references providers instead of embedding
 * them.
 */
fun SiteListEntry.toSite() = Site(
    identifier = identifier,
    providerIds = providers.map { it.identifier },
    createdDate = createdDate,
    modifiedDate = modifiedDate,
    logoUri = logoUri,
    thumbnailLogoUri = thumbnailLogoUri,
    topLine = topLine,
    middleLine = middleLine,
    bottomLine = bottomLine,
    searchMetadata = searchMetadata,
    authenticationAllowed = authenticationAllowed
)

/**
 * Parses the string identifier into an Identifier and converts each provider through
 * toDataProvider.
 */
fun SiteDirectoryEntry.toSiteListEntry() = SiteListEntry(
    identifier = Identifier.parse(identifier),
    providers = providers.map { it.convertToDataProvider() },
    createdDate = createdDateTime,
    modifiedDate = modifiedDateTime,
    logoUri = logoUri,
    thumbnailLogoUri = thumbnailLogoUri,
    topLine = topLine,
    middleLine = middleLine,
    bottomLine = bottomLine,
    searchMetadata = searchMetadata,
    authenticationAllowed = authenticationAllowed
)
