/*
 * Room converter for identifiers of DataMigrationLog, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog

class DataMigrationLogIdentifierConverter: IdentifierConverter<DataMigrationLog>()
