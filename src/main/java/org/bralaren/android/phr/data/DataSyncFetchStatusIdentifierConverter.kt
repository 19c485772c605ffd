/*
 * Room converter for identifiers of DataSyncFetchStatus, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus

class DataSyncFetchStatusIdentifierConverter: IdentifierConverter<DataSyncFetchStatus>()
