/*
 * Room converter for identifiers of DataSyncCacheEntry, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.log.datasync.DataSyncCacheEntry

class DataSyncCacheEntryIdentifierConverter: IdentifierConverter<DataSyncCacheEntry>()
