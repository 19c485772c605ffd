/*
 * Room converter for identifiers of ReadDataGroup, using IdentifierConverter's string forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup

class ReadDataGroupIdentifierConverter: IdentifierConverter<ReadDataGroup>()
