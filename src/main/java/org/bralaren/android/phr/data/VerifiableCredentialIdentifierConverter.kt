/*
 * Room type converter, registered on PHRRoomDatabase, applying IdentifierConverter to
 * EncryptedVerifiableCredential.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential

class VerifiableCredentialIdentifierConverter : IdentifierConverter<EncryptedVerifiableCredential>()
