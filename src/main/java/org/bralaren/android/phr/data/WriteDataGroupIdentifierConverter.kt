/*
 * Room type converter, registered on PHRRoomDatabase, applying IdentifierConverter to
 * WriteDataGroup.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup

class WriteDataGroupIdentifierConverter : IdentifierConverter<WriteDataGroup>()
