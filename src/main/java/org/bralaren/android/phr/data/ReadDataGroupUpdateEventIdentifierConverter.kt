/*
 * Room converter for identifiers of ReadDataGroupUpdateEvent, using IdentifierConverter's string
 * forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent

class ReadDataGroupUpdateEventIdentifierConverter: IdentifierConverter<ReadDataGroupUpdateEvent>()
