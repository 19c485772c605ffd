/*
 * Room converter for identifiers of DataSyncStatus, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.log.datasync.DataSyncStatus

class DataSyncStatusIdentifierConverter: IdentifierConverter<DataSyncStatus>()
