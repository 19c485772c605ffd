/*
 * Room converter for identifiers of EncryptedFHIRRRecord, using IdentifierConverter's string
 * forms.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

class RecordIdentifierConverter: IdentifierConverter<EncryptedFHIRRRecord>()
